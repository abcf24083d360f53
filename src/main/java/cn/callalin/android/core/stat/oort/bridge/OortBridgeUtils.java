/*
 * Single entry point that sends each statistic to several sinks: the local StatCollector, the
 * EventStatistics analytics calls and the Oort logger. Work happens only in the main process, and
 * calls from other processes are dropped silently. onPageStart and onPageEnd are paired through
 * EventTimer under the fixed category _PAGE_DURATION, and each page start also runs the daily
 * active check.
 */
package cn.callalin.android.core.stat.oort.bridge;

import android.content.Context;
import android.text.TextUtils;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.stat.collector.StatCollector;
import cn.callalin.android.core.stat.analytics.EventStatistics;
import cn.callalin.android.core.stat.oort.OortManager;
import cn.callalin.android.core.stat.oort.OortLogger;
import cn.callalin.android.core.stat.oort.product.BaseProductNameProvider;
import cn.callalin.android.core.stat.oort.tracking.DailyActiveTracker;
import cn.callalin.android.core.stat.oort.tracking.EventTimer;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ProcessUtils;

import java.util.Map;

/**
 * 日志打印桥接工具，尽量保持多个事件打印的分类和一致性。
 */
public class OortBridgeUtils {

    private OortBridgeUtils() {
        // Throwing here stops even reflective construction from producing an instance.
        throw new AssertionError("Instantiating utility class.");
    }

    /**
     * Set when the class loads, so the first use of any method here creates the shared logger and
     * starts its upload task. If OortManager.init already ran elsewhere, that existing logger is
     * reused.
     */
    private static OortLogger logger = OortManager.init(new BaseProductNameProvider() {
    });
    private static DailyActiveTracker dailyTracker = new DailyActiveTracker();

    /**
     * 该接口用于记录普通事件，不包括页面启动和关闭事件：
     * 1. event不能为空，否则直接忽略
     * 2. properties可以为空
     * 3. duration可以为负数
     *
     * @param tag        类别
     * @param event      事件
     * @param properties 属性
     * @param duration   值
     */
    public static void onEvent(String tag, String event, Map<String, Object> properties, long duration) {
        if (ProcessUtils.isMainProcess()) {
            if (TextUtils.isEmpty(event)) {
                LogUtils.debug("Oort", "event 为空，直接忽略。");
                return;
            }

            StatCollector.recordEvent(CallalinConfig.getContext(), tag, event);

            // Only a positive duration goes to the timed analytics call, so zero and negative
            // values are recorded there as plain events. The raw value, negative included, still
            // reaches the Oort log.
            if (duration > 0) {
                EventStatistics.onEventWithDuration(CallalinConfig.getContext(), tag, event, duration);
            } else {
                EventStatistics.onEvent(CallalinConfig.getContext(), tag, event);
            }

            logToOort(tag, event, properties, duration);
        }
    }

    /**
     * 记录页面启动时间
     *
     * @param context    作用范围
     * @param pageName   页面名字
     * @param properties 属性
     */
    public static void onPageStart(Context context, String pageName, Map<String, Object> properties) {
        if (ProcessUtils.isMainProcess()) {
            dailyTracker.reportIfNewDay();
            EventStatistics.onPageStart(context, pageName);
            EventTimer.start("_PAGE_DURATION", pageName, properties);
        }
    }

    /**
     * 记录页面销毁时间
     *
     * @param context    作用范围
     * @param pageName   页面名字
     * @param properties 属性
     */
    public static void onPageEnd(Context context, String pageName, Map<String, Object> properties) {
        if (ProcessUtils.isMainProcess()) {
            EventStatistics.onPageEnd(context, pageName);
            EventTimer.TimedEvent timedEvent = EventTimer.end("_PAGE_DURATION", pageName, properties);
            logToOort("_PAGE_DURATION", pageName, timedEvent.getProperties(), timedEvent.getStartTime());
        }
    }

    /**
     * 内部方法，将事件写入 Oort 日志。
     *
     * @param tag        类别
     * @param event      描述
     * @param properties 属性
     * @param duration   值
     */
    private static void logToOort(String tag, String event, Map<String, Object> properties, long duration) {
        if (ProcessUtils.isMainProcess()) {
            // Fallback for when the static field is null: read the manager's instance, and skip
            // the entry if none exists yet.
            if (logger == null) {
                logger = OortManager.getInstance();
                if (logger == null) {
                    return;
                }
            }

            logger.logWithDuration(tag, event, properties, duration);
        }
    }

}
