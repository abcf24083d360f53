package cn.callalin.android.push;

import cn.callalin.android.core.utils.StatUtils;

/**
 * PUSH上传Jupiter/PushId成功或失败时的统计事件
 */
class PushUploadLog {

    static void logJupiterUploadSuccess() {
        StatUtils.onEventWithParams("core", "PUSH上传JUPITER成功", null, 0L);
    }

    static void logJupiterUploadFailure() {
        StatUtils.onEventWithParams("core", "PUSH上传JUPITER失败", null, 0L);
    }

    static void logPushIdUploadSuccess() {
        StatUtils.onEventWithParams("core", "PUSH上传PUSHID成功", null, 0L);
    }

    static void logPushIdUploadFailure() {
        StatUtils.onEventWithParams("core", "PUSH上传PUSHID失败", null, 0L);
    }
}
