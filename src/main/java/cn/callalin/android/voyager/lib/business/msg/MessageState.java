/*
 * Pairs an enabled flag with a count; the constructor sets both, and the class offers getters but
 * no setters.
 */
package cn.callalin.android.voyager.lib.business.msg;

import kotlin.Metadata;

@Metadata
public final class MessageState {
    private boolean enabled;
    private int count;

    public MessageState(boolean enabled, int count) {
        this.enabled = enabled;
        this.count = count;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final int getCount() {
        return count;
    }
}
