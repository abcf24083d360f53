package cn.callalin.android.message.web.bridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.webview.core.CallalinWebView;
import cn.callalin.android.message.MessageConfig;
import cn.callalin.android.message.MessageNotifier;
import cn.callalin.android.message.web.db.MessageDb;
import cn.callalin.android.message.web.db.entity.MercuryMessageEntity;
import cn.callalin.android.message.web.util.MessageTypes;

import org.json.JSONObject;

import java.util.List;

/**
 * Shows the stored messages in the message centre's web view: one tab per message group, the
 * selected group's messages below, a dot on unread ones. The page calls back through the
 * "messageBridge" JavaScript object; the page is drawn again whenever the messages change.
 */
public class WebBridge {

    public interface TabSelectListener {
        void onTabSelected(int tabId);
    }

    public interface ItemClickListener {
        void onItemClick(String messageId);
    }

    private final CallalinWebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TabSelectListener tabSelectListener;
    private ItemClickListener itemClickListener;
    private volatile int currentTab = 1;

    private final MessageNotifier.Listener changeListener = new MessageNotifier.Listener() {
        @Override
        public void onMessagesChanged() {
            render(false);
        }
    };

    public WebBridge(CallalinWebView webView) {
        this.webView = webView;
    }

    public void registerHandlers(TabSelectListener tabSelectListener, ItemClickListener itemClickListener) {
        this.tabSelectListener = tabSelectListener;
        this.itemClickListener = itemClickListener;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "messageBridge");
        MessageNotifier.addListener(changeListener);
    }

    public void unregisterListeners() {
        MessageNotifier.removeListener(changeListener);
    }

    /**
     * Shows the group's messages; the tab listener hears of it once the page is drawn.
     */
    @JavascriptInterface
    public void selectTab(int tabId) {
        currentTab = tabId;
        render(true);
    }

    /**
     * A click on a message clears its dot and opens its actionUrl, if it has one.
     */
    @JavascriptInterface
    public void clickItem(final String messageId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(messageId);
                }
            }
        });
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                List<MercuryMessageEntity> items = MessageDb.clearRedDot(messageId);
                final String url = items == null ? null : field(items.get(0), "actionUrl");
                if (StringUtils.isNotEmpty(url)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            RouterFacade.openUrl(url);
                        }
                    });
                }
            }
        });
    }

    public void clearAllRedDot() {
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                MessageDb.clearAllRedDot();
            }
        });
    }

    private void render(final boolean tabChanged) {
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                final int tab = currentTab;
                final String html = buildPage(tab);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        if (tabChanged && tabSelectListener != null) {
                            tabSelectListener.onTabSelected(tab);
                        }
                    }
                });
            }
        });
    }

    String buildPage(int tab) {
        StringBuilder page = new StringBuilder("<html><body><div class=\"tabs\">");
        List<MercuryMessageEntity> items = MessageDb.getCurrentUserGroupMessageList(tab, 0, 100);
        for (int type : MessageTypes.getPrimaryTypes()) {
            if (MessageConfig.getConfig().getHideTabs().contains(type)) {
                continue;
            }
            int unread = MessageDb.getCurrentUserGroupTotalUnReadCount(type);
            page.append("<a href=\"javascript:messageBridge.selectTab(").append(type).append(")\"")
                    .append(type == tab ? " class=\"selected\">" : ">")
                    .append(type == 2 ? "私信" : "通知")
                    .append(unread > 0 ? " (" + unread + ")" : "").append("</a> ");
        }
        page.append("</div>");
        if (items != null) {
            for (MercuryMessageEntity item : items) {
                page.append("<div class=\"item\" onclick=\"messageBridge.clickItem('")
                        .append(TextUtils.htmlEncode(item.getItemId())).append("')\">")
                        .append(item.getUnreadCount() > 0 ? "<b>&#9679;</b> " : "")
                        .append(TextUtils.htmlEncode(field(item, "title"))).append("<br/>")
                        .append(TextUtils.htmlEncode(field(item, "content"))).append("</div>");
            }
        }
        return page.append("</body></html>").toString();
    }

    private static String field(MercuryMessageEntity item, String name) {
        try {
            return StringUtils.isEmpty(item.getExtra()) ? "" : new JSONObject(item.getExtra()).optString(name);
        } catch (Exception e) {
            LogUtils.debug("Mercury", e);
            return "";
        }
    }
}
