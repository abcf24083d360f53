/*
 * Lists the routes loaded by RouteSyncManager as one list without paging and reports their count
 * to an optional UserCenterFragment. It is registered with EventBus between initView and
 * onDestroy, and it reloads the first page on route, point, task progress and login events. A
 * reload requested while a load is in progress is held as one pending reload, which onPageLoaded
 * runs after the current page arrives. This way a burst of events causes at most one extra load.
 */
package cn.callalin.android.voyager.lib.business.ucenter.route;

import android.view.View;

import cn.callalin.android.voyager.lib.base.fetch.page.PageModel;
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment;
import cn.callalin.android.voyager.lib.business.sync.route.RouteSyncManager;
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment;
import cn.callalin.android.voyager.lib.business.ucenter.guest.GuestRouteListFragment;
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel;
import cn.callalin.android.voyager.lib.framework.event.LoginEvent;
import cn.callalin.android.voyager.lib.framework.event.PointIndexEvent;
import cn.callalin.android.voyager.lib.framework.event.PointRemovedEvent;
import cn.callalin.android.voyager.lib.framework.event.RouteAddedEvent;
import cn.callalin.android.voyager.lib.framework.event.RouteCancelEvent;
import cn.callalin.android.voyager.lib.framework.event.RouteEndEvent;
import cn.callalin.android.voyager.lib.framework.event.RouteEvent2;
import cn.callalin.android.voyager.lib.framework.event.RouteRemovedEvent;
import cn.callalin.android.voyager.lib.framework.event.RouteSelectedEvent;
import cn.callalin.android.voyager.lib.framework.event.RouteUpdatedEvent;
import cn.callalin.android.voyager.lib.framework.event.TaskProgressEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 用户中心 -> 路线列表
 */
public class RouteListFragment extends GuestRouteListFragment {

    /**
     * Optional count receiver; when it is null, route counts go unreported.
     */
    private UserCenterFragment countListener;

    public void setCountListener(UserCenterFragment countListener) {
        this.countListener = countListener;
    }

    @Override
    public void initView(View view) {
        // Registration follows the base setup, so no event reload runs before the view is
        // initialized.
        super.initView(view);
        // register event bus
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // All routes come in one request, so loading beyond the first page is turned off.
        return false;
    }

    /**
     * Returning false means reloads do not ask to scroll the list to the top.
     */
    @Override
    protected boolean shouldScrollToTopOnRefresh() {
        return false;
    }

    @Override
    protected List<MyRouteItemViewModel> requestData(PageModel pageModel) {
        // Ignores pageModel and fetches the full route list each time; a null result is passed
        // back unchanged.
        final List<MyRouteItemViewModel> routes = RouteSyncManager.getInstance().loadRoutes();
        // The count is reported through runIfAlive, with a second lifecycle check inside. A null
        // list counts as 0, and for example eight routes give setRouteCount(8).
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyedOrDetached()) {
                    int count = routes == null ? 0 : routes.size();
                    if (countListener != null) {
                        countListener.setRouteCount(count);
                    }
                }
            }
        });

        return routes;
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops a destroyed fragment from receiving reload events.
        super.onDestroy();
        // unregister event bus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getStatName() {
        return "路线列表页";
    }

    public void onEventMainThread(RouteEvent2 event) {
        // Every event handler only requests an unforced reload, and each one goes through the
        // deferring loadFirstPage override.
        loadFirstPage(false);
    }

    public void onEventMainThread(RouteSelectedEvent event) {
        loadFirstPage(false);
    }

    public void onEventMainThread(RouteCancelEvent event) {
        loadFirstPage(false);
    }

    public void onEventMainThread(RouteAddedEvent event) {
        loadFirstPage(false);
    }

    public void onEventMainThread(RouteRemovedEvent event) {
        loadFirstPage(false);
    }

    public void onEventMainThread(RouteUpdatedEvent event) {
        loadFirstPage(false);
    }

    public void onEventMainThread(RouteEndEvent event) {
        loadFirstPage(false);
    }

    public void onEventMainThread(TaskProgressEvent event) {
        loadFirstPage(false);
    }

    // while a page is loading, the reload is deferred until the page has loaded
    @Override
    protected void loadFirstPage(boolean forceRefresh) {
        // The real load starts only when the inherited loadingState shows nothing is loading.
        if (loadingState == VygPaginationFragment.LoadingState.NONE) {
            super.loadFirstPage(forceRefresh);
        } else {
            // A new runnable replaces any earlier pending one, so three events during one load
            // still give a single follow-up reload. The queued call passes false whatever
            // forceRefresh was.
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    loadFirstPage(false);
                }
            };
        }
    }

    public void onEventMainThread(PointIndexEvent event) {
        loadFirstPage(false);
    }

    public void onEventMainThread(LoginEvent event) {
        loadFirstPage(false);
    }

    public void onEventMainThread(PointRemovedEvent event) {
        loadFirstPage(false);
    }

    /**
     * Holds at most one deferred reload, and is null when none is waiting.
     */
    private Runnable pendingRunnable;

    @Override
    protected void onPageLoaded(List<MyRouteItemViewModel> modelList, PageModel pageModel) {
        // The base class handles the page first, and only then is the deferred reload started.
        super.onPageLoaded(modelList, pageModel);

        // When a reload was requested during this load, it runs now and the slot is emptied.
        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }
    }

}
