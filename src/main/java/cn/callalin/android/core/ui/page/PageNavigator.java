package cn.callalin.android.core.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of pages of a page app, shown one at a time in one container. Navigating pauses the
 * page in front and shows a new one; going back destroys pages until the wanted one is in front,
 * and resumes it. The navigator is enabled until its first page has been created.
 */
public class PageNavigator {

    private static final String STATE_HISTORY = "__page_history";
    private static final String STATE_PAGES = "__page_states";

    private final Context context;
    private final FrameLayout container;
    private final List<PageView> pageViews = new ArrayList<>();
    private final ArrayList<PageHistory> histories = new ArrayList<>();
    private PageListener pageListener;
    private boolean enabled = true;
    private boolean transitionsSuspended;

    public PageNavigator(Context context, PageAppConfig appConfig) {
        this.context = context;
        this.container = new FrameLayout(context);
    }

    public FrameLayout getContainer() {
        return container;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The next page change shows without an animation. */
    public void suspendTransitions() {
        transitionsSuspended = true;
    }

    public void navigateTo(PageHistory history) {
        PageView current = getCurrentPageView();
        if (current != null) {
            current.doPause();
        }
        PageView pageView = new PageView(context, this, history);
        pageViews.add(pageView);
        histories.add(history);
        show(pageView);
        pageView.doResume(history.getPageArgument());
    }

    public boolean canGoBack() {
        return pageViews.size() > 1;
    }

    /** Goes back to the newest page named name (or one page back when name is empty); false if there is none. */
    public boolean backTo(String name) {
        int target = -1;
        if (name == null || name.isEmpty()) {
            target = pageViews.size() - 2;
        } else {
            for (int i = histories.size() - 2; i >= 0; i--) {
                if (name.equals(histories.get(i).getName())) {
                    target = i;
                    break;
                }
            }
        }
        if (target < 0) {
            return false;
        }
        while (pageViews.size() > target + 1) {
            PageView top = pageViews.remove(pageViews.size() - 1);
            histories.remove(histories.size() - 1);
            top.doDestroy();
            container.removeView(top);
        }
        PageView front = pageViews.get(target);
        show(front);
        front.doResume(histories.get(target).getPageArgument());
        return true;
    }

    public Page getCurrentPage() {
        PageView pageView = getCurrentPageView();
        return pageView == null ? null : pageView.getPage();
    }

    public PageView getCurrentPageView() {
        return pageViews.isEmpty() ? null : pageViews.get(pageViews.size() - 1);
    }

    public void setCurrentPageArgument(PageArgument argument) {
        if (!histories.isEmpty()) {
            histories.get(histories.size() - 1).setPageArgument(argument);
        }
    }

    public void setCurrentPageName(String name) {
        if (!histories.isEmpty()) {
            histories.get(histories.size() - 1).setName(name);
        }
    }

    public void saveState(Bundle outState) {
        ArrayList<PageState> states = new ArrayList<>();
        for (PageView pageView : pageViews) {
            states.add(pageView.doSaveInstanceState());
        }
        outState.putSerializable(STATE_HISTORY, histories);
        outState.putSerializable(STATE_PAGES, states);
    }

    /**
     * Takes the saved history and opens again the saved pages above those already open (the host
     * opens the first one), then gives each page the state that was saved for it at the same place
     * in the stack.
     */
    @SuppressWarnings("unchecked")
    public void restoreState(Bundle savedState) {
        if (savedState == null) {
            return;
        }
        List<PageHistory> savedHistories = (List<PageHistory>) savedState.getSerializable(STATE_HISTORY);
        boolean rebuilt = savedHistories != null && savedHistories.size() > pageViews.size();
        if (rebuilt) {
            PageView current = getCurrentPageView();
            if (current != null) {
                current.doPause();
            }
            histories.clear();
            histories.addAll(savedHistories);
            for (int i = pageViews.size(); i < histories.size(); i++) {
                pageViews.add(new PageView(context, this, histories.get(i)));
            }
        }
        List<PageState> states = (List<PageState>) savedState.getSerializable(STATE_PAGES);
        if (states != null) {
            for (int i = 0; i < states.size() && i < pageViews.size(); i++) {
                pageViews.get(i).doRestoreInstanceState(states.get(i));
            }
        }
        if (rebuilt) {
            PageView front = getCurrentPageView();
            show(front);
            front.doResume(histories.get(histories.size() - 1).getPageArgument());
        }
    }

    private void show(PageView pageView) {
        for (PageView other : pageViews) {
            other.setVisibility(other == pageView ? FrameLayout.VISIBLE : FrameLayout.GONE);
        }
        if (pageView.getParent() == null) {
            container.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (!transitionsSuspended) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(200);
            pageView.startAnimation(fade);
        }
        transitionsSuspended = false;
        if (pageListener != null) {
            pageListener.onPageChanged(pageView);
        }
    }
}
