/*
 * Presenter for a blank item: bindModel does nothing, so the holder's inflated layout shows
 * unchanged whatever model is bound.
 */
package cn.callalin.android.voyager.lib.base.item.adapter;

import cn.callalin.android.voyager.lib.base.item.holder.ItemView;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

/**
 * 空白的布局
 */
public class EmptyItemPresenter extends BaseItemPresenter<ItemView, VygBaseItemViewModel> {

    public EmptyItemPresenter(ItemView view) {
        super(view);
    }

    @Override
    public void bindModel(VygBaseItemViewModel model) {

    }
}
