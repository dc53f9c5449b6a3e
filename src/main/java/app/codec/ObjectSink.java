package app.codec;

import java.io.IOException;

/**
 * Writes a value's fields to the writer it is given.
 */
public interface ObjectSink {
    void encode(Object value, PrimitiveWriter writer) throws IOException;
}
