/*
 * Base for circle feed lists that reset their stored scroll offset to 0 when a load fails or a
 * first page arrives. At those points it also posts a RefreshEvent on the default EventBus, built
 * with the subclass's getEventType(). After a failed load or any loaded page, it hands runIfAlive
 * a task that sets the refresh flag back to true.
 */
package cn.callalin.android.voyager.lib.business.circle.fragment;

import android.view.View;

import cn.callalin.android.voyager.lib.base.fetch.page.PageModel;
import cn.callalin.android.voyager.lib.business.feedlist.BaseFeedListFragment;
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.jetbrains.annotations.Nullable;

@kotlin.Metadata
public abstract class CircleFeedFragment extends BaseFeedListFragment {
    private float scrollOffset;

    public abstract int getEventType();

    protected final void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    protected final float getScrollOffset() {
        return this.scrollOffset;
    }

    /**
     * Starts true, and both load callbacks below set it back to true.
     */
    private boolean isRefreshEnabled = true;

    public final boolean isRefreshEnabled() {
        return this.isRefreshEnabled;
    }

    public final void setRefreshEnabled(boolean refreshEnabled) {
        this.isRefreshEnabled = refreshEnabled;
    }

    @Override
    protected void onLoadFailed() {
        super.onLoadFailed();
        this.scrollOffset = 0.0f;
        // The event gets 0 as its first constructor argument and getEventType() as its second.
        EventBus.getDefault().post(new RefreshEvent(0, getEventType()));
        runIfAlive(new Runnable() {
            @Override
            public final void run() {
                CircleFeedFragment.this.setRefreshEnabled(true);
            }
        });
    }

    @Override
    protected void onPageLoaded(@Nullable List<FeedBaseViewModel> list, @Nullable PageModel pageModel) {
        super.onPageLoaded(list, pageModel);
        // A null pageModel or any later page skips both the reset and the event, so appending page
        // 2 keeps the current offset.
        if (pageModel != null && pageModel.isFirstPage()) {
            this.scrollOffset = 0.0f;
            EventBus.getDefault().post(new RefreshEvent(0, getEventType()));
        }
        runIfAlive(new Runnable() {
            @Override
            public final void run() {
                CircleFeedFragment.this.setRefreshEnabled(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}
