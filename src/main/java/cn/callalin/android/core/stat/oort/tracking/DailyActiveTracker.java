/*
 * Sends one daily-active event per calendar day, only from the main process. The time of the last
 * report lives in a static field and in preferences so it survives restarts. Building a tracker
 * reloads that stored time into the shared field.
 */
package cn.callalin.android.core.stat.oort.tracking;

import cn.callalin.android.core.CorePreferences;
import cn.callalin.android.core.stat.oort.bridge.OortBridgeUtils;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.ProcessUtils;

import java.util.Date;

public class DailyActiveTracker {

    private static volatile Date lastActiveDate;

    public DailyActiveTracker() {
        lastActiveDate = loadLastActiveDate();
    }

    public void reportIfNewDay() {
        // In any other process nothing is sent and the stored time is left as it was.
        if (!isSameDay() && ProcessUtils.isMainProcess()) {
            OortBridgeUtils.onEvent("core", "日活跃启动", null, -1L);
            lastActiveDate = new Date();
            // The time is saved only after the event is sent, so a later call the same day finds
            // it and skips.
            saveLastActiveDate(lastActiveDate);
        }
    }

    private static boolean isSameDay() {
        Date now = new Date();
        return DateUtils.isSameDay(now, lastActiveDate);
    }

    private static Date loadLastActiveDate() {
        long time = CorePreferences.getLastActiveTime();
        return new Date(time);
    }

    private static void saveLastActiveDate(Date date) {
        CorePreferences.setLastActiveTime(date.getTime());
    }
}
