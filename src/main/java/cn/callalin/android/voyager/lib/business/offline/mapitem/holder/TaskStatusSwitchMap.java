/*
 * Turns a TaskStatus ordinal into a small case number, using two int tables sized to the whole
 * enum so that any status can index them.
 */
package cn.callalin.android.voyager.lib.business.offline.mapitem.holder;

import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

import kotlin.Metadata;

// Ordinal lookup tables for switches over TaskStatus.
@Metadata
public final class TaskStatusSwitchMap {
    /**
     * First table: Running gives 1 and Pausing gives 2, and every other status keeps the default
     * 0, which matches no case.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus = new int[TaskStatus.values().length];
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus$;

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus[TaskStatus.Running.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus[TaskStatus.Pausing.ordinal()] = 2;
        // Second table covers four statuses in order, for example Complete gives 4, while any
        // status not listed reads 0.
        $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus$ = new int[TaskStatus.values().length];
        $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus$[TaskStatus.Waiting.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus$[TaskStatus.Running.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus$[TaskStatus.Pausing.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$framework$task$core$TaskStatus$[TaskStatus.Complete.ordinal()] = 4;
    }
}
