/*
 * Lifecycle contract for a page hosted by PageView. It receives onCreate with its navigator and
 * view, then createContentView, and later resume, pause, destroy, and a state save and restore.
 */
package cn.callalin.android.core.ui.page;

import android.content.Context;
import android.view.View;

/**
 * 页面
 */
public interface Page {

    void onCreate(Context context, PageNavigator tabContainer, PageView pageView);

    View createContentView(PageArgument pageArgument);

    void doResume(PageArgument pageArgument);

    void doPause();

    void doDestroy();

    PageState doSaveInstanceState();

    void doRestoreInstanceState(PageState pageState);

}
