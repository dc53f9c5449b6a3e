/*
 * Holds three public maps for text, integer and other values, and putInt fills the integer map.
 */
package app.assets;

import java.util.HashMap;
import java.util.Map;

public class ValueMaps {
	public final Map textMap;
	public final Map intMap;
	public final Map extraMap;
	
	public ValueMaps() {
		textMap = new HashMap();
		intMap = new HashMap();
		extraMap = new HashMap();
	}

	public void putInt(String key, int value) {
		intMap.put(key, value);
	}
}
