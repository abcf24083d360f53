/*
 * Inherits all of its behaviour from TaskQueue and adds nothing.
 */
package cn.callalin.android.voyager.lib.framework.task.core;

public class PrimaryTaskQueue extends TaskQueue {
}
