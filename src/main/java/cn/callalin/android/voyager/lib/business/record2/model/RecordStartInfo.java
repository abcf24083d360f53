/*
 * Carries the reason a recording starts, as a StartReason value.
 */
package cn.callalin.android.voyager.lib.business.record2.model;

public class RecordStartInfo {
    public StartReason startReason;
}
