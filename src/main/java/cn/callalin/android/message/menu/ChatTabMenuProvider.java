/*
 * Supplies the drop-down menu items; an empty list disables the message center's menu.
 */
package cn.callalin.android.message.menu;

import java.util.List;

public interface ChatTabMenuProvider {
    /**
     * 获取消息中心右上角菜单项
     */
    List<MenuItem> getMenuItems();
}
