package app.codec;

import java.io.IOException;

/**
 * Accepts a value paired with its field and may throw IOException.
 */
public interface ValueSink {
    void accept(Object value, Object field) throws IOException;
}
