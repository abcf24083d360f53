/*
 * Pairs a fixed int index, set only in the constructor, with a changed flag that setChanged can
 * flip later.
 */
package cn.callalin.android.voyager.lib.business.route.save;

public final class RouteSaveState {

    private int index;
    private boolean changed;

    public RouteSaveState(int index, boolean changed) {
        this.index = index;
        this.changed = changed;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setChanged(boolean changed) {
        this.changed = changed;
    }

    public final boolean isChanged() {
        return this.changed;
    }
}
