/*
 * Immutable event holding one long value, set in the constructor and returned by getValue.
 */
package cn.callalin.android.voyager.lib.framework.event;

public final class OffsetEvent {

    public OffsetEvent(long value) {
        this.value = value;
    }

    public final long getValue() {
        return this.value;
    }

    private final long value;
}
