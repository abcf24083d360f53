/*
 * View holder for an ordinary tab, showing an icon, an optional label and a text badge. bind
 * applies the model and attaches a click listener that reports the bound model and position to the
 * TabClickListener. The icon is 24dp when a label shows and 46dp when the label is hidden, so an
 * icon-only tab fills the space. setBadge is driven separately by message counts, and bind's
 * red-dot flag and setBadge both control the same badge view, whichever runs last.
 */
package cn.callalin.android.voyager.home.tab.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.utils.DimensionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.R;
import cn.callalin.android.voyager.home.tab.BottomTabModel;
import cn.callalin.android.voyager.home.tab.BottomTabView;
import cn.callalin.android.voyager.home.tab.TabClickListener;
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;

public class NormalTabItem extends BaseViewHolder
        implements BottomTabView.SelectableTab {

    private ImageView iconView;
    private TextView labelView;
    private TextView badgeView;

    private BottomTabModel data;
    private TabClickListener listener;
    private int position;

    public NormalTabItem(ViewGroup parent) {
        super(parent);
        iconView = (ImageView) findView(R.id.iv_tab_icon);
        labelView = (TextView) findView(R.id.tv_tab_name);
        badgeView = (TextView) findView(R.id.iv_tab_dot);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__home_bottom_tab_item;
    }

    /**
     * When show is false the badge is hidden but keeps its space. Otherwise a positive count is
     * shown and capped: 5 shows "5", 99 shows "99", and 100 shows "99+". A count of 0 or less
     * leaves a visible badge with empty text.
     */
    public void setBadge(boolean show, int count) {
        if (show) {
            badgeView.setVisibility(View.VISIBLE);
            if (count > 0) {
                if (count <= 99) {
                    badgeView.setText(count + "");
                } else {
                    badgeView.setText("99+");
                }
            } else {
                badgeView.setText("");
            }
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    public void bind(final BottomTabModel data, final int position, final TabClickListener listener) {
        this.data = data;
        this.position = position;
        this.listener = listener;

        if (data.iconRes > 0) {
            iconView.setImageResource(data.iconRes);
        }

        // Only visibility is set here; any text left by an earlier setBadge stays in the view.
        if (data.showRedDot) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }

        // The label shows only when the name is non-empty and the tab is not exclusive; an
        // exclusive tab with a name still gets no label and the 46dp icon.
        if (!StringUtils.isEmpty(data.tabName) && !data.isMonopolism) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(data.tabName);
            // Width and height are written into the icon's existing layout params, converting dp
            // to pixels.
            int iconSize = DimensionUtils.dipToPixel(24);
            iconView.getLayoutParams().width = iconSize;
            iconView.getLayoutParams().height = iconSize;
        } else {
            labelView.setVisibility(View.GONE);
            int iconSize = DimensionUtils.dipToPixel(46);
            iconView.getLayoutParams().width = iconSize;
            iconView.getLayoutParams().height = iconSize;
        }

        // The listener, model and position are captured as they are at bind time, so a later bind
        // installs a fresh listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(itemView, data, position);
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        iconView.setSelected(selected);
        labelView.setSelected(selected);
        labelView.getPaint().setFakeBoldText(selected);
    }

    @Override
    public boolean isSelected() {
        // Counts as selected if either view carries the selected state.
        return iconView.isSelected() || labelView.isSelected();
    }
}
