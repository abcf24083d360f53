/*
 * Mutable holder for one popup menu entry; MenuItemsProvider shows the icon only when iconRes is
 * above zero.
 */
package cn.callalin.android.voyager.lib.framework.popup;

import android.view.View;

public class MenuItem {

    public String title;
    public int iconRes;
    public View.OnClickListener listener;

    public MenuItem() {
    }

    public MenuItem(String title, View.OnClickListener listener) {
        this.title = title;
        this.listener = listener;
    }

}
