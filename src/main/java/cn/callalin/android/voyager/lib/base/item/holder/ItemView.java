package cn.callalin.android.voyager.lib.base.item.holder;

import cn.callalin.android.ui.framework.mvp.ViewProvider;

/**
 * 通用的ViewHolder基础类
 */
public interface ItemView extends ViewProvider {

}
