/*
 * Gives a presenter the root View whose window attachment it follows.
 */
package cn.callalin.android.ui.framework.mvp;

import android.view.View;

public interface ViewProvider {
    View getView();
}
