package cn.callalin.android.voyager.lib.business.msg;

import android.support.v7.widget.LinearLayoutManager;

import kotlin.Metadata;

@Metadata
public final class ScrollLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled;

    /**
     * Returns true only when both super.g() and scrollEnabled are true; the non-short-circuit &
     * always calls super.g().
     */
    @Override
    public boolean g() {
        return super.g() & scrollEnabled;
    }

    protected ScrollLinearLayoutManager() {
        super(null);
    }
}
