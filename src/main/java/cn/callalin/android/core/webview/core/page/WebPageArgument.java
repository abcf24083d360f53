package cn.callalin.android.core.webview.core.page;

import cn.callalin.android.core.ui.page.PageArgument;

/** What a web page of a mini app is opened with: its URL and the look its page asked for. */
public class WebPageArgument extends PageArgument {

    private String url;
    private boolean showTitleBar = true;
    private boolean transition = true;
    private boolean fullScreen;
    private int baseWidth = 720;
    private String background;
    private String pageNme;
    private TitleBar titleBar;
    private StatusBar statusBar;
    private boolean hasConfig;

    /** The argument of a first page: the URL and the default look. */
    public static WebPageArgument defaultConfig(String url) {
        WebPageArgument argument = new WebPageArgument();
        argument.setUrl(url);
        return argument;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    public boolean isTransition() {
        return transition;
    }

    public void setTransition(boolean transition) {
        this.transition = transition;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public void setBaseWidth(int baseWidth) {
        this.baseWidth = baseWidth;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getPageNme() {
        return pageNme;
    }

    public void setPageNme(String pageNme) {
        this.pageNme = pageNme;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void setTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public void setStatusBar(StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    public boolean isHasConfig() {
        return hasConfig;
    }

    public void setHasConfig(boolean hasConfig) {
        this.hasConfig = hasConfig;
    }
}
