package cn.callalin.android.voyager.lib.business.msg;

import android.support.v7.widget.LinearLayoutManager;

import kotlin.Metadata;

@Metadata
public final class ScrollLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    /**
     * Returns true only when both super.canScrollVertically() and scrollEnabled are true; the
     * non-short-circuit & always calls super.canScrollVertically().
     */
    @Override
    public boolean canScrollVertically() {
        return super.canScrollVertically() & scrollEnabled;
    }

    protected ScrollLinearLayoutManager() {
        super(null);
    }
}
