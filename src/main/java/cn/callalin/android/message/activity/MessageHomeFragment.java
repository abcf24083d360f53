/*
 * Message center home page. A web view driven through WebBridge shows the tabbed message list, and
 * native views around it provide back, mark-all-read and an optional drop-down menu. onViewCreated
 * builds the bridge, selects the starting tab and starts a sync. After that the bridge calls back
 * on tab changes, which toggle the native buttons, and on item clicks, which report statistics
 * read from the stored message. Menu entries come from the configured chat-tab menu provider and
 * open their URL through the router, and bridge listeners are unregistered in onDestroy.
 */
package cn.callalin.android.message.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callalin.android.core.config.BaseFragment;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.webview.core.CallalinWebView;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.message.MessageConfig;
import cn.callalin.android.message.api.MercurySyncManager;
import cn.callalin.android.message.statistics.MessageStatistics;
import cn.callalin.android.message.menu.MenuItem;
import cn.callalin.android.message.web.bridge.WebBridge;
import cn.callalin.android.message.web.db.MessageDb;
import cn.callalin.android.message.web.db.entity.MercuryMessageEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageHomeFragment extends BaseFragment {

    /**
     * Created in initViews; onDestroy checks for null because the view may never have been
     * created.
     */
    private WebBridge webController;
    private View addView;
    /**
     * Kept in a field so menu item clicks and the dismiss and touch listeners can close it.
     */
    private PopupWindow rightMenu;
    /**
     * Created lazily once and reused for every showing of the menu.
     */
    private ColorDrawable transparentBackground;
    private View makeAllReadView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message__group_list_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webController != null) {
            webController.unregisterListeners();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no arguments the starting tab is 1; arguments that lack the key give getInt's
        // default of 0.
        int defaultTabType = ((getArguments() == null) ? 1 : getArguments().getInt(
                "__group_type__"));
        initViews(view, defaultTabType);
        requestMessages();
    }

    private void initViews(View view, int defaultTabType) {
        CallalinWebView callalinWebView = (CallalinWebView) view.findViewById(R.id.webView);
        webController = new WebBridge(callalinWebView);
        // On tab 2, mark-all-read is hidden and the add button is shown only when a menu is
        // configured. Every other tab shows mark-all-read and hides the add button.
        webController.registerHandlers(new WebBridge.TabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                addView.setVisibility((tabId == 2 && !hasMenuItems()) ? View.VISIBLE : View.INVISIBLE);
                makeAllReadView.setVisibility(tabId == 2 ? View.INVISIBLE : View.VISIBLE);
            }
        }, new WebBridge.ItemClickListener() {
            @Override
            public void onItemClick(String messageId) {
                reportCountKeys(messageId);
            }
        });
        webController.selectTab(defaultTabType);

        addView = view.findViewById(R.id.add_view);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRightMenu(addView);
            }
        });
        // With no configured menu the add button starts hidden; otherwise it keeps its layout
        // visibility until a tab callback changes it.
        if (hasMenuItems()) {
            addView.setVisibility(View.INVISIBLE);
        }
        makeAllReadView = view.findViewById(R.id.makeAllRead);
        makeAllReadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webController.clearAllRedDot();
            }
        });

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(getActivity());
            }
        });
    }

    @Override
    public String getStatName() {
        return "消息中心首页";
    }

    /**
     * Looks up the clicked message off the UI thread and reports the statistics keys stored in its
     * extra JSON. The countKeys array holds the event first and its arguments after it. For
     * example, ["e","a","b"] reports event e with {a, b}, and ["e"] alone reports e with null
     * arguments. A missing item, an empty extra or an empty array reports nothing, and JSON errors
     * are printed and ignored.
     */
    private void reportCountKeys(final String messageId) {
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    MercuryMessageEntity item = MessageDb.querySingleItem(messageId);
                    if (item != null) {
                        String extra = item.getExtra();
                        if (!StringUtils.isEmpty(extra)) {
                            JSONObject obj = new JSONObject(extra);
                            JSONArray statKeys = obj.optJSONArray("countKeys");
                            if (statKeys != null && statKeys.length() != 0) {
                                List<String> list = new ArrayList<>();
                                String event = statKeys.optString(0);
                                for (int i = 1; i < statKeys.length(); i++) {
                                    list.add(statKeys.getString(i));
                                }
                                MessageStatistics.report(event, CollectionUtils.isEmpty(list) ? null : list.toArray(new String[list.size()]));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns at once when no menu is configured. Otherwise it builds a fresh focusable popup on
     * every call, dims the activity window while the popup shows and logs the click for
     * statistics.
     */
    private void showRightMenu(final View anchor) {
        if (hasMenuItems()) {
            return;
        }
        final View popRootView = LayoutInflater.from(getActivity()).inflate(R.layout.message__popup_right_menu, null);
        rightMenu = new PopupWindow(popRootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        addMenuItems((ViewGroup) popRootView.findViewById(R.id.menu_container));

        rightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rightMenu.dismiss();
                // Every dismissal, whether from an outside tap, a menu item or back, restores full
                // window alpha.
                dimBackground(false);
            }
        });
        popRootView.setFocusable(true);
        popRootView.setFocusableInTouchMode(true);

        rightMenu.setFocusable(true);
        rightMenu.setOutsideTouchable(true);
        // ACTION_OUTSIDE touches close the menu and are consumed; every other touch goes on to the
        // popup content.
        rightMenu.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    rightMenu.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Dimming comes before showing, so the window is already at 0.75 alpha when the menu drops
        // below the anchor.
        dimBackground(true);

        rightMenu.showAsDropDown(anchor);

        MessageStatistics.logClick(CallalinConfig.getContext().getString(R.string.message__log_click_popwindow));

    }

    /**
     * Adds one row per configured item in provider order, marking only the final row as last.
     */
    private void addMenuItems(ViewGroup container) {
        if (hasMenuItems())
            return;
        List<MenuItem> items = MessageConfig.getConfig().getChatTabMessageMenuConfigProvider().getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            container.addView(createMenuItem(container, items.get(i), i == items.size() - 1));
        }

    }

    private View createMenuItem(ViewGroup parent, final MenuItem item, boolean last) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message__popup_item, parent, false);
        ImageView menuIcon = (ImageView) view.findViewById(R.id.menu_icon);
        int iconId = item.getIcon();
        menuIcon.setImageResource(iconId);
        TextView menuText = (TextView) view.findViewById(R.id.menu_text);
        final String title = item.getTitle();
        menuText.setText(title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed before navigating; rightMenu is null only if the popup was
                // never created.
                if (rightMenu != null)
                    rightMenu.dismiss();
                String url = item.getUrl();
                RouterFacade.openUrl(url);


            }
        });
        // The last flag hides the separator under the final row so no trailing line appears.
        view.findViewById(R.id.menu_item_divider).setVisibility(last ? View.GONE : View.VISIBLE);
        return view;
    }

    // true when no menu is configured (missing config, provider or items)
    private boolean hasMenuItems() {
        return MessageConfig.getConfig() == null
                || MessageConfig.getConfig().getChatTabMessageMenuConfigProvider() == null
                || CollectionUtils.isEmpty(MessageConfig.getConfig().getChatTabMessageMenuConfigProvider().getMenuItems());

    }

    /**
     * true lowers the window alpha to 0.75 and false restores 1. The method also sets the
     * transparent background on rightMenu, so the menu must already exist when it is called.
     */
    private void dimBackground(boolean start) {
        if (transparentBackground == null)
            transparentBackground = new ColorDrawable(getResources().getColor(R.color.message__transparent));
        rightMenu.setBackgroundDrawable(transparentBackground);
        WindowManager.LayoutParams p = getActivity().getWindow().getAttributes();
        p.alpha = (start ? 0.75f : 1f);
        getActivity().getWindow().setAttributes(p);
    }

    private void requestMessages() {
        // Starts a one-off sync on the shared manager; the fetched data reaches the configured
        // message handler rather than this fragment.
        MercurySyncManager.getInstance().sync();
    }

}
