/*
 * One-call entry point that shows a list menu of MenuItem entries under an anchor in the current
 * activity, right-aligned with fixed dp offsets and a transparent background.
 */
package cn.callalin.android.voyager.lib.framework.popup;

import android.graphics.Color;
import android.view.View;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

import java.util.List;

public class PopupMenuHelper {

    /**
     * 显示菜单
     */
    public static void showMenu(View anchor, List<MenuItem> items) {
        PopupMenuConfig config = new PopupMenuConfig();
        config.align = PopupMenuConfig.Align.right;
        config.xOffset = DisplayUtils.dpToPx(24);
        config.yOffset = DisplayUtils.dpToPx(-6);
        config.backgroundColor = Color.TRANSPARENT;

        MenuItemsProvider menuItemsProvider = new MenuItemsProvider(items);
        PopupMenu popupMenu = new PopupMenu(CallalinConfig.getCurrentActivity(), menuItemsProvider, config);
        // The provider needs the menu so row clicks can dismiss it, but the menu is built from the
        // provider, so the link is set afterwards.
        menuItemsProvider.setPopupMenu(popupMenu);
        popupMenu.show(anchor);
    }

}
