/*
 * Wraps one Page. The constructor makes the page from the history entry's class, inflates the page
 * skeleton (status bar, the bogus title bar and background, a loading WebView, and a top layout
 * that gets a NavigationBar) and calls the page's onCreate. It then builds the page content into
 * the page layout. The package-private lifecycle methods log each call and forward it to the page,
 * and a null state on restore is skipped.
 */
package cn.callalin.android.core.ui.page;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.callalin.android.framework.core.R;

import java.io.Serializable;

/**
 * Page的容器，负责Page的生命周期管理
 */
public class PageView extends LinearLayout implements Serializable {

    private View statusBar;
    private FrameLayout bogusTitleBar;
    private View bogusBackground;
    private WebView loadingView;
    private NavigationBar navigationBar;
    private LinearLayout topLayout;
    private FrameLayout pageLayout;
    private Page page;
    private View pageContentView;


    public PageView(Context context, PageNavigator navigator, PageHistory pageHistory) {
        super(context);
        // The page is created before any view work, so a bad page class fails before inflating.
        page = createPage(pageHistory);
        View pageRoot = View.inflate(context, R.layout.core__page, null);
        statusBar = pageRoot.findViewById(R.id.status_bar);
        bogusTitleBar = (FrameLayout) pageRoot.findViewById(R.id.bogus_title_bar);
        bogusBackground = pageRoot.findViewById(R.id.bogus_background);
        loadingView = (WebView) pageRoot.findViewById(R.id.loading_view);
        navigationBar = new NavigationBar(context);
        topLayout = (LinearLayout) pageRoot.findViewById(R.id.top_layout);
        // The navigation bar spans the full width and takes its own height.
        topLayout.addView(navigationBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        pageLayout = (FrameLayout) pageRoot.findViewById(R.id.page_layout);
        // Every skeleton view is assigned before onCreate, so the page can reach them through the
        // getters while it sets itself up.
        page.onCreate(context, navigator, this);
        // The navigator is disabled right after onCreate and before the content is built.
        navigator.setEnabled(false);
        // The content is built from the argument stored in the history entry.
        pageContentView = page.createContentView(pageHistory.getPageArgument());
        pageLayout.addView(pageContentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(pageRoot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private Page createPage(PageHistory pageHistory) {
        Class clazz = pageHistory.getPageClass();
        try {
            // Needs an accessible no-argument constructor. Any failure here, including a class
            // that is not a Page (the cast is inside the try), becomes a RuntimeException naming
            // the class.
            return (Page) clazz.newInstance();
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException("无法初始化Page对象，class=" + clazz);
        }
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    public FrameLayout getBogusTitleBar() {
        return bogusTitleBar;
    }

    public View getBogusBackground() {
        return bogusBackground;
    }

    public View getStatusBar() {
        return statusBar;
    }

    public WebView getLoadingView() {
        return loadingView;
    }

    public LinearLayout getTopLayout() {
        return topLayout;
    }

    void doPause() {
        doLog("doPause");
        page.doPause();
    }

    void doResume(PageArgument pageArgument) {
        doLog("doResume");
        page.doResume(pageArgument);
    }

    void doDestroy() {
        doLog("doDestroy");
        // The reference to the content view is dropped before the page's own destroy runs.
        pageContentView = null;
        page.doDestroy();
    }

    PageState doSaveInstanceState() {
        doLog("doSaveInstanceState");
        return page.doSaveInstanceState();
    }

    void doRestoreInstanceState(PageState pageSate) {
        doLog("doRestoreInstanceState");
        // Pages with no saved state are never given a restore call.
        if (pageSate != null) {
            page.doRestoreInstanceState(pageSate);
        }
    }

    Page getPage() {
        return page;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    private void doLog(String method) {
        // Logs at info level under the tag "appcore".
        Log.i("appcore", method);
    }

}
