/*
 * Encodes an object as text, either into a Writer or as a String.
 */
package app.codec;

import java.io.IOException;
import java.io.Writer;

public interface TextEncoder {
    void encode(Object value, Writer writer) throws IOException;
    String encodeToString(Object value);
}
