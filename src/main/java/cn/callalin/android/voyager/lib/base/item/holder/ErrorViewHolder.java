/*
 * Holder that inflates the same error layout as ErrorPageViewHolder and exposes its error
 * container; NetErrorItemPresenter is typed to this class.
 */
package cn.callalin.android.voyager.lib.base.item.holder;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.framework.widget.ErrorViewContainer;

/**
 * 错误页面的ItemView
 */
public class ErrorViewHolder extends BaseViewHolder {
    public ErrorViewContainer errorView;

    public ErrorViewHolder(ViewGroup parent) {
        super(parent);
        // Runs after super has inflated itemView, so the lookup finds the container inside this
        // item's own layout.
        errorView = findView(R.id.base_layout_error_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__base_view_error;
    }
}
