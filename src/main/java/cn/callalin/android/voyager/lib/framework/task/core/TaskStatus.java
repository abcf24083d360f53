/*
 * Lists the task states and maps each one to a fixed int code and back.
 */
package cn.callalin.android.voyager.lib.framework.task.core;

public enum TaskStatus {
    DEFAULT,
    Waiting,
    Running,
    Pausing,
    Fail,
    Complete;

    /**
     * A null status and DEFAULT both give 0, and Waiting through Complete give 1 through 5.
     */
    public static int toInt(TaskStatus taskStatus) {
        int i = 0;
        if (taskStatus != null) {
            switch (taskStatus) {
                case Waiting:
                    i = 1;
                    break;
                case Running:
                    i = 2;
                    break;
                case Pausing:
                    i = 3;
                    break;
                case Fail:
                    i = 4;
                    break;
                case Complete:
                    i = 5;
                    break;
            }
        }
        return i;
    }

    /**
     * Reverses toInt. Any other code, such as 0 or 9, gives DEFAULT, so toEnum(toInt(s)) returns s
     * for every non-null s.
     */
    public static TaskStatus toEnum(int code) {
        TaskStatus taskStatus;
        switch (code) {
            case 1:
                taskStatus = Waiting;
                break;
            case 2:
                taskStatus = Running;
                break;
            case 3:
                taskStatus = Pausing;
                break;
            case 4:
                taskStatus = Fail;
                break;
            case 5:
                taskStatus = Complete;
                break;
            default:
                taskStatus = DEFAULT;
                break;
        }
        return taskStatus;
    }
}
