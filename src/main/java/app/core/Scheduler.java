/*
 * Keeps pending tasks in one array, each holding a delay and either a callback or a name for the
 * listener. update() subtracts delta from every task, moves the due ones into a separate list in
 * scheduling order, sorts that list with the most overdue first and runs it, stopping if a run
 * calls cancelAll(). A named task with no listener is dropped without effect.
 */
package app.core;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

/**
 * Runs named events and callbacks after a delay, counted down by update(). The same name may be
 * pending more than once; tasks scheduled while update() runs wait for a later update.
 */
public class Scheduler {

    public interface TimerListener {
        void onTimer(String name);
    }

    public interface Callback {
        void run();
    }

    private static class Task {
        float delay;
        String name;
        Callback callback;
    }

    private final TimerListener listener;
    private final Array<Task> tasks = new Array<Task>();
    /** Counts cancelAll calls, so one made by a callback also drops the tasks due with it. */
    private int cancels;

    /** The one overdue longest runs first. */
    private static final Comparator<Task> MOST_OVERDUE_FIRST = new Comparator<Task>() {
        @Override
        public int compare(Task a, Task b) {
            // Ascending delay, so a task at -0.3 runs before one at -0.1.
            return Float.compare(a.delay, b.delay);
        }
    };

    public Scheduler(TimerListener listener) {
        this.listener = listener;
    }

    public void schedule(float delay, Callback callback) {
        Task task = new Task();
        task.delay = delay;
        task.callback = callback;
        tasks.add(task);
    }

    public void schedule(String name, float delay) {
        Task task = new Task();
        task.delay = delay;
        task.name = name;
        tasks.add(task);
    }

    public void cancelAll() {
        cancels++;
        tasks.clear();
    }

    public void update(float delta) {
        Array<Task> due = null;
        // Walking backwards lets removeIndex work without skipping entries, and inserting at 0
        // keeps due in scheduling order.
        for (int i = tasks.size - 1; i >= 0; i--) {
            Task task = tasks.get(i);
            task.delay -= delta;
            if (task.delay <= 0) {
                if (due == null) {
                    due = new Array<Task>();
                }
                due.insert(0, task);
                tasks.removeIndex(i);
            }
        }
        if (due == null) {
            return;
        }
        due.sort(MOST_OVERDUE_FIRST);
        // Due tasks have already left tasks, so clearing the array alone could not stop them; the
        // counter does.
        int cancelsBefore = cancels;
        for (Task task : due) {
            if (cancels != cancelsBefore) {
                break;
            }
            if (task.callback != null) {
                task.callback.run();
            } else if (listener != null) {
                listener.onTimer(task.name);
            }
        }
    }
}
