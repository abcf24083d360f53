/*
 * Controls when stored logs are sent. UploadTask loops forever: it calls uploadAll whenever the
 * interval has passed since lastUploadTime, then sleeps. uploadAll is synchronized, so the loop
 * and flush never upload at the same time. The interval is 2 seconds in debuggable builds and 60
 * seconds otherwise.
 */
package cn.callalin.android.core.stat.oort.scheduler;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.stat.oort.product.ProductNameProvider;
import cn.callalin.android.core.stat.oort.storage.LogStorage;
import cn.callalin.android.core.stat.oort.upload.LogUploader;
import cn.callalin.android.core.stat.oort.util.ExecutorFactory;
import cn.callalin.android.core.stat.oort.strategy.ServerProtectStrategy;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ProcessUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 日志上传全局控制类，控制当前进程中所有的日志上传操作。
 */
public class UploadScheduler {

    private final LogUploader uploader; /** 日志上传器 */
    private final ThreadPoolExecutor executor; /** 后台线程执行器 */
    /**
     * Starting at 0 means the first shouldUpload check always passes.
     */
    private long lastUploadTime = 0L;

    public UploadScheduler(ProductNameProvider provider) {
        uploader = new LogUploader(provider.getProductName());
        executor = ExecutorFactory.createExecutor();
    }

    /**
     * 启动后台日志上传任务。
     */
    public void scheduleUpload() {
        if (ProcessUtils.isMainProcess()) {
            executor.execute(new UploadTask());
        }
    }

    /**
     * 当后台队列为空的时候执行上传操作。
     */
    public void scheduleUploadIfIdle() {
        if (ProcessUtils.isMainProcess()) {
            BlockingQueue<Runnable> queue = executor.getQueue();
            // A task is added only when none is waiting in the queue, so repeated log calls do not
            // pile up tasks.
            if (queue == null || queue.size() <= 0) {
                executor.execute(new UploadTask());
            }
        }
    }

    /**
     * 将已有的数据全部上传完毕。
     */
    public synchronized void uploadAll() {
        try {
            // 不允许上传或没有日志时直接返回，不更新上传时间
            if (!ServerProtectStrategy.BY_REMOTE_CONFIG.couldUpload() || !LogStorage.getInstance().hasLogs()) {
                return;
            }
            // Runs at least once and repeats while LogStorage reports full, draining a backlog in
            // several passes within one call.
            do {
                uploader.upload();
            } while (LogStorage.getInstance().isFull());
        } catch (Throwable error) {
        }
        // Reached after uploads or after a swallowed error, but not on the early return. An
        // interval with nothing to send therefore leaves the timer unchanged, and the next loop
        // pass checks again.
        lastUploadTime = System.currentTimeMillis();
    }

    private boolean shouldUpload() {
        long interval = CallalinConfig.isDebuggable() ? 2000L : 60000L;
        return System.currentTimeMillis() >= lastUploadTime + interval;
    }

    private class UploadTask implements Runnable {
        @Override
        public void run() {
            try {
                while (true) {
                    if (shouldUpload()) {
                        uploadAll();
                    }
                    if (CallalinConfig.isDebuggable()) {
                        MiscUtils.sleep(2 * 1000L);
                    } else {
                        MiscUtils.sleep(60 * 1000L);
                    }
                }
            } catch (Throwable e) {
                LogUtils.debug("默认替换", e);
            }
        }
    }

}
