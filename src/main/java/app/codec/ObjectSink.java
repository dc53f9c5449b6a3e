package app.codec;

import java.io.IOException;

/**
 * Receives a value together with the field it belongs to.
 */
public interface ObjectSink {
    void write(Object value, Object field) throws IOException;
}
