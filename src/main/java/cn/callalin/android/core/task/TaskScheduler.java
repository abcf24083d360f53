package cn.callalin.android.core.task;

import android.content.Context;
import android.content.SharedPreferences;

import cn.callalin.android.core.utils.DateUtils;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Runs of background work that are limited in time, remembered in preferences. */
public class TaskScheduler {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("__core_task_scheduler__", Context.MODE_PRIVATE);
    }

    /**
     * Runs a task at most once per interval: a submit within the interval after the last
     * successful run (the task returned true) does nothing, nor does one while a run is going on.
     */
    public static class Store {
        private final SharedPreferences prefs;
        private final String name;
        private final long interval;
        private boolean running;

        Store(Context context, String name, long interval) {
            this.prefs = prefs(context);
            this.name = name;
            this.interval = interval;
        }

        public synchronized void submit(final Callable<Boolean> task, Executor executor) {
            long now = System.currentTimeMillis();
            long last = prefs.getLong(name, 0L);
            if (running || (now >= last && now - last < interval)) {
                return;
            }
            running = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean done = false;
                    try {
                        done = Boolean.TRUE.equals(task.call());
                    } catch (Exception ignored) {
                        // A failed run is tried again on the next submit.
                    } finally {
                        synchronized (Store.this) {
                            running = false;
                            if (done) {
                                prefs.edit().putLong(name, System.currentTimeMillis()).apply();
                            }
                        }
                    }
                }
            });
        }
    }

    public static class Factory {
        public static Store create(Context context, String name, long interval) {
            return new Store(context, name, interval);
        }
    }

    /** Marks one job done per calendar day. */
    public static class DayRunner {
        private final SharedPreferences prefs;
        private final String name;

        private DayRunner(Context context, String name) {
            this.prefs = prefs(context);
            this.name = name;
        }

        public static DayRunner create(Context context, String name) {
            return context == null ? null : new DayRunner(context, name);
        }

        public boolean isDoneToday() {
            long last = prefs.getLong("day_" + name, -1L);
            return last > 0 && DateUtils.isSameDay(new Date(last), new Date());
        }

        public void markDone() {
            prefs.edit().putLong("day_" + name, System.currentTimeMillis()).apply();
        }
    }
}
