/*
 * A FrameLayout that inflates a layout holding a BottomTabContainer and fills it with one item
 * view per tab model. Index 0 becomes a CrossBottomTabItem, index 2 a full-height CenterTabItem,
 * and every other index a NormalTabItem; index 4 is also kept for its badge. Each item's click
 * goes through a listener built here. That listener decides whether to forward the click, maps the
 * position, and updates selection. While the view is attached, local broadcasts switch the centre
 * item between its recording and normal looks, and EventBus MessageState events update the badge
 * on the item at index 4.
 */
package cn.callalin.android.voyager.home.tab;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.callalin.android.voyager.R;
import cn.callalin.android.voyager.home.tab.item.CenterTabItem;
import cn.callalin.android.voyager.home.tab.item.CrossBottomTabItem;
import cn.callalin.android.voyager.home.tab.item.NormalTabItem;
import cn.callalin.android.voyager.lib.business.msg.MessageState;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class BottomTabView extends FrameLayout {

    private List<BottomTabModel> tabs;
    private BottomTabContainer container;

    /**
     * Container child index of the selected tab, counting the centre tab; -1 until something is
     * selected.
     */
    private int selectedIndex;
    private BottomTabListener listener;
    /**
     * Set in populateTabs. The record receiver uses centerItem and the message handler uses
     * lastItem, so they rely on setTabs having supplied at least three and five tabs respectively.
     */
    private CrossBottomTabItem firstItem;
    private CenterTabItem centerItem;
    private NormalTabItem lastItem;

    public BottomTabView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BottomTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout's views directly under this FrameLayout;
        // the container id must refer to a BottomTabContainer for the cast to hold.
        LayoutInflater.from(getContext()).inflate(R.layout.vyg__home_bottom_tab, this);
        container = (BottomTabContainer) findViewById(R.id.layout_tab_container);
        selectedIndex = -1;
    }

    /**
     * Replaces both tabs and listener, then rebuilds every child; tabs must be non-null because
     * populateTabs reads its size.
     */
    public void setTabs(List<BottomTabModel> tabs, BottomTabListener listener) {
        this.tabs = tabs;
        this.listener = listener;

        populateTabs();
    }

    private void populateTabs() {
        // Clears earlier children so a repeated setTabs does not append a second set of tabs.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (i == 0) {
                firstItem = new CrossBottomTabItem(container);
                int height = DisplayUtils.dimenToPx(R.dimen.vyg__home_bottom_tab_height);
                // Zero width with weight 1 gives every tab an equal share of the row; the fixed
                // height and bottom gravity keep it aligned to the container's bottom.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1f);
                lp.gravity = Gravity.BOTTOM;
                container.addView(firstItem.getView(), lp);
                firstItem.bind(tabs.get(i), i, createClickListener(listener));
                // The holder is stored on its view so setUISelected and updateSelectedIndex can
                // read it back as a SelectableTab.
                firstItem.getView().setTag(R.id.vyg__view_holder_id, firstItem);
            } else if (i == 2) {
                centerItem = new CenterTabItem(container);
                // MATCH_PARENT lets the centre tab grow to the full container height, while the
                // other tabs keep the fixed tab height.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                lp.gravity = Gravity.BOTTOM;
                container.addView(centerItem.getView(), lp);
                centerItem.bind(tabs.get(i), i, createClickListener(listener));
                centerItem.getView().setTag(R.id.vyg__view_holder_id, centerItem);
            } else if (i == 4) {
                lastItem = new NormalTabItem(container);
                int height = DisplayUtils.dimenToPx(R.dimen.vyg__home_bottom_tab_height);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1f);
                lp.gravity = Gravity.BOTTOM;
                container.addView(lastItem.getView(), lp);
                lastItem.bind(tabs.get(i), i, createClickListener(listener));
                lastItem.getView().setTag(R.id.vyg__view_holder_id, lastItem);
            } else {
                NormalTabItem itemView = new NormalTabItem(container);
                int height = DisplayUtils.dimenToPx(R.dimen.vyg__home_bottom_tab_height);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1f);
                lp.gravity = Gravity.BOTTOM;
                container.addView(itemView.getView(), lp);
                itemView.bind(tabs.get(i), i, createClickListener(listener));
                itemView.getView().setTag(R.id.vyg__view_holder_id, itemView);
            }
        }
    }

    /**
     * Each tab gets its own instance, but all of them share the same BottomTabListener and this
     * view's selectedIndex.
     */
    private TabClickListener createClickListener(final BottomTabListener listener) {
        return new TabClickListener() {
            @Override
            public void onItemClick(View v, BottomTabModel data, int position) {
                // A click on a different tab, or any click with no listener, always proceeds;
                // shouldIntercept is consulted only when the already-selected tab is clicked
                // again. For example, with selectedIndex 1, a second click on tab 1 is dropped if
                // shouldIntercept returns true.
                if (position != selectedIndex || listener == null || !listener.shouldIntercept(v, data, position)) {
                    if (listener != null) {
                        // The centre tab reports onTabClick and leaves the highlight alone.
                        if (position == 2) {
                            listener.onTabClick(v, data);
                        } else if (position < 2) {
                            listener.onTabSelected(v, data, position);
                            setUISelected(position);
                        } else {
                            // Tabs after the centre report position - 1, so the listener sees
                            // indexes that skip the centre: 3 becomes 2 and 4 becomes 3.
                            listener.onTabSelected(v, data, position - 1);
                            setUISelected(position);
                        }
                    }
                    // selectedIndex first takes the clicked position, then updateSelectedIndex
                    // resets it to whichever view is actually highlighted. After a click on the
                    // centre or on an exclusive tab it therefore falls back to the previous
                    // highlighted tab, and it stays at position only if no view is highlighted.
                    selectedIndex = position;
                    updateSelectedIndex();
                }
            }
        };
    }

    /**
     * index is a container child position. An exclusive tab changes nothing, neither the highlight
     * nor selectedIndex. Any other tab becomes the only highlighted child. tabs.get(index) throws
     * for an index outside the list.
     */
    public void setUISelected(int index) {
        int count = container.getChildCount();
        if (count > 0 && !tabs.get(index).isMonopolism) {
            for (int i = 0; i < count; i++) {
                SelectableTab tabView = (SelectableTab) container.getChildAt(i).getTag(R.id.vyg__view_holder_id);
                if (tabView != null) {
                    tabView.setSelected(i == index);
                }
            }
            selectedIndex = index;
        }
    }

    /**
     * Sets selectedIndex to the first child whose holder reports selected; if none does, the value
     * is left unchanged.
     */
    public void updateSelectedIndex() {
        int count = container.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                SelectableTab tabView = (SelectableTab) container.getChildAt(i).getTag(R.id.vyg__view_holder_id);
                if (tabView != null) {
                    if (tabView.isSelected()) {
                        selectedIndex = i;
                        return;
                    }
                }
            }
        }
    }


    /**
     * Receives only local broadcasts, registered in onAttachedToWindow, and swaps the centre item
     * between its recording and normal models.
     */
    private BroadcastReceiver recordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_START_RECORD".equals(action)) {
                centerItem.showRecording();
            } else if ("ACTION_STOP_RECORD".equals(action)) {
                centerItem.showNormal();
            }
        }
    };

    /**
     * EventBus calls this on the main thread for each posted MessageState while this view is
     * registered.
     */
    public void onEventMainThread(MessageState messageState) {
        lastItem.setBadge(messageState.getEnabled(), messageState.getCount());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here and unregistration in onDetachedFromWindow are paired, so events
        // arrive only while the view is attached.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_START_RECORD");
        intentFilter.addAction("ACTION_STOP_RECORD");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(recordReceiver, intentFilter);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(recordReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The only contract the selection logic uses: whatever holder is stored in a child's tag must
     * be able to set and report its highlight.
     */
    public interface SelectableTab {

        void setSelected(boolean selected);

        boolean isSelected();
    }
}
