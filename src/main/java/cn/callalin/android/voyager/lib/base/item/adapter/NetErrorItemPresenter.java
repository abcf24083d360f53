/*
 * Fills a full-screen network error item: each bind makes the holder's error container visible
 * with an icon, a network error text and the click handler given at construction.
 */
package cn.callalin.android.voyager.lib.base.item.adapter;

import android.view.View;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.holder.ErrorViewHolder;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.framework.widget.ErrorViewContainer;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

/**
 * 网络状态异常，整屏Error状态
 */
public class NetErrorItemPresenter extends BaseItemPresenter<ErrorViewHolder, VygBaseItemViewModel> {
    /**
     * Set once in the constructor and reused on every bind, so all rebinds of this presenter share
     * one handler.
     */
    private View.OnClickListener clickListener;

    public NetErrorItemPresenter(ErrorViewHolder errorViewHolder, View.OnClickListener clickListener) {
        super(errorViewHolder);
        this.clickListener = clickListener;
    }

    @Override
    public void bindModel(VygBaseItemViewModel baseItemViewModel) {
        ui.errorView.setVisibility(View.VISIBLE);
        // Only the top is padded by 80dp, pushing the tip down from the top edge;
        // NoDataItemPresenter pads the bottom too.
        ui.errorView.setPadding(0, DisplayUtils.dpToPx(80.0F), 0, 0);
        ui.errorView.setErrorType(ErrorViewContainer.ErrorType.NO_DATA);
        // The text comes from the global CallalinConfig context, not from the holder's context.
        ui.errorView.showIconTipClick(CallalinConfig.getContext().getResources().getString(R.string.vyg__network_error),
                R.drawable.vyg__base_no_data, clickListener);
    }
}
