/*
 * Each write method takes the descriptor of the field being written and returns a PrimitiveWriter,
 * so calls can be chained; any of them may throw IOException.
 */
package app.codec;

import java.io.IOException;

public interface PrimitiveWriter {
    PrimitiveWriter writeDouble(FieldDescriptor field, double value) throws IOException;
    PrimitiveWriter writeInt(FieldDescriptor field, int value) throws IOException;
    PrimitiveWriter writeLong(FieldDescriptor field, long value) throws IOException;
    PrimitiveWriter writeBoolean(FieldDescriptor field, boolean value) throws IOException;
    PrimitiveWriter writeObject(FieldDescriptor field, Object value) throws IOException;
}
