/*
 * Error messages are always logged under the RLog tag; debug messages use the caller's tag and are
 * logged only when CallalinConfig.isDebuggable() is true.
 */
package cn.callalin.android.voyager.lib.business.record2.helper;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;

public class RecordLog {
    public static void logError(String message) {
        LogUtils.error("RLog", message);
    }

    public static void logDebug(String tag, String message) {
        if (CallalinConfig.isDebuggable()) {
            LogUtils.debug(tag, message);
        }
    }
}
