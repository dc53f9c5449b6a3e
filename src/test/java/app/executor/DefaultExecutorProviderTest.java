/*
 * Tests DefaultExecutorProvider: background work goes to the executor passed to its constructor,
 * and main work goes through the main Looper. Robolectric keeps posted main-looper work queued
 * until the test idles the looper, so nothing on the main side runs before idle().
 */
package app.executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultExecutorProviderTest {
    @Test
    public void backgroundWorkRunsInOrderOnThePool() throws Exception {
        // The pool has four threads, yet the assertion requires the five tasks to record in
        // submission order, so the provider must not let them overlap or reorder.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        DefaultExecutorProvider provider = new DefaultExecutorProvider(pool);
        List<Integer> order = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            final int n = i;
            provider.executeInBackground(() -> {
                order.add(n);
                done.countDown();
            });
        }
        // The wait is capped at 5 s; its false result on timeout is ignored, and the order check
        // then fails on the partial list.
        done.await(5, TimeUnit.SECONDS);
        pool.shutdown();
        assertEquals(List.of(0, 1, 2, 3, 4), order);
    }

    @Test
    public void mainWorkWaitsForTheMainLooper() {
        // Runnable::run runs background work on the calling thread; this test only uses the main
        // side.
        DefaultExecutorProvider provider = new DefaultExecutorProvider(Runnable::run);
        List<String> ran = new CopyOnWriteArrayList<>();
        provider.getMainExecutor().execute(() -> ran.add("executor"));
        provider.postToMain(() -> ran.add("post"));
        assertEquals(List.of(), ran);
        // idle() runs the queued main-looper tasks in posting order, so the executor task runs
        // before the posted one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("executor", "post"), ran);
    }
}
