/*
 * Holds two final ints with no getters; the constructor takes type first, then position.
 */
package cn.callalin.android.voyager.lib.business.circle.fragment;

@kotlin.Metadata
public final class RefreshEvent {
    private final int position;
    private final int type;

    public RefreshEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }
}
