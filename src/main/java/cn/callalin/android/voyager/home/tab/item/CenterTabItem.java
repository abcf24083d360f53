/*
 * View holder for the centre tab. It keeps the bound model and also a recording model copied from
 * it, which differs only in icon and label. showRecording and showNormal switch between the two
 * through updateViews. updateViews redraws icon, dot and label and re-attaches the click listener,
 * so a click reports whichever model is currently shown. bind must run before either switch,
 * because both models and the listener are set there.
 */
package cn.callalin.android.voyager.home.tab.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.voyager.R;
import cn.callalin.android.voyager.home.tab.BottomTabModel;
import cn.callalin.android.voyager.home.tab.BottomTabView;
import cn.callalin.android.voyager.home.tab.TabClickListener;
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;

public class CenterTabItem extends BaseViewHolder
        implements BottomTabView.SelectableTab {

    private ImageView iconView;
    private TextView labelView;
    private View dotView;

    private BottomTabModel recordModel;
    private BottomTabModel data;
    private TabClickListener listener;
    private int position;

    public CenterTabItem(ViewGroup parent) {
        super(parent);
        iconView = (ImageView) findView(R.id.iv_tab_icon);
        labelView = (TextView) findView(R.id.tv_tab_name);
        dotView = findView(R.id.iv_tab_dot);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__home_bottom_tab_center_item;
    }

    public void bind(final BottomTabModel data, int position, TabClickListener listener) {
        this.data = data;
        this.position = position;
        this.listener = listener;

        updateViews(data);

        // Rebuilt on every bind, copying id, red dot and exclusive flag so the recording look
        // keeps them.
        recordModel = new BottomTabModel();
        recordModel.id = data.id;
        recordModel.iconRes = R.drawable.vyg__home_icon_map_record;
        recordModel.tabName = "录制中";
        recordModel.showRedDot = data.showRedDot;
        recordModel.isMonopolism = data.isMonopolism;
    }

    public void showRecording() {
        updateViews(recordModel);
    }

    public void showNormal() {
        updateViews(data);
    }

    private void updateViews(final BottomTabModel model) {
        // An iconRes of 0 or less leaves the previously shown image in place.
        if (model.iconRes > 0) {
            iconView.setImageResource(model.iconRes);
        }
        if (model.showRedDot) {
            dotView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space, so the label does not shift when
            // the dot toggles.
            dotView.setVisibility(View.INVISIBLE);
        }
        labelView.setText(model.tabName);

        // Replaced on each update and capturing model, so while recording a click passes the
        // recording model on to BottomTabView.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(itemView, model, position);
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        iconView.setSelected(selected);
        labelView.setSelected(selected);
        // Bold text follows the highlight, alongside the selected state used by the icon and label
        // views.
        labelView.getPaint().setFakeBoldText(selected);
    }

    @Override
    public boolean isSelected() {
        // Counts as selected if either view carries the selected state.
        return iconView.isSelected() || labelView.isSelected();
    }
}
