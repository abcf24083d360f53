/*
 * Supplies the view that PopupMenu adds to its container; returning null leaves the container
 * empty.
 */
package cn.callalin.android.voyager.lib.framework.popup;

import android.view.View;
import android.view.ViewGroup;

// 菜单内容提供者
public interface PopupContentProvider {

    View createContentView(ViewGroup container, SafePopupWindow popupWindow, PopupMenuConfig config);

}
