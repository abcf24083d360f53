/*
 * Maps three TaskStatus constants by ordinal to case numbers in one static table: Complete maps to
 * 1, Waiting to 2 and Running to 3. Any other status the enum may hold reads 0.
 */
package cn.callalin.android.voyager.lib.business.ucenter.momentitem;

import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

public final class TaskStatusMap {
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus = new int[TaskStatus.values().length];

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus[TaskStatus.Complete.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus[TaskStatus.Waiting.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus[TaskStatus.Running.ordinal()] = 3;
    }
}
