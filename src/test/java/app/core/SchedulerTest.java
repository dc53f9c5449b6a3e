/*
 * Checks Scheduler, built with fired::add as its handler for named tasks, so names and callback
 * output land in one list in the order they run. Tests schedule by name or with a Runnable,
 * advance time with update(delta), and read fired to check due order, repeated names, tasks added
 * from callbacks and cancelAll.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SchedulerTest {
    private final List<String> fired = new ArrayList<>();
    private final Scheduler scheduler = new Scheduler(fired::add);

    @Test
    public void timersFireInOrderAndOnce() {
        scheduler.schedule("late", 0.5f);
        scheduler.schedule("early", 0.2f);
        scheduler.schedule(0.3f, () -> fired.add("callback"));
        // After 0.25 s only the 0.2 task is due; the next 1 s passes both 0.3 and 0.5, and they
        // fire in due order, callback before late, not in scheduling order.
        scheduler.update(0.25f);
        assertEquals(List.of("early"), fired);
        scheduler.update(1f);
        scheduler.update(1f);
        assertEquals(List.of("early", "callback", "late"), fired);
    }

    @Test
    public void sameNameMayBePendingTwice() {
        scheduler.schedule("land", 0.2f);
        scheduler.schedule("land", 0.4f);
        // Both pending "land" tasks run: the one due at 0.2 after the first 0.3 s, the one due at
        // 0.4 after the second.
        scheduler.update(0.3f);
        scheduler.update(0.3f);
        assertEquals(List.of("land", "land"), fired);
    }

    @Test
    public void taskScheduledFromCallbackRunsOnALaterUpdate() {
        scheduler.schedule(0.1f, () -> scheduler.schedule("next", 0f));
        // The zero-delay task added during this update must not run within it; it runs on the next
        // update, even one of only 0.01 s.
        scheduler.update(0.2f);
        assertEquals(List.of(), fired);
        scheduler.update(0.01f);
        assertEquals(List.of("next"), fired);
    }

    @Test
    public void cancelAllDropsEverythingPending() {
        scheduler.schedule("attack", 0.1f);
        scheduler.cancelAll();
        scheduler.update(1f);
        assertEquals(List.of(), fired);

        // A callback that cancels also drops what falls due in the same update.
        scheduler.schedule(0.1f, scheduler::cancelAll);
        scheduler.schedule("kame", 0.2f);
        scheduler.update(1f);
        assertEquals(List.of(), fired);
    }
}
