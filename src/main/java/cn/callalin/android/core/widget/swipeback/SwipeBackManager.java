/*
 * Adds swipe-to-go-back to activities using the ParallaxBackLayout library. As lifecycle
 * callbacks, it records every created activity in a LinkedStack and removes it on destroy. The
 * stack order lets each swipe layout find the activity beneath it to draw as the background. Only
 * StatusBarActivity instances get a swipe layout, and only when the core__swipe_back_enabled
 * resource is true. disableSwipe and findSwipeLayout act on an existing layout and never create
 * one.
 */
package cn.callalin.android.core.widget.swipeback;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.core.config.ActivityCallbacks;
import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.framework.core.R;

import com.github.anzewei.parallaxbacklayout.ParallaxBack;
import com.github.anzewei.parallaxbacklayout.LinkedStack;
import com.github.anzewei.parallaxbacklayout.widget.ParallaxBackLayout;

public class SwipeBackManager extends ActivityCallbacks {
    private static SwipeBackManager instance = new SwipeBackManager();

    /**
     * Keyed by activity in creation order; SwipeBackground reads it through before() to find the
     * previous activity.
     */
    private LinkedStack<Activity, ActivityState> activityLayouts = new LinkedStack<Activity, ActivityState>();

    private SwipeBackManager() {
    }

    public static SwipeBackManager getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityState activityState = new ActivityState();
        // Every activity goes into the stack, including ones that never get a swipe layout, so
        // they can still be drawn as backgrounds behind later activities.
        activityLayouts.put(activity, activityState);

        activityState.activity = activity;
        if (activity instanceof StatusBarActivity && activity.getResources().getBoolean(R.bool.core__swipe_back_enabled) && activityLayouts.size() > 0) {
            ParallaxBackLayout layout = enableSwipe(activity);
            configureLayout(layout);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing the activity here keeps destroyed activities from being returned by before()
        // and drawn.
        this.activityLayouts.remove(activity);
    }

    /**
     * Sets left-edge swiping with a parallax effect on the screen behind.
     */
    public void configureLayout(ParallaxBackLayout layout) {
        layout.setEdgeFlag(ParallaxBack.Edge.LEFT.getValue());
        layout.setEdgeMode(ParallaxBack.EdgeMode.EDGE.getValue());
        layout.setLayoutType(ParallaxBack.Layout.PARALLAX.getValue(), null);
    }

    public void disableSwipe(Activity activity) {
        ParallaxBackLayout swipeLayout = findSwipeLayout(activity);
        if (swipeLayout != null) {
            swipeLayout.setEnableGesture(false);
        }
    }

    public ParallaxBackLayout enableSwipe(Activity activity) {
        ParallaxBackLayout swipeLayout = obtainSwipeLayout(activity, true);
        swipeLayout.setEnableGesture(true);
        return swipeLayout;
    }

    public ParallaxBackLayout findSwipeLayout(Activity activity) {
        return obtainSwipeLayout(activity, false);
    }

    private ParallaxBackLayout obtainSwipeLayout(Activity activity, boolean forceCreate) {
        ParallaxBackLayout swipeLayout;
        // Looks first at the decor view's first child, then by the library's pllayout id, and
        // creates a layout only if both fail.
        View view = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        if (view instanceof ParallaxBackLayout) {
            swipeLayout = (ParallaxBackLayout) view;
        } else {
            View rootView = activity.findViewById(com.github.anzewei.parallaxbacklayout.R.id.pllayout);
            if (rootView instanceof ParallaxBackLayout) {
                swipeLayout = (ParallaxBackLayout) rootView;
            } else {
                // A new layout is attached to the activity, given a background that draws the
                // previous activity, and configured; without forceCreate the result is null.
                if (forceCreate) {
                    swipeLayout = new ParallaxBackLayout(activity);
                    swipeLayout.setId(com.github.anzewei.parallaxbacklayout.R.id.pllayout);
                    swipeLayout.attachToActivity(activity);
                    swipeLayout.setBackgroundView(new SwipeBackground(activity));
                    configureLayout(swipeLayout);
                } else {
                    swipeLayout = null;
                }
            }
        }
        return swipeLayout;
    }

    public static class SwipeBackground implements ParallaxBackLayout.IBackgroundView {
        private Activity targetActivity;
        private Activity hostActivity;

        private SwipeBackground(Activity hostActivity) {
            this.hostActivity = hostActivity;
        }


        @Override
        public void draw(Canvas canvas) {
            // targetActivity is set only by canGoBack, so nothing is drawn until that has run and
            // found a previous activity.
            if (targetActivity != null) {
                targetActivity.getWindow().getDecorView().requestLayout();
                targetActivity.getWindow().getDecorView().draw(canvas);
            }
        }

        @Override
        public boolean canGoBack() {
            // Looked up on each call, so the background follows the current stack rather than the
            // one at creation time.
            targetActivity = instance.activityLayouts.before(hostActivity);
            return targetActivity != null;
        }
    }

    public static class ActivityState {
        private Activity activity;
    }
}
