/*
 * Holder for the error page item: it inflates the shared error layout and looks up its error
 * container, kept as its own type so NoDataItemPresenter can be typed to it.
 */
package cn.callalin.android.voyager.lib.base.item.holder;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.framework.widget.ErrorViewContainer;

/**
 * 错误页面的ItemView
 * 为了和网络错误的区分开来
 */
public class ErrorPageViewHolder extends BaseViewHolder {
    public ErrorViewContainer errorView;

    public ErrorPageViewHolder(ViewGroup parent) {
        super(parent);
        errorView = findView(R.id.base_layout_error_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__base_view_error;
    }
}
