/*
 * Stand-in for SmartShow's SmartTopbar (not served here): a bar at the top of an activity with a
 * message and an action, shown for a few seconds, in the colours and sizes of the settings.
 */
package com.coder.zzq.smartshow.topbar;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SmartTopbar {
    private static final long DURATION = 3000L;
    private static final Setting SETTING = new Setting();

    private final Activity activity;
    private LinearLayout bar;

    private SmartTopbar(Activity activity) {
        this.activity = activity;
    }

    public static ITopbarSetting setting() {
        return SETTING;
    }

    public static SmartTopbar get(Activity activity) {
        return new SmartTopbar(activity);
    }

    public void show(String msg, String actionText, final View.OnClickListener listener) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        bar = new LinearLayout(activity);
        bar.setBackgroundColor(SETTING.backgroundColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        TextView msgView = text(msg, SETTING.msgTextColorRes, SETTING.msgTextSizeSp);
        bar.addView(msgView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView actionView = text(actionText, SETTING.actionColorRes, SETTING.actionSizeSp);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        bar.addView(actionView);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, DURATION);
        if (SETTING.dismissOnLeave) {
            activity.getApplication().registerActivityLifecycleCallbacks(new LeaveWatcher());
        }
    }

    private TextView text(String text, int colorRes, float sizeSp) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(colorRes != 0 ? activity.getResources().getColor(colorRes) : 0xFFFFFFFF);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }

    private void dismiss() {
        if (bar != null && bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }

    private final class LeaveWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPaused(Activity paused) {
            if (paused == activity) {
                dismiss();
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle b) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle b) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
        }
    }

    private static final class Setting implements ITopbarSetting {
        int backgroundColor = 0xE6000000;
        int msgTextColorRes;
        float msgTextSizeSp = 14f;
        int actionColorRes;
        float actionSizeSp = 14f;
        boolean dismissOnLeave;

        @Override
        public IBarSetting backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        @Override
        public IBarSetting msgTextColorRes(int colorRes) {
            msgTextColorRes = colorRes;
            return this;
        }

        @Override
        public IBarSetting msgTextSizeSp(float sizeSp) {
            msgTextSizeSp = sizeSp;
            return this;
        }

        @Override
        public IBarSetting actionColorRes(int colorRes) {
            actionColorRes = colorRes;
            return this;
        }

        @Override
        public IBarSetting actionSizeSp(float sizeSp) {
            actionSizeSp = sizeSp;
            return this;
        }

        @Override
        public ITopbarSetting dismissOnLeave(boolean dismiss) {
            dismissOnLeave = dismiss;
            return this;
        }
    }
}
