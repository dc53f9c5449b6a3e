/*
 * Checks that PrefStore writes ints, strings, booleans and int arrays to named libGDX preferences,
 * and that a second instance reads them back. It also checks that a value changed behind the
 * store's back triggers the tamper handler. Each test clears and flushes at the end so the shared
 * preference name is left empty for the next run.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import org.junit.Test;
import testutil.GlStub;

public class PrefStoreTest {
    private static final String NAME = "pcng_prefstore_test";

    @Test
    public void keepsValuesAcrossInstances() {
        // The stub must be in place first because the store reads through Gdx.app preferences.
        GlStub.headless();
        PrefStore store = new PrefStore(NAME, false);
        store.clear();
        // Writing prg also stores the prgq entry, here 12 * 17 = 204, which is checked in the raw
        // preferences below.
        store.setInt("prg", 12);
        store.setString("saved_name", "slot");
        store.setBoolean("ismuted", true);
        store.setIntArray("prsims", new int[] {1, 7, 7});
        store.flush();

        PrefStore again = new PrefStore(NAME, false);
        assertEquals(12, again.getInt("prg", 1));
        // A key that was never written returns the default passed in.
        assertEquals(3, again.getInt("absent", 3));
        assertEquals("slot", again.getString("saved_name", ""));
        assertTrue(again.getBoolean("ismuted", false));
        assertArrayEquals(new int[] {1, 7, 7}, again.getIntArray("prsims", new int[0]));
        // The check entry the cloud save reads: 17 times the progress.
        assertEquals(12 * 17, Gdx.app.getPreferences(NAME).getInteger("prgq"));
        again.clear();
        again.flush();
    }

    @Test
    public void tamperCheckFiresOnAForgedValue() {
        GlStub.headless();
        PrefStore store = new PrefStore(NAME, false);
        store.clear();
        store.setInt("ttcc", 50);
        final int[] tampered = new int[1];
        store.setTamperHandler(new PrefStore.TamperHandler() {
            public void onTamper() {
                tampered[0]++;
            }
        });
        assertEquals(50, store.getInt("ttcc", 0));
        assertEquals(0, tampered[0]);

        Preferences raw = Gdx.app.getPreferences(NAME);
        // Writing straight into the raw preferences skips the store's own bookkeeping. The next
        // getInt of ttcc therefore calls onTamper exactly once.
        raw.putInteger("ttcc", 99999);
        store.getInt("ttcc", 0);
        assertEquals(1, tampered[0]);
        store.clear();
        store.flush();
        // clear followed by flush removes the key from the raw preferences as well, not only from
        // the store.
        assertFalse(raw.contains("ttcc"));
    }
}
