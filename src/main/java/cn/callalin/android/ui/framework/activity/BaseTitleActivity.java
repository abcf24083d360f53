package cn.callalin.android.ui.framework.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.framework.core.R;

/**
 * A BaseActivity with one content fragment and a top bar that takes extra views on its right
 * (ui_framework__title_right).
 */
public abstract class BaseTitleActivity extends BaseActivity {

    protected Fragment fragment;

    protected void showFragment(Fragment fragment) {
        this.fragment = fragment;
        replaceFragment(fragment);
    }

    protected void setContentFragment(Fragment fragment) {
        showFragment(fragment);
    }

    public TopBar getTopBar() {
        return new TopBar((ViewGroup) findViewById(R.id.ui_framework__title_right));
    }

    public static class TopBar {
        private final ViewGroup right;

        TopBar(ViewGroup right) {
            this.right = right;
        }

        /**
         * Adds a view at the right end of the bar; null params keep the view's own.
         */
        public void addRightView(View view, ViewGroup.LayoutParams params) {
            if (params == null) {
                right.addView(view);
            } else {
                right.addView(view, params);
            }
        }
    }
}
