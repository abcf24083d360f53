/*
 * Enumerates the start reasons that a RecordStartInfo can carry.
 */
package cn.callalin.android.voyager.lib.business.record2.model;

public enum StartReason {
    DEFAULT,
    RECOVER,
    CONTINUE,
    CONTINUE_RECOVER,
}
