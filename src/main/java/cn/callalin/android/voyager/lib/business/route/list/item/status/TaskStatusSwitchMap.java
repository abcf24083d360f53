/*
 * Lookup tables indexed by TaskStatus ordinal that turn a status into a branch number from 1 to 5.
 * Both tables are filled once in the static initializer. Any status not assigned keeps Java's
 * default value of 0, so callers should treat 0 as "no branch".
 */
package cn.callalin.android.voyager.lib.business.route.list.item.status;

import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

/**
 * 任务状态到分支序号的映射
 */
public final class TaskStatusSwitchMap {

    public static final int[] STATUS_MAPPING = new int[TaskStatus.values().length];

    /**
     * 与 STATUS_MAPPING 相同，但第 5 个分支对应 DEFAULT 而不是 Complete
     */
    public static final int[] STATUS_MAPPING_WITH_DEFAULT;

    static {
        STATUS_MAPPING[TaskStatus.Waiting.ordinal()] = 1;
        STATUS_MAPPING[TaskStatus.Running.ordinal()] = 2;
        STATUS_MAPPING[TaskStatus.Pausing.ordinal()] = 3;
        STATUS_MAPPING[TaskStatus.Fail.ordinal()] = 4;
        STATUS_MAPPING[TaskStatus.Complete.ordinal()] = 5;
        // Complete is left unset here, so STATUS_MAPPING_WITH_DEFAULT[Complete.ordinal()] is 0,
        // while STATUS_MAPPING gives 5 for it and 0 for DEFAULT.
        STATUS_MAPPING_WITH_DEFAULT = new int[TaskStatus.values().length];
        STATUS_MAPPING_WITH_DEFAULT[TaskStatus.Waiting.ordinal()] = 1;
        STATUS_MAPPING_WITH_DEFAULT[TaskStatus.Running.ordinal()] = 2;
        STATUS_MAPPING_WITH_DEFAULT[TaskStatus.Pausing.ordinal()] = 3;
        STATUS_MAPPING_WITH_DEFAULT[TaskStatus.Fail.ordinal()] = 4;
        STATUS_MAPPING_WITH_DEFAULT[TaskStatus.DEFAULT.ordinal()] = 5;
    }
}
