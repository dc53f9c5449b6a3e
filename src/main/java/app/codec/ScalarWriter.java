/*
 * Writes unnamed string or boolean values, returning a writer for chaining.
 */
package app.codec;

import java.io.IOException;

public interface ScalarWriter {
    ScalarWriter writeString(String value) throws IOException;
    ScalarWriter writeBoolean(boolean value) throws IOException;
}
