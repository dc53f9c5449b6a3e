/*
 * Typed access to one named Preferences file. Each setter flushes at once when autoFlush is set;
 * otherwise the caller must call flush. Only setInt and getInt use check entries; strings,
 * booleans, int arrays and putAll values have none.
 */
package app.storage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Map;

/**
 * One libGDX Preferences file (on Android the SharedPreferences of the same name). Every int is
 * written with a check entry under key + "q" holding 17 times the value; an int whose check entry
 * does not match is reported to the TamperHandler. Int arrays are kept as comma-joined strings.
 */
public class PrefStore {
    private static final String CHECK_SUFFIX = "q";
    private static final int CHECK_FACTOR = 17;

    public interface TamperHandler {
        void onTamper();
    }

    private Preferences prefs;
    private boolean autoFlush;
    private TamperHandler tamperHandler;

    public PrefStore(String name, boolean autoFlush) {
        prefs = Gdx.app.getPreferences(name);
        this.autoFlush = autoFlush;
    }

    public void setTamperHandler(TamperHandler handler) {
        tamperHandler = handler;
    }

    public int getInt(String key, int defaultValue) {
        if (!prefs.contains(key)) {
            return defaultValue;
        }

        int value = prefs.getInteger(key, defaultValue);
        // A missing check entry defaults to value + 1, which never equals 17 times value because
        // 16 times value is even, so a missing check entry is always reported. Example:
        // setInt("coins", 5) stores 5 and 85. If coins is edited to 6, the check expects 102, not
        // 85, so the handler is called, yet 6 is still returned.
        if (prefs.getInteger(key + CHECK_SUFFIX, value + 1) != value * CHECK_FACTOR && tamperHandler != null) {
            tamperHandler.onTamper();
        }
        return value;
    }

    public void setInt(String key, int value) {
        prefs.putInteger(key, value);
        // The product may overflow, but it wraps the same way when getInt checks it.
        prefs.putInteger(key + CHECK_SUFFIX, value * CHECK_FACTOR);
        written();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        prefs.putString(key, value);
        written();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
        written();
    }

    public int[] getIntArray(String key, int[] defaultValue) {
        if (!prefs.contains(key)) {
            return defaultValue;
        }

        String joined = prefs.getString(key, "");
        if (joined.isEmpty()) {
            // A stored empty string gives an empty array, not the default.
            return new int[0];
        }

        String[] parts = joined.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    public void setIntArray(String key, int[] values) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                joined.append(',');
            }
            joined.append(values[i]);
        }
        // Goes through setString, so the array gets no check entry and is flushed at most once.
        setString(key, joined.toString());
    }

    public void putAll(Map map) {
        // Writes the map as it is, with no check entries, so an int stored this way is reported by
        // getInt.
        prefs.put(map);
        written();
    }

    public void clear() {
        prefs.clear();
        written();
    }

    public void flush() {
        prefs.flush();
    }

    private void written() {
        if (autoFlush) {
            prefs.flush();
        }
    }
}
