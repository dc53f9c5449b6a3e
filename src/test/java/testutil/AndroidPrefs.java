/*
 * Backs libGDX Preferences with Android SharedPreferences under Robolectric. install() saves the
 * current Gdx.app and Gdx.files and swaps in one headless application, built on first use and then
 * reused. Its getPreferences(name) wraps the Robolectric application's private SharedPreferences
 * of that name. uninstall() puts the saved pair back, so calls must come in install/uninstall
 * pairs. In each wrapper, put, clear and remove stage changes in one lazily made editor, while
 * reads go straight to the stored values, so a test sees its writes only after flush().
 */
package testutil;

import android.content.Context;
import android.content.SharedPreferences;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;

/**
 * For Robolectric tests: libGDX Preferences kept, as libGDX's Android backend keeps them, in the
 * app's SharedPreferences of the same name. Writes go to an editor and are seen only after flush.
 */
public final class AndroidPrefs implements Preferences {
    private static HeadlessApplication app;
    /**
     * Set on each install(), so uninstall() restores the Gdx.app seen by the latest install()
     * only.
     */
    private static Application previousApp;
    private static Files previousFiles;

    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private AndroidPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Sets Gdx.app (headless, gdx natives loaded) to one whose getPreferences(name) is that SharedPreferences. */
    public static synchronized void install() {
        previousApp = Gdx.app;
        previousFiles = Gdx.files;
        if (app == null) {
            HeadlessApplicationConfiguration cfg = new HeadlessApplicationConfiguration();
            cfg.updatesPerSecond = -1;
            app = new HeadlessApplication(new ApplicationAdapter() {}, cfg) {
                @Override
                public Preferences getPreferences(String name) {
                    // A new wrapper per call: two wrappers of one name read the same stored
                    // values, but each stages its own writes, which the other cannot see until
                    // they are flushed.
                    return new AndroidPrefs(RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE));
                }
            };
        }
        Gdx.app = app;
        // Gdx.files is switched along with Gdx.app so file lookups go to the headless
        // application's files.
        Gdx.files = app.getFiles();
    }

    /** Puts back the Gdx.app and Gdx.files that install() replaced. */
    public static synchronized void uninstall() {
        Gdx.app = previousApp;
        Gdx.files = previousFiles;
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public Preferences putBoolean(String key, boolean val) { edit().putBoolean(key, val); return this; }
    public Preferences putInteger(String key, int val) { edit().putInt(key, val); return this; }
    public Preferences putLong(String key, long val) { edit().putLong(key, val); return this; }
    public Preferences putFloat(String key, float val) { edit().putFloat(key, val); return this; }
    public Preferences putString(String key, String val) { edit().putString(key, val); return this; }

    /**
     * Values of other types, such as Double, are skipped without error; each value matches at most
     * one branch.
     */
    public Preferences put(Map<String, ?> vals) {
        for (Map.Entry<String, ?> e : vals.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) putBoolean(e.getKey(), (Boolean) v);
            if (v instanceof Integer) putInteger(e.getKey(), (Integer) v);
            if (v instanceof Long) putLong(e.getKey(), (Long) v);
            if (v instanceof String) putString(e.getKey(), (String) v);
            if (v instanceof Float) putFloat(e.getKey(), (Float) v);
        }
        return this;
    }

    /**
     * The one-argument getters fall back to false, 0 or the empty string when the key is absent.
     */
    public boolean getBoolean(String key) { return prefs.getBoolean(key, false); }
    public int getInteger(String key) { return prefs.getInt(key, 0); }
    public long getLong(String key) { return prefs.getLong(key, 0); }
    public float getFloat(String key) { return prefs.getFloat(key, 0); }
    public String getString(String key) { return prefs.getString(key, ""); }
    public boolean getBoolean(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }
    public int getInteger(String key, int defValue) { return prefs.getInt(key, defValue); }
    public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }
    public float getFloat(String key, float defValue) { return prefs.getFloat(key, defValue); }
    public String getString(String key, String defValue) { return prefs.getString(key, defValue); }
    /**
     * Only flushed values appear here; staged changes do not.
     */
    public Map<String, ?> get() { return prefs.getAll(); }
    public boolean contains(String key) { return prefs.contains(key); }
    /**
     * Staged like the puts; Android's editor applies clear before the puts of the same batch, so a
     * put staged before clear still survives the flush.
     */
    public void clear() { edit().clear(); }
    public void remove(String key) { edit().remove(key); }

    /**
     * apply() updates the stored values at once and writes to disk in the background. Dropping the
     * editor starts a fresh batch for the next write, and a flush with nothing staged does
     * nothing.
     */
    public void flush() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }
}
