package app.codec;

import java.io.IOException;

/**
 * Writes a value as one scalar to the writer it is given, and may throw IOException.
 */
public interface ValueSink {
    void encode(Object value, ScalarWriter writer) throws IOException;
}
