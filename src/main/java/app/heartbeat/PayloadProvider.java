/*
 * Contract for asynchronously producing a heartbeat payload as a Task.
 */
package app.heartbeat;

import com.google.android.gms.tasks.Task;

public interface PayloadProvider {
    Task getPayload();
}
