/*
 * Thin logging facade that forwards each event to a LogDispatcher built from the given product
 * name provider. Instances come only from OortManager, because the constructor is package-private.
 */
package cn.callalin.android.core.stat.oort;

import cn.callalin.android.core.stat.oort.product.ProductNameProvider;
import cn.callalin.android.core.stat.oort.dispatch.LogDispatcher;

import java.util.Map;

/**
 * 监控辅助类，用于记录日志。
 */
public class OortLogger {

    /** 发送客户端 */
    private final LogDispatcher client;

    OortLogger(ProductNameProvider provider) {
        client = new LogDispatcher(provider);
    }

    /**
     * 记录一条日志记录
     *
     * @param category  日志类型
     * @param eventName 日志事件名称
     */
    public void log(String category, String eventName) {
        // Plain events carry no properties and a value of 0.
        logWithDuration(category, eventName, null, 0);
    }

    /**
     * 强制发送该客户端的未发送日志
     */
    public void flush() {
        client.flush();
    }

    public void logWithDuration(String category, String eventName, Map<String, Object> properties, long duration) {
        client.log(category, eventName, properties, duration);
    }

}
