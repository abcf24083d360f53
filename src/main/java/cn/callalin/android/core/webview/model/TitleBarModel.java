/*
 * Holds the display state for a web page title bar: the title and URL text, plus flags for the
 * right button, progress bar, URL editing and back button. Callers set the fields and read them
 * back through the getters.
 */
package cn.callalin.android.core.webview.model;

import android.support.annotation.RestrictTo;

import cn.callalin.android.ui.framework.mvp.BaseModel;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TitleBarModel implements BaseModel {
    private String title;
    private String url;
    private boolean hideRightButton;
    private boolean showProgressBar;
    private boolean urlEditable;
    private boolean showBackButton;

    public TitleBarModel() {
    }

    /**
     * Only the progress-bar flag is set here; the other flags stay false, and title and url stay
     * null.
     */
    public TitleBarModel(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unlike the other setters, this one returns the model so a title can be set inline, e.g. new
     * TitleBarModel(true).setTitle("Home").
     */
    public TitleBarModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHideRightButton() {
        return hideRightButton;
    }

    public void setHideRightButton(boolean hideRightButton) {
        this.hideRightButton = hideRightButton;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    public boolean isUrlEditable() {
        return urlEditable;
    }

    public void setUrlEditable(boolean urlEditable) {
        this.urlEditable = urlEditable;
    }

    public boolean isShowBackButton() {
        return showBackButton;
    }

    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }
}
