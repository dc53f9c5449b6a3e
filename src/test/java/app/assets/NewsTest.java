/*
 * Checks how applyNews fills PocongGame.newsItems from a breaking-news document. The active mode
 * picks between two display rules: a fixed id list, or a count of distinct random entries. Only
 * entries in the saved language are kept.
 */
package app.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import testutil.ScreenFixture;

public class NewsTest {
    /**
     * %s is filled with the active mode; entry a exists in "en" and "id", while b and c exist only
     * in "en".
     */
    private static final String NEWS = "<breakingnews><active mode=\"%s\"/>"
            + "<display mode=\"random\" count=\"2\"/><display mode=\"select\" id=\"c,a\"/>"
            + "<news><entry lang=\"en\" id=\"a\">A</entry><entry lang=\"id\" id=\"a\">A-id</entry>"
            + "<entry lang=\"en\" id=\"b\">B</entry><entry lang=\"en\" id=\"c\">C</entry></news></breakingnews>";

    @Test
    public void newsIsParsedInBothDisplayModes() throws Exception {
        PocongGame game = ScreenFixture.start();
        PocongGame.saveData.setLang(0);

        // Mode 1: the selected ids, in list order.
        PocongGame.newsItems = null;
        // The ids "c,a" come out as C then A, in list order rather than document order.
        game.applyNews(String.format(NEWS, "1"));
        assertEquals(2, PocongGame.newsItems.size);
        assertEquals("C", PocongGame.newsItems.get(0));
        assertEquals("A", PocongGame.newsItems.get(1));

        // Mode 0: count distinct random entries of the player's language.
        PocongGame.newsItems = null;
        game.applyNews(String.format(NEWS, "0"));
        assertEquals(2, PocongGame.newsItems.size);
        assertTrue(!PocongGame.newsItems.get(0).equals(PocongGame.newsItems.get(1)));
        assertTrue("ABC".contains((String) PocongGame.newsItems.get(0)));

        // Indonesian players read the "id" entries.
        PocongGame.saveData.setLang(1);
        // newsItems is reset before each call so the assertions see only that call's result.
        PocongGame.newsItems = null;
        game.applyNews(String.format(NEWS, "1"));
        // Selecting "c,a" in language 1 keeps only a, because c has no "id" entry.
        assertEquals(1, PocongGame.newsItems.size);
        assertEquals("A-id", PocongGame.newsItems.get(0));
    }
}
