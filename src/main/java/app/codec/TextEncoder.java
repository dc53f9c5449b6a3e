package app.codec;

import java.io.IOException;
import java.io.Writer;

/**
 * Serialises a value either into a Writer or directly to a String.
 */
public interface TextEncoder {
    void write(Object value, Writer writer) throws IOException;
    String toText(Object value);
}
