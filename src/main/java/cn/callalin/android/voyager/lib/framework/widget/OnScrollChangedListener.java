/*
 * Callback that receives an ObservableScrollView's new and previous scroll offsets.
 */
package cn.callalin.android.voyager.lib.framework.widget;

import org.jetbrains.annotations.NotNull;

public interface OnScrollChangedListener {
    void onScrollChanged(@NotNull ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
