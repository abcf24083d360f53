/*
 * Returns the view for a resource id; injection treats null as not found.
 */
package cn.callalin.android.core.inject;

import android.view.View;

/**
 * 查找Android元件的基本方法
 */
public interface ViewFinder {
    View findView(int id);
}
