/*
 * Checks the JSON encoder that JsonConfig builds: default encoders for strings, booleans, numbers,
 * Dates, lists and maps, encoders bound per class through FieldDescriptors, the error raised for a
 * type with no encoder, and config changes made after createEncoder still reaching that encoder.
 * Each test compares exact output text, so key order, spacing and escaping all matter.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.codec.FieldDescriptor;
import app.codec.TextEncoder;

import com.google.firebase.encoders.EncodingException;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonConfigTest {
    static final class Spot {
        /**
         * The fields that the bound encoders write, with tag allowed to be null.
         */
        final int x;
        final String tag;

        Spot(int x, String tag) {
            this.x = x;
            this.tag = tag;
        }
    }

    /**
     * Descriptors give the JSON key names that the writer uses for Spot's fields.
     */
    private static final FieldDescriptor X = FieldDescriptor.create("x");
    private static final FieldDescriptor TAG = FieldDescriptor.create("tag");

    @Test
    public void defaultValuesAreWrittenAsJson() {
        // LinkedHashMap keeps insertion order, so the keys must come out as s, b, n, d, l; the
        // quote inside "x\"y" must be escaped, and Date(0) becomes an ISO-8601 UTC string with
        // milliseconds.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("s", "x\"y");
        map.put("b", true);
        map.put("n", 3);
        map.put("d", new Date(0));
        map.put("l", Arrays.asList(1, 2));
        assertEquals("{\"s\":\"x\\\"y\",\"b\":true,\"n\":3,\"d\":\"1970-01-01T00:00:00.000Z\",\"l\":[1,2]}",
                new JsonConfig().createEncoder().encodeToString(map));
    }

    @Test
    public void plainValuesStandAtTheTopLevel() {
        TextEncoder encoder = new JsonConfig().createEncoder();
        assertEquals("\"hello\"", encoder.encodeToString("hello"));
        assertEquals("true", encoder.encodeToString(true));
        assertEquals("\"1970-01-01T00:00:00.000Z\"", encoder.encodeToString(new Date(0)));
        assertEquals("42", encoder.encodeToString(42L));
        // A top-level null encodes as the bare text null.
        assertEquals("null", encoder.encodeToString(null));
    }

    @Test
    public void boundClassesBecomeObjectsOfTheirFields() {
        TextEncoder encoder = new JsonConfig()
                .configure(binder -> binder.bind(Spot.class, (o, w) -> w.writeInt(X, ((Spot) o).x).writeObject(TAG, ((Spot) o).tag)))
                .createEncoder();
        assertEquals("[{\"x\":7,\"tag\":\"p\"},{\"x\":-1,\"tag\":null}]",
                encoder.encodeToString(List.of(new Spot(7, "p"), new Spot(-1, null))));
    }

    @Test
    public void unknownTypeFails() {
        EncodingException e = assertThrows(EncodingException.class, () -> new JsonConfig().createEncoder().encodeToString(new Object()));
        // The message names the fully qualified class that has no encoder.
        assertEquals("Couldn't find encoder for type java.lang.Object", e.getMessage());
    }

    @Test
    public void laterRegistrationAndIndentApplyToEarlierEncoders() {
        JsonConfig config = new JsonConfig().bind(Spot.class, (o, w) -> w.writeInt(X, ((Spot) o).x));
        TextEncoder encoder = config.createEncoder();
        // Registered after createEncoder, this value encoder replaces the bound object encoder for
        // Spot, and indenting is switched on; the earlier encoder must use both, giving a
        // two-space indented list of plain strings.
        config.registerValueEncoder(Spot.class, (o, w) -> w.writeString(((Spot) o).tag));
        config.setIndentOutput(true);
        assertEquals("[\n  \"q\"\n]", encoder.encodeToString(List.of(new Spot(1, "q"))));
    }
}
