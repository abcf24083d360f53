/*
 * Outcomes of checking one location fix: VALID or one rejection reason, each with an optional
 * label and an array of measured values.
 */
package cn.callalin.android.voyager.lib.business.record2.engine;

public enum RecordCheckResult {
    VALID,
    INVALID_COORDINATE_0("失效-坐标0"),
    INVALID_ACCURACY_OVER("失效-误差太大"),
    INVALID_SATELLITES_NOT_ENOUGH("失效-卫星不足"),
    INVALID_SPEED_GAP_NOT_MATCH("失效-间距不匹配");

    public String reason;
    public Object[] objectArr = null;

    RecordCheckResult() {
    }

    RecordCheckResult(String s) {
        this.reason = s;
    }
}
