/*
 * Serialises values by recursion over android.util.JsonWriter, and serves as the writer its own
 * encoders call back into. Object encoders get it as a PrimitiveWriter and add named fields; value
 * encoders get it as a ScalarWriter and write one bare value. Encoders are looked up by the exact
 * class of the value, so a subclass goes to the fallback unless it is registered itself. Callers
 * write with writeValue and then flush.
 */
package app.json;

import app.codec.FieldDescriptor;
import app.codec.ObjectSink;
import app.codec.PrimitiveWriter;
import app.codec.ScalarWriter;
import app.codec.ValueSink;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Writes one value as JSON text. Null, numbers, arrays, collections and maps are written as
 * themselves; a type with an object encoder becomes a JSON object of the fields its encoder
 * writes, one with a value encoder a single value, and anything else goes to the fallback.
 */
final class JsonWriter implements PrimitiveWriter, ScalarWriter {
    private final android.util.JsonWriter out;
    private final Map objectEncoders;
    private final Map valueEncoders;
    private final ObjectSink fallbackEncoder;

    JsonWriter(Writer writer, Map objectEncoders, Map valueEncoders, ObjectSink fallbackEncoder, boolean indent) {
        this.out = new android.util.JsonWriter(writer);
        // lenient, so a plain value may stand at the top level
        out.setLenient(true);
        if (indent) {
            out.setIndent("  ");
        }
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * With inline set, an object-encoded value writes its fields into the object already open.
     */
    JsonWriter writeValue(Object value, boolean inline) throws IOException {
        // Branch order matters: a Number, array, collection or map is written directly even if an
        // encoder is registered for its class. Strings and booleans match none of these and go
        // through the encoder maps.
        if (value == null) {
            out.nullValue();
        } else if (value instanceof Number) {
            out.value((Number) value);
        } else if (value.getClass().isArray()) {
            out.beginArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                writeValue(Array.get(value, i), false);
            }
            out.endArray();
        } else if (value instanceof Collection) {
            out.beginArray();
            for (Object element : (Collection) value) {
                writeValue(element, false);
            }
            out.endArray();
        } else if (value instanceof Map) {
            out.beginObject();
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // Map keys must be Strings; any other key fails this cast with a
                // ClassCastException.
                out.name((String) entry.getKey());
                writeValue(entry.getValue(), false);
            }
            out.endObject();
        } else if (objectEncoders.containsKey(value.getClass())) {
            writeObject((ObjectSink) objectEncoders.get(value.getClass()), value, inline);
        } else if (valueEncoders.containsKey(value.getClass())) {
            ((ValueSink) valueEncoders.get(value.getClass())).encode(value, this);
        } else {
            writeObject(fallbackEncoder, value, inline);
        }
        return this;
    }

    /**
     * Without inline, the encoder's fields go into a new object. With inline, they join the
     * enclosing object, so the caller must already have begun one.
     */
    private void writeObject(ObjectSink encoder, Object value, boolean inline) throws IOException {
        if (!inline) {
            out.beginObject();
        }
        encoder.encode(value, this);
        if (!inline) {
            out.endObject();
        }
    }

    void flush() throws IOException {
        out.flush();
    }

    @Override
    public PrimitiveWriter writeDouble(FieldDescriptor field, double value) throws IOException {
        // Each field writer puts the descriptor's name before the value, so these calls are valid
        // only inside an open object.
        out.name(field.getName()).value(value);
        return this;
    }

    @Override
    public PrimitiveWriter writeInt(FieldDescriptor field, int value) throws IOException {
        out.name(field.getName()).value(value);
        return this;
    }

    @Override
    public PrimitiveWriter writeLong(FieldDescriptor field, long value) throws IOException {
        out.name(field.getName()).value(value);
        return this;
    }

    @Override
    public PrimitiveWriter writeBoolean(FieldDescriptor field, boolean value) throws IOException {
        out.name(field.getName()).value(value);
        return this;
    }

    @Override
    public PrimitiveWriter writeObject(FieldDescriptor field, Object value) throws IOException {
        // A nested value is never inline; a field holding an encoded object becomes "name":{...}.
        out.name(field.getName());
        return writeValue(value, false);
    }

    @Override
    public ScalarWriter writeString(String value) throws IOException {
        // The scalar writers write no name, so they serve value encoders at the top level, inside
        // arrays, or right after a field name.
        out.value(value);
        return this;
    }

    @Override
    public ScalarWriter writeBoolean(boolean value) throws IOException {
        out.value(value);
        return this;
    }
}
