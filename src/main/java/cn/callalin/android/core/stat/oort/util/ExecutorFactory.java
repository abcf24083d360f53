/*
 * Builds an executor with one thread and an unbounded queue, so tasks run one at a time in
 * submission order and are never rejected for lack of room.
 */
package cn.callalin.android.core.stat.oort.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {
    public static ThreadPoolExecutor createExecutor() {
        return new ThreadPoolExecutor(
                1,
                1,
                10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }
}
