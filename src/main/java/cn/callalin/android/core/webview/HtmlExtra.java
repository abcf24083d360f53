package cn.callalin.android.core.webview;

import java.io.Serializable;
import java.util.Map;

/** How a web page is shown: its URL, title bar, menu, orientation and loading options. */
public class HtmlExtra implements Serializable {

    private String originUrl;
    private String title;
    private String orientation;
    private boolean showTitleBar = true;
    private boolean showOptionButton = true;
    private boolean showBackButton = true;
    private boolean showCloseButton = true;
    private boolean showProgressBar = true;
    private boolean openAsync = true;
    private boolean loadUrlWithPost;
    private byte[] postData;
    private Map<String, String> headers;
    private MenuOptions menuOptions = new MenuOptions();
    private ParamsMode paramsMode = ParamsMode.WHITE_LIST;
    private String statisticsId;
    private String statisticsName;
    private String i;
    private String r;
    private boolean shareCurrentPage;
    private boolean sslTrustAll;
    private boolean supportLongPressed = true;
    private boolean urlEditable;

    public String getOriginUrl() {
        return originUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getOrientation() {
        return orientation;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public boolean isShowOptionButton() {
        return showOptionButton;
    }

    public boolean isShowBackButton() {
        return showBackButton;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public boolean isOpenAsync() {
        return openAsync;
    }

    public boolean isLoadUrlWithPost() {
        return loadUrlWithPost;
    }

    public byte[] getPostData() {
        return postData;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public MenuOptions getMenuOptions() {
        return menuOptions;
    }

    public void updateMenuOptions(MenuOptions menuOptions) {
        this.menuOptions = menuOptions != null ? menuOptions : new MenuOptions();
    }

    public ParamsMode getParamsMode() {
        return paramsMode;
    }

    public String getStatisticsId() {
        return statisticsId;
    }

    public String getStatisticsName() {
        return statisticsName;
    }

    /** The id of the item the page was opened for, sent with the URL-switch tracking. */
    public String getI() {
        return i;
    }

    /** The referrer the page was opened from, sent with the URL-switch tracking. */
    public String getR() {
        return r;
    }

    public boolean isShareCurrentPage() {
        return shareCurrentPage;
    }

    public boolean isSslTrustAll() {
        return sslTrustAll;
    }

    public boolean isSupportLongPressed() {
        return supportLongPressed;
    }

    public boolean isUrlEditable() {
        return urlEditable;
    }

    public static class Builder {
        private final HtmlExtra extra = new HtmlExtra();

        public Builder setOriginUrl(String url) {
            extra.originUrl = url;
            return this;
        }

        public Builder setUrl(String url) {
            return setOriginUrl(url);
        }

        public Builder url(String url) {
            return setOriginUrl(url);
        }

        public Builder title(String title) {
            extra.title = title;
            return this;
        }

        public Builder orientation(String orientation) {
            extra.orientation = orientation;
            return this;
        }

        public Builder setShowTitleBar(boolean show) {
            extra.showTitleBar = show;
            return this;
        }

        public Builder titleBar(boolean show) {
            return setShowTitleBar(show);
        }

        public Builder setShowOptionButton(boolean show) {
            extra.showOptionButton = show;
            return this;
        }

        public Builder hideMenu(boolean hide) {
            return setShowOptionButton(!hide);
        }

        public Builder setShowBackButton(boolean show) {
            extra.showBackButton = show;
            return this;
        }

        public Builder menuOptions(MenuOptions menuOptions) {
            extra.updateMenuOptions(menuOptions);
            return this;
        }

        public Builder async(boolean async) {
            extra.openAsync = async;
            return this;
        }

        public Builder httpHeaders(Map<String, String> headers) {
            extra.headers = headers;
            return this;
        }

        public HtmlExtra build() {
            return extra;
        }
    }
}
