/*
 * Holds one table indexed by TaskStatus.ordinal() and sized to TaskStatus.values().length: Waiting
 * gives 1, Running 2 and Complete 3 for switch statements, and any other TaskStatus reads 0.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment;

import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

import kotlin.Metadata;

@Metadata
public final class TaskStatusSwitchMap {
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus = new int[TaskStatus.values().length];

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus[TaskStatus.Waiting.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus[TaskStatus.Running.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus[TaskStatus.Complete.ordinal()] = 3;
    }
}
