package cn.callalin.android.voyager.lib.base.item.adapter;

import android.app.Activity;
import android.content.Context;

import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;
import cn.callalin.android.voyager.lib.base.item.holder.ItemView;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

/**
 * Base for list item presenters. The holder is kept as ui, and its context is read once here,
 * so the holder's view must already be inflated.
 */
public abstract class BaseItemPresenter<V extends ItemView, VM extends VygBaseItemViewModel> extends BasePresenter2<V, VM> {
    protected V ui;
    protected VM model;
    protected Context context;

    public BaseItemPresenter(V view) {
        super(view);
        this.ui = view;
        this.context = this.ui.getView().getContext();
    }

    /**
     * The position is ignored. The model is stored before bindModel runs, so getType works once
     * bind has been called.
     */
    public void bind(VM model, int position) {
        this.model = model;
        bindModel(this.model);
    }

    /**
     * Throws NullPointerException before the first bind, because model is set only in bind.
     */
    public VygBaseItemViewModel.Type getType() {
        return model.type;
    }

    @Override
    public void bindModel(VM model) {

    }

    /**
     * Looks the activity up from the item view instead of using the cached context.
     */
    protected Activity getActivity() {
        return ActivityUtils.findActivity(ui.getView());
    }
}
