package cn.callalin.android.ui.widget.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import cn.callalin.android.core.utils.LogUtils;

/**
 * A RecyclerView that survives the layout pass after its adapter's data changed without a
 * notify: the inconsistency is logged instead of crashing the screen.
 */
public class SafeRecyclerView extends RecyclerView {

    public SafeRecyclerView(Context context) {
        super(context);
    }

    public SafeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.error("SafeRecyclerView", "inconsistent adapter", e);
        }
    }
}
