/*
 * Base for one map mode's UI. It holds the home views, the map controller and the listener that
 * subclasses use to switch modes. The lifecycle hooks do nothing here, so a subclass overrides
 * only those it needs. Visibility of the shared extra layout follows the enabled flag, and show
 * and hide come from ViewVisibility.
 */
package cn.callalin.android.voyager.lib.business.home.handler;

import android.view.View;

import cn.callalin.android.voyager.lib.business.home.HomePresenter;
import cn.callalin.android.voyager.lib.business.home.listener.MapHandleListener;
import cn.callalin.android.voyager.lib.business.map.controller.AMapController;
import cn.callalin.android.voyager.lib.business.map.listener.MapStateListener;

/**
 * Base for one map mode's UI. start builds it and stop tears it down, so the two calls
 * should come in pairs.
 */
public abstract class BaseStatusHandler extends MapStateListener implements ViewVisibility {
    /**
     * Subclasses add their own panels into views.extraLayout, which onEnabledChanged also toggles.
     */
    protected HomePresenter.HomeViews views;
    protected AMapController mapController;
    protected MapHandleListener listener;
    /**
     * Stays null when the three-argument constructor is used.
     */
    protected HandleOptions options;

    public BaseStatusHandler(HomePresenter.HomeViews views, AMapController mapController, MapHandleListener listener) {
        this.views = views;
        this.mapController = mapController;
        this.listener = listener;
    }

    public BaseStatusHandler(HomePresenter.HomeViews views, AMapController mapController, MapHandleListener listener, HandleOptions options) {
        this.views = views;
        this.mapController = mapController;
        this.listener = listener;
        this.options = options;
    }

    /**
     * 初始化对象
     * 用于初始化ui、控件回调等等操作
     */
    public void start() {

    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onResume() {

    }

    public void onPause() {

    }

    public void onBackground() {

    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // The mapping is inverted: enabled true gives GONE and false gives VISIBLE.
        views.extraLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * 销毁对象
     * 用于处理ui、控件回调取消注册事件等等移除的操作
     */
    public void stop() {

    }
}
