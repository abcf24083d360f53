/*
 * Table indexed by ProgressView.ProgressStatus ordinal. PAUSING is set to 1 and every other status
 * stays 0, so a lookup yields 1 only for PAUSING.
 */
package cn.callalin.android.voyager.lib.framework.widget;

// ProgressStatus 到 switch 分支序号的映射
public final class ProgressViewStatusMap {
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$framework$widget$ProgressView$ProgressStatus = new int[ProgressView.ProgressStatus.values().length];

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$framework$widget$ProgressView$ProgressStatus[ProgressView.ProgressStatus.PAUSING.ordinal()] = 1;
    }
}
