/*
 * Event holding one long value, assigned only in the constructor and returned by getValue.
 */
package cn.callalin.android.voyager.lib.framework.event;

public final class TimeEvent {


    public TimeEvent(long value) {
        this.value = value;
    }

    public final long getValue() {
        return this.value;
    }

    private long value;
}
