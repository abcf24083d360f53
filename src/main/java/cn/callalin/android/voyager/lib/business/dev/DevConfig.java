/*
 * Keeps developer switches as static fields, persists them in shared preferences and pushes the
 * related numeric limits into EngineConfig. saveSwitches writes every key in one commit and then
 * calls loadSwitches, so the static fields and EngineConfig are refreshed from storage right after
 * each save. loadSwitches changes a field only when its key is stored, so until the first save the
 * declared defaults apply. Each load ends by starting TraceRecorder recording, including the load
 * inside every save.
 */
package cn.callalin.android.voyager.lib.business.dev;

import android.content.SharedPreferences;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.record2.engine.EngineConfig;
import cn.callalin.android.voyager.lib.business.record2.engine.SpeedBand;
import cn.callalin.android.voyager.lib.framework.route.TraceRecorder;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 开发者相关设置
 */
public class DevConfig {

    /**
     * Filter switches default to on and display or test switches to off; continueAnyRoute and
     * recordRandom take Java's false default.
     */
    public static boolean satellitesCountFilter = true;
    public static boolean accuracyFilter = true;
    public static boolean minDistanceNearPoint = true;
    public static boolean showDebugInfo = false;
    public static boolean showNavEmulator = false;
    public static boolean testLogRecord = false;
    public static boolean continueAnyRoute;
    public static boolean recordRandom;
    public static boolean imageShareFilter = true;

    /**
     * Every read is guarded by contains, so the default passed to getBoolean is never used and an
     * absent key leaves the field as it was.
     */
    public static void loadSwitches() {
        SharedPreferences sp = PrefsUtils.getContextPreferences();
        if (sp.contains("KEY_SWITCH_CONTINUE_ANY_ROUTE")) {
            continueAnyRoute = sp.getBoolean("KEY_SWITCH_CONTINUE_ANY_ROUTE", false);
        }
        if (sp.contains("KEY_SWITCH_RECORD_RANDOM")) {
            recordRandom = sp.getBoolean("KEY_SWITCH_RECORD_RANDOM", false);
        }
        if (sp.contains("KEY_SWITCH_SATELLITES_COUNT_FILTER")) {
            satellitesCountFilter = sp.getBoolean("KEY_SWITCH_SATELLITES_COUNT_FILTER", true);
            // When a filter switch is stored as off, EngineConfig keeps whatever limit it already
            // held; only an enabled switch rewrites it.
            if (satellitesCountFilter) {
                // The saved minimum satellite count is written to EngineConfig.minSatellitesCount,
                // or 3 when absent.
                EngineConfig.minSatellitesCount = sp.getInt("KEY_NUM_MIN_SATELLITES_COUNT_FILTER", 3);
            }
        }
        if (sp.contains("KEY_SWITCH_ACCURACY_FILTER")) {
            accuracyFilter = sp.getBoolean("KEY_SWITCH_ACCURACY_FILTER", true);
            if (accuracyFilter) {
                // The saved maximum accuracy is written to EngineConfig.maxAccuracyMeters, or 50
                // when absent.
                EngineConfig.maxAccuracyMeters = sp.getInt("KEY_NUM_MAX_ACCURACY_FILTER", 50);
            }
        }
        if (sp.contains("KEY_SWITCH_MIN_DISTANCE_NEAR_POINT")) {
            minDistanceNearPoint = sp.getBoolean("KEY_SWITCH_MIN_DISTANCE_NEAR_POINT", true);
            // Bands are reparsed only while the switch is on; turning it off leaves
            // EngineConfig.speedBands as they were.
            if (minDistanceNearPoint) {
                loadNearPointRules(sp);
            }
        }
        if (sp.contains("KEY_SWITCH_SHOW_DEBUG_INFO")) {
            showDebugInfo = sp.getBoolean("KEY_SWITCH_SHOW_DEBUG_INFO", false);
        }
        if (sp.contains("KEY_SWITCH_SHOW_NAV_EMULATOR")) {
            showNavEmulator = sp.getBoolean("KEY_SWITCH_SHOW_NAV_EMULATOR", false);
        }
        if (sp.contains("KEY_TEST_LOG_RECORD_SWITCH")) {
            testLogRecord = sp.getBoolean("KEY_TEST_LOG_RECORD_SWITCH", false);
        }
        if (sp.contains("KEY_TEST_IMAGE_SHARE_FILTER")) {
            imageShareFilter = sp.getBoolean("KEY_TEST_IMAGE_SHARE_FILTER", true);
        }
        // Runs on every load, whether or not any key was found.
        TraceRecorder.getInstance().startRecording();
    }

    /**
     * The rule is two space-separated speeds, a comma, then three space-separated integers. For
     * example, "5 10,20 30 50" gives bands (0, 5, 20), (5, 10, 30) and (10, Float.MAX_VALUE, 50).
     * An empty rule, a missing comma, wrong counts or unparsable numbers leave the bands
     * untouched.
     */
    public static void loadNearPointRules(SharedPreferences sp) {
        String strRule = sp.getString("KEY_NUM_MIN_DISTANCE_NEAR_POINT", "");
        List<SpeedBand> speedBands = new ArrayList<SpeedBand>();
        try {
            if (StringUtils.isNotEmpty(strRule)) {
                // With no comma strArr has one element, so reading strArr[1] throws and the catch
                // below absorbs it.
                String[] strArr = strRule.split(",");
                String[] speeds = strArr[0].split(" ");
                String[] gaps = strArr[1].split(" ");
                // Repeated spaces produce empty tokens, so "5  10" splits into three speed tokens
                // and fails this count check.
                if (speeds.length == 2 && gaps.length == 3) {
                    SpeedBand zeroToFiveBand =
                            new SpeedBand(0, Float.parseFloat(speeds[0]), Integer.parseInt(gaps[0]));
                    SpeedBand fiveToTenBand =
                            new SpeedBand(Float.parseFloat(speeds[0]), Float.parseFloat(speeds[1]), Integer.parseInt(gaps[1]));
                    SpeedBand tenPlusBand =
                            new SpeedBand(Float.parseFloat(speeds[1]), Float.MAX_VALUE, Integer.parseInt(gaps[2]));
                    speedBands.add(zeroToFiveBand);
                    speedBands.add(fiveToTenBand);
                    speedBands.add(tenPlusBand);
                }
            }
        } catch (Exception e) {
            // 解析异常则不重置
        }
        // The bands are swapped in as a whole only after all three parsed, so a failed rule never
        // leaves EngineConfig.speedBands partly cleared.
        if (speedBands.size() >= 3) {
            EngineConfig.speedBands.clear();
            EngineConfig.speedBands.addAll(speedBands);
        }
    }

    /**
     * Writes all twelve values unconditionally; commit is synchronous, so the reload that follows
     * reads the new values.
     */
    public static void saveSwitches(boolean continueAnyRoute, boolean recordRandom, boolean satellitesCountFilter, int minSatellitesCount, boolean accuracyFilter, int maxAccuracy,
                                    boolean minDistanceNearPoint, String minDistanceNearPointRule, boolean showDebugInfo,
                                    boolean showNavEmulator, boolean testLogRecord, boolean imageShareFilter) {
        SharedPreferences.Editor editor = PrefsUtils.getContextPreferences().edit();
        editor.putBoolean("KEY_SWITCH_CONTINUE_ANY_ROUTE", continueAnyRoute);
        editor.putBoolean("KEY_SWITCH_RECORD_RANDOM", recordRandom);
        editor.putBoolean("KEY_SWITCH_SATELLITES_COUNT_FILTER", satellitesCountFilter);
        editor.putInt("KEY_NUM_MIN_SATELLITES_COUNT_FILTER", minSatellitesCount);
        editor.putBoolean("KEY_SWITCH_ACCURACY_FILTER", accuracyFilter);
        editor.putInt("KEY_NUM_MAX_ACCURACY_FILTER", maxAccuracy);
        editor.putBoolean("KEY_SWITCH_MIN_DISTANCE_NEAR_POINT", minDistanceNearPoint);
        // The rule string is stored as given and is only checked when loadNearPointRules parses
        // it.
        editor.putString("KEY_NUM_MIN_DISTANCE_NEAR_POINT", minDistanceNearPointRule);
        editor.putBoolean("KEY_SWITCH_SHOW_DEBUG_INFO", showDebugInfo);
        editor.putBoolean("KEY_SWITCH_SHOW_NAV_EMULATOR", showNavEmulator);
        editor.putBoolean("KEY_TEST_LOG_RECORD_SWITCH", testLogRecord);
        editor.putBoolean("KEY_TEST_IMAGE_SHARE_FILTER", imageShareFilter);
        editor.commit();
        DevConfig.loadSwitches();
    }
}
