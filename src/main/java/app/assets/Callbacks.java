/*
 * Callback contract for events, messages, counts and id-tagged ValueMaps items.
 */
package app.assets;

public interface Callbacks {
	void onEvent(String event);

	void onMessage(String message);

	void onCount(int count);

	void onItem(String id, ValueMaps valueMaps);
}
