/*
 * Counts, per class name, how many tracked objects were created and how many have since been
 * garbage-collected, but only when the app is debuggable. track registers a phantom reference for
 * each object, and the collector enqueues that reference once the object is unreachable.
 * processQueue then drains the queue into the destroyed count. The difference is reported as a
 * possible leak, and it also includes objects that are unreachable but not yet collected.
 */
package cn.callalin.android.core.utils;

import cn.callalin.android.core.config.CallalinConfig;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LeakMonitor {

    /**
     * Per-class counters, plus the reference queue shared by all tracked objects of that class.
     */
    public static class ClassStats {
        private ReferenceQueue refQueue = new ReferenceQueue<>();
        private AtomicInteger createCount = new AtomicInteger(0);
        private AtomicInteger destroyedCount = new AtomicInteger(0);
        /**
         * Holds the phantom references strongly; without this list the references could themselves
         * be collected and would never be enqueued.
         */
        private List<PhantomReference> phantomRefs = Collections.synchronizedList(new ArrayList<PhantomReference>());

        /**
         * Non-blocking: poll returns null when nothing is queued, so this counts only collections
         * the collector has already reported.
         */
        void processQueue() {
            Reference ref = refQueue.poll();
            while (ref != null) {
                phantomRefs.remove(ref);
                destroyedCount.incrementAndGet();
                ref = refQueue.poll();
            }
        }

        void register(Object obj) {
            PhantomReference phantomRef = new PhantomReference<>(obj, refQueue);
            phantomRefs.add(phantomRef);
            createCount.incrementAndGet();
        }

        public int getCreateCount() {
            return createCount.get();
        }

        public int getDestroyedCount() {
            return destroyedCount.get();
        }

        /**
         * Drains the queue first so the result is current. For example, 10 registered with 7
         * enqueued gives 3.
         */
        public int getLeakCount() {
            processQueue();
            return createCount.get() - destroyedCount.get();
        }
    }

    private static Map<String, ClassStats> counters = new ConcurrentHashMap<>();

    public static void track(Object object) {
        if (!CallalinConfig.isDebuggable()) {
            return;
        }

        String key = object.getClass().getName();
        ClassStats stats;
        // The lock makes get-then-put atomic, so two threads tracking the first instance of a
        // class share one ClassStats.
        synchronized (counters) {
            stats = counters.get(key);
            if (stats == null) {
                stats = new ClassStats();
                counters.put(key, stats);
            }
        }
        stats.register(object);
    }

    /**
     * Builds one block per tracked class and returns "" when not debuggable. Entries follow the
     * map's iteration order, which is unspecified.
     */
    public static String getReport() {
        if (!CallalinConfig.isDebuggable()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, ClassStats>> entries = counters.entrySet();
        for (Map.Entry<String, ClassStats> entry : entries) {
            ClassStats stats = entry.getValue();
            stats.processQueue();
            sb.append("className:").append(entry.getKey())
                .append(",leakCount=").append(stats.getLeakCount())
                .append(",createCount=").append(stats.getCreateCount())
                .append(",destroyedCount=").append(stats.getDestroyedCount());
            sb.append("\n=============================");
            sb.append("\n");
        }
        return sb.toString();
    }
}
