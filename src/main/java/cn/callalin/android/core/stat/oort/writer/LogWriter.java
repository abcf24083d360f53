/*
 * Hands each log entity to a background thread that stores it through LogStorage. Every writer
 * owns its own single-thread executor, so writes from one writer are saved in submission order,
 * off the caller's thread.
 */
package cn.callalin.android.core.stat.oort.writer;

import cn.callalin.android.core.stat.oort.model.OortLogEntity;
import cn.callalin.android.core.stat.oort.storage.LogStorage;
import cn.callalin.android.core.stat.oort.util.ExecutorFactory;

import java.util.concurrent.Executor;

/**
 * 记录日志
 */
public class LogWriter {
    private final Executor executor;

    public LogWriter() {
        this.executor = ExecutorFactory.createExecutor();
    }

    public void writeAsync(OortLogEntity model) {
        executor.execute(new WriteTask(model));
    }

    private static class WriteTask implements Runnable {

        private final OortLogEntity entity;

        private WriteTask(OortLogEntity entity) {
            this.entity = entity;
        }

        @Override
        public void run() {
            // The save first trims the table when it overflows, and a null entity is dropped after
            // that check.
            LogStorage.getInstance().save(entity);
        }
    }
}
