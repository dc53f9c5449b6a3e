/*
 * Writes a small CSV with a header row and one column per language, then reads texts by numeric id
 * through Localizer while switching the language by index. The content exercises CRLF line
 * endings, quoted cells holding commas, doubled quotes standing for one quote, and an empty last
 * cell.
 */
package app.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.files.FileHandle;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

public class LocalizerTest {

    @Test
    public void textsFollowTheChosenLanguage() throws Exception {
        File csv = File.createTempFile("lang", ".csv");
        csv.deleteOnExit();
        // Row 4 ends in \r\n, so the \r must not stay on the last cell; row 11's Indonesian cell
        // "Beli ""sekarang""" must read back as Beli "sekarang", and its Malay cell is empty.
        Files.write(csv.toPath(), ("id,english,indonesian,malay\n"
                + "4,Food,Makanan,Makanan\r\n"
                + "11,\"Buy, now\",\"Beli \"\"sekarang\"\"\",\n").getBytes(StandardCharsets.UTF_8));
        Localizer localizer = new Localizer(new FileHandle(csv));

        // Before any setLanguage call, index 0, the English column, is used.
        assertEquals("Food", localizer.getString(4));
        assertEquals("Buy, now", localizer.getString(11));
        // Language indices count the columns after id, so 1 selects indonesian.
        localizer.setLanguage(1);
        assertEquals(1, localizer.getLanguage());
        assertEquals("Makanan", localizer.getString(4));
        assertEquals("Beli \"sekarang\"", localizer.getString(11));
        // An empty Malay cell falls back to English; an unknown id gives null.
        localizer.setLanguage(2);
        assertEquals("Buy, now", localizer.getString(11));
        assertNull(localizer.getString(99));
    }
}
