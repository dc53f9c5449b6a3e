/*
 * Contract for getting a main-thread executor and a serial background queue.
 */
package app.executor;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

public interface ExecutorProvider {
    Executor getMainExecutor();

    void executeInBackground(Runnable runnable);

    SerialExecutor getBackgroundExecutor();
}
