/*
 * Supplies the two executors the app dispatches on: a main-thread executor that posts each
 * runnable to the main looper's Handler, and a background executor that wraps the injected
 * executor in a SerialExecutor so background runnables run one at a time in submission order.
 * executeInBackground and getBackgroundExecutor share that single serial queue.
 */
package app.executor;

import androidx.work.impl.utils.SerialExecutor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class DefaultExecutorProvider implements ExecutorProvider {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            DefaultExecutorProvider.this.postToMain(runnable);
        }
    };
    private final SerialExecutor backgroundExecutor;

    public DefaultExecutorProvider(Executor executor) {
        this.backgroundExecutor = new SerialExecutor(executor);
    }

    @Override
    public Executor getMainExecutor() {
        return this.mainExecutor;
    }

    @Override
    public void executeInBackground(Runnable runnable) {
        this.backgroundExecutor.execute(runnable);
    }

    public void postToMain(Runnable runnable) {
        this.mainHandler.post(runnable);
    }

    @Override
    public SerialExecutor getBackgroundExecutor() {
        return this.backgroundExecutor;
    }
}
