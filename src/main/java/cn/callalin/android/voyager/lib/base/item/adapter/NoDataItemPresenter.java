/*
 * Presents the "no data" item: each bind makes the error container visible with a no-data text,
 * the shared no-data icon and the click handler passed to the constructor.
 */
package cn.callalin.android.voyager.lib.base.item.adapter;

import android.view.View;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.holder.ErrorPageViewHolder;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.framework.widget.ErrorViewContainer;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

/**
 * 没有数据的状态
 */
public class NoDataItemPresenter extends BaseItemPresenter<ErrorPageViewHolder, VygBaseItemViewModel> {
    private View.OnClickListener clickListener;

    public NoDataItemPresenter(ErrorPageViewHolder errorViewHolder, View.OnClickListener clickListener) {
        super(errorViewHolder);
        this.clickListener = clickListener;
    }

    @Override
    public void bindModel(VygBaseItemViewModel baseItemViewModel) {
        ui.errorView.setVisibility(View.VISIBLE);
        // Pads 80dp both above and below, so the tip keeps equal space on each side; the network
        // error item pads only the top.
        ui.errorView.setPadding(0, DisplayUtils.dpToPx(80.0F), 0, DisplayUtils.dpToPx(80.0F));
        ui.errorView.setErrorType(ErrorViewContainer.ErrorType.NO_DATA);
        // The text is read through CallalinConfig's global context rather than the holder's, the
        // same as in the network error item.
        ui.errorView.showIconTipClick(CallalinConfig.getContext().getResources().getString(R.string.vyg__no_data),
                R.drawable.vyg__base_no_data, clickListener);
    }
}
