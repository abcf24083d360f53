/*
 * Turns each log call into a timestamped OortLogEntity, hands it to LogWriter for asynchronous
 * storage and nudges the UploadScheduler. flush runs a full upload on a background task.
 */
package cn.callalin.android.core.stat.oort.dispatch;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.stat.oort.product.ProductNameProvider;
import cn.callalin.android.core.stat.oort.model.OortLogEntity;
import cn.callalin.android.core.stat.oort.scheduler.UploadScheduler;
import cn.callalin.android.core.stat.oort.writer.LogWriter;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * 负责进行具体的日志记录操作。
 * <p/>
 * 1. 记录日志
 * 2. 上传日志
 */
public class LogDispatcher {

    /**
     * 日志存储
     */
    private final LogWriter store;
    /**
     * 上传操作执行器
     */
    private final UploadScheduler uploadScheduler;

    public LogDispatcher(ProductNameProvider provider) {
        this.store = new LogWriter();
        this.uploadScheduler = new UploadScheduler(provider);
        // Constructing a dispatcher starts the long-running upload loop immediately.
        this.uploadScheduler.scheduleUpload();
    }

    /**
     * 立刻发送
     */
    public void flush() {
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                uploadScheduler.uploadAll();
            }
        });
    }

    public void log(String category, String subCategory, Map<String, Object> properties, long value) {
        // Properties are serialized to a JSON string, and a null map stays null rather than
        // becoming an empty object.
        String props = properties == null ? null : JSON.toJSON(properties).toString();
        OortLogEntity entity = new OortLogEntity(category, subCategory, props, System.currentTimeMillis(), value);
        store.writeAsync(entity);
        // A new upload task is queued only when the scheduler's executor queue is empty.
        uploadScheduler.scheduleUploadIfIdle();
    }

}
