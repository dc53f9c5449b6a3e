/*
 * Describes a primitive serial type by name and kind alone. It reports zero elements, and every
 * element lookup throws IllegalStateException. Nullability, annotations and the inline flag come
 * from SerialDescriptor's default implementations.
 */
package serialization;

import java.util.List;

import kotlin.KotlinNothingValueException;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class PrimitiveDescriptor implements SerialDescriptor {
    private final String serialName;
    private final PrimitiveKind kind;

    public PrimitiveDescriptor(String serialName, PrimitiveKind kind) {
        Intrinsics.checkNotNullParameter(serialName, "serialName");
        Intrinsics.checkNotNullParameter(kind, "kind");
        this.serialName = serialName;
        this.kind = kind;
    }

    /**
     * Declared to return Void but always throws. The KotlinNothingValueException throws that
     * follow each call only end the method for the compiler and are never reached.
     */
    private final Void throwNoElements() {
        throw new IllegalStateException("Primitive descriptor does not have elements");
    }

    @Override
    public String getSerialName() {
        return this.serialName;
    }

    @Override
    public boolean isNullable() {
        return SerialDescriptor.DefaultImpls.isNullable(this);
    }

    @Override
    public int getElementIndex(String name) {
        // A null name fails this check before the no-elements error.
        Intrinsics.checkNotNullParameter(name, "name");
        throwNoElements();
        throw new KotlinNothingValueException();
    }

    @Override
    public PrimitiveKind getKind() {
        return this.kind;
    }

    @Override
    public List getAnnotations() {
        return SerialDescriptor.DefaultImpls.getAnnotations(this);
    }

    @Override
    public int getElementsCount() {
        // With zero elements, no index passed to the element lookups is valid.
        return 0;
    }

    @Override
    public String getElementName(int i) {
        throwNoElements();
        throw new KotlinNothingValueException();
    }

    @Override
    public boolean isInline() {
        return SerialDescriptor.DefaultImpls.isInline(this);
    }

    @Override
    public List getElementAnnotations(int i) {
        throwNoElements();
        throw new KotlinNothingValueException();
    }

    @Override
    public SerialDescriptor getElementDescriptor(int i) {
        throwNoElements();
        throw new KotlinNothingValueException();
    }

    @Override
    public boolean isElementOptional(int i) {
        throwNoElements();
        throw new KotlinNothingValueException();
    }

    public String toString() {
        // Example: the serial name kotlin.Int gives "PrimitiveDescriptor(kotlin.Int)".
        return "PrimitiveDescriptor(" + getSerialName() + ")";
    }
}
