/*
 * Shows the points loaded by PointSyncManager as a single list without paging. Each load fetches
 * all points, returns them as items and posts their count to an optional UserCenterFragment. The
 * fragment registers with EventBus after its view is set up and unregisters on destroy. While
 * registered, route, point, index and resume events each trigger an unforced first-page reload.
 */
package cn.callalin.android.voyager.lib.business.ucenter.punch;

import android.view.View;

import cn.callalin.android.voyager.lib.base.fetch.page.PageModel;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.business.sync.point.PointSyncManager;
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment;
import cn.callalin.android.voyager.lib.business.ucenter.guest.GuestPointListFragment;
import cn.callalin.android.voyager.lib.framework.event.PointAddedEvent;
import cn.callalin.android.voyager.lib.framework.event.PointIndexEvent;
import cn.callalin.android.voyager.lib.framework.event.PointIndexEvent2;
import cn.callalin.android.voyager.lib.framework.event.PointRemovedEvent;
import cn.callalin.android.voyager.lib.framework.event.ResumeEvent;
import cn.callalin.android.voyager.lib.framework.event.RouteEvent2;
import cn.callalin.android.voyager.lib.framework.event.RouteSelectedEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 打点列表
 */
public class PunchListFragment extends GuestPointListFragment {

    /**
     * Optional receiver for the point count; when it is null, counts are simply not reported.
     */
    private UserCenterFragment countListener;

    public void setCountListener(UserCenterFragment countListener) {
        this.countListener = countListener;
    }

    @Override
    public void initView(View view) {
        // Registration comes after the base setup, so events reach this fragment only once its
        // view has been initialized.
        super.initView(view);
        // register event bus
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean shouldScrollToTopOnRefresh() {
        // Returning false means event-driven reloads do not ask to scroll back to the top.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister event bus
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // The whole list arrives in one request, so no further pages are requested.
        return false;
    }

    @Override
    protected List<VygBaseItemViewModel> requestData(PageModel pageModel) {
        // Loads every point at once and ignores pageModel; a null result is returned as it is.
        final List<VygBaseItemViewModel> points = PointSyncManager.getInstance().loadPoints();
        // The count is handed to runIfAlive and checked again inside, so it is skipped once the
        // fragment is destroyed or detached. A null list counts as 0: null gives setPointCount(0),
        // and five points give 5.
        runIfAlive(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyedOrDetached()) {
                    int count = points == null ? 0 : points.size();
                    if (countListener != null) {
                        countListener.setPointCount(count);
                    }
                }
            }
        });

        return points;
    }

    @Override
    public String getStatName() {
        return "打点列表页";
    }

    public void onEventMainThread(RouteEvent2 event) {
        // Passing false means the reload is not forced. Each handler below does the same, and the
        // onEventMainThread naming makes EventBus deliver it on the main thread.
        loadFirstPage(false);
    }

    public void onEventMainThread(PointIndexEvent event) {
        loadFirstPage(false);
    }

    public void onEventMainThread(PointAddedEvent event) {
        loadFirstPage(false);
    }

    public void onEventMainThread(PointRemovedEvent event) {
        loadFirstPage(false);
    }

    public void onEventMainThread(PointIndexEvent2 event) {
        loadFirstPage(false);
    }

    public void onEventMainThread(ResumeEvent event) {
        loadFirstPage(false);
    }

    public void onEventMainThread(RouteSelectedEvent event) {
        loadFirstPage(false);
    }

}
