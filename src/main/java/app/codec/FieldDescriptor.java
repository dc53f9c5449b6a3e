/*
 * Immutable identity for a codec field: a name plus annotations keyed by their annotation type.
 * create gives a descriptor with no annotations. Builder gathers annotations, and build copies
 * them into an unmodifiable map, so later builder calls leave already built descriptors unchanged.
 * Equality and hash code both use the name and the whole annotation map.
 */
package app.codec;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {

    private final String name;
    private final Map properties;

    private FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null when no annotation of that type was added.
     */
    public Annotation getAnnotation(Class type) {
        return (Annotation) properties.get(type);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor other = (FieldDescriptor) o;
        return name.equals(other.name) && properties.equals(other.properties);
    }

    public int hashCode() {
        // Combines the name and map hashes, matching the fields compared in equals.
        return name.hashCode() * 31 + properties.hashCode();
    }

    public String toString() {
        return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
    }

    public static FieldDescriptor create(String name) {
        return new FieldDescriptor(name, Collections.EMPTY_MAP);
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static final class Builder {

        private final String name;
        private Map annotations = null;

        Builder(String name) {
            this.name = name;
        }

        public Builder addAnnotation(Annotation annotation) {
            if (annotations == null) {
                annotations = new HashMap();
            }
            // A second annotation of the same type replaces the first.
            annotations.put(annotation.annotationType(), annotation);
            return this;
        }

        public FieldDescriptor build() {
            return new FieldDescriptor(name, annotations == null ? Collections.EMPTY_MAP : Collections.unmodifiableMap(new HashMap(annotations)));
        }
    }
}
