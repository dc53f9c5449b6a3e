/*
 * Abstract Android BroadcastReceiver base that adds no members of its own.
 */
package app.assets;

import android.content.BroadcastReceiver;

public abstract class BaseReceiver extends BroadcastReceiver {
}
