/*
 * Implemented by page fragments that want to be told when the show/hide adapter shows or hides
 * them.
 */
package cn.callalin.android.ui.framework.fragment.viewpager.listener;

import android.support.v4.app.Fragment;

public interface OnVisibilityChangeListener {
    void onVisibilityChanged(Fragment fragment, boolean visibile);
}
