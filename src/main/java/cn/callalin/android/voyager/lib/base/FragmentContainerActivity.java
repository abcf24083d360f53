/*
 * Generic host activity that shows one fragment chosen by class name at runtime. Callers build a
 * PageParam, which toBundle flattens into intent extras through launch, launchFrom,
 * launchFromFragment or createIntent; onCreate rebuilds it with toThis, configures the window and
 * toolbar from it, then instantiates the fragment by reflection and places it in R.id.container.
 * Key events and back presses are offered to that fragment before the activity handles them.
 */
package cn.callalin.android.voyager.lib.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.fragment.BaseFragment;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;
import cn.callalin.android.voyager.lib.util.StatusBarHelper;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import java.io.Serializable;

/**
 * 展示Fragment的Activity容器.
 * fragmentClass 为具体Fragment的类的全限定名
 * showTitle 是否显示标题栏，默认为false
 */
public class FragmentContainerActivity extends BaseActivity {
    /**
     * Reported as the statistics name; falls back to a fixed default when the page parameter
     * carries no name.
     */
    private String pageName;

    /**
     * Kept so key and back events can be routed to it; it stays null if loadFragment fails.
     */
    private SafeFragment fragment;
    private PageParam pageParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        pageParam = PageParam.toThis(args);
        pageName = pageParam.statName;
        if (pageName == null) {
            pageName = "容器页面";
        }
        // Fullscreen flags go on the window before setContentView inflates the layout.
        if (pageParam != null && pageParam.isFitsSystemWindow) {
            StatusBarHelper.setFullscreenFlags(getWindow());
        }
        // Without extras there is no fragment class to load, so the activity shows an error toast
        // and closes.
        if (args == null) {
            ToastUtils.showToast("FragmentContainerActivity argument error");
            finish();
            return;
        }

        setContentView(R.layout.vyg__base_fragment_container_with_title);
        setupToolbar();
        loadFragment();
    }

    private void setupToolbar() {
        CommonToolBar toolbar = (CommonToolBar) findViewById(R.id.common_toolbar);
        // With showTitle false the toolbar is hidden entirely; when shown, its title is the same
        // statName used for statistics and the back icon finishes the activity.
        if (pageParam.showTitle) {
            toolbar.setTitle(pageParam.statName);
            toolbar.setLeftIconClickListener(v -> finish());
            toolbar.setBottomLineVisibility(pageParam.showTitleDivider ? View.VISIBLE : View.GONE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    private void loadFragment() {
        try {
            // Needs a public no-argument constructor and a SafeFragment subclass; a missing class,
            // failed construction or wrong type is caught below, its message shown as a toast, and
            // the activity finishes.
            fragment = (SafeFragment) Class.forName(pageParam.fragmentClass).newInstance();
            // Extras are passed unchanged as the fragment's arguments.
            if (pageParam.extras != null) {
                fragment.setArguments(pageParam.extras);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } catch (Exception e) {
            ToastUtils.showToast(e.getMessage());
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A BaseFragment sees the key first; if its onKeyEvent returns true the activity's own
        // handling is skipped.
        if (fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).onKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // clearItems returning true means the fragment consumed the back press, so the activity
        // stays open.
        if (!fragment.clearItems()) {
            super.onBackPressed();
        }
    }

    public static void launch(PageParam param) {
        launchFrom(null, param);
    }

    public static void launchFrom(Context context, PageParam param) {
        // With no context the current activity from CallalinConfig is used; the call silently does
        // nothing if that is also null, if param is null, or if no fragment class was set.
        if (context == null) {
            context = CallalinConfig.getCurrentActivity();
        }
        if (context == null || param == null || StringUtils.isEmpty(param.fragmentClass)) {
            return;
        }
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtras(param.toBundle());
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchFromFragment(Fragment fragment, PageParam param, int requestCode) {
        final Intent intent = new Intent(fragment.getActivity(), FragmentContainerActivity.class);
        intent.putExtras(param.toBundle());
        // A requestCode of -1 means no result is expected, so a plain start is used; any other
        // value routes the result back to the fragment's onActivityResult.
        if (requestCode != -1) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivity(intent);
        }
    }

    /**
     * Builds the same intent as launchFrom but neither validates param nor starts it; the caller
     * does that.
     */
    public static Intent createIntent(Context context, PageParam param) {
        final Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtras(param.toBundle());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getStatName() {
        return pageName == null ? "容器页面" : pageName;
    }

    /**
     * Launch options passed from caller to container; the setters return this so calls can be
     * chained, and toBundle and toThis convert it to and from intent extras using the keys below.
     */
    public static class PageParam implements Serializable {
        private static final String KEY_FRAGMENT_CLASS = "key_fragment_class";
        private static final String KEY_STATE_NAME = "key_state_name";
        private static final String KEY_SHOW_TITLE = "key_show_title";
        private static final String KEY_SHOW_TITLE_DIVIDER = "key_show_title_divider";
        private static final String KEY_EXTRA_BUNDLE = "key_extra_bundle";
        private static final String KEY_IS_FITS_SYSTEM_WINDOW = "key_is_fits_system_window";
        private String fragmentClass;
        private String statName;
        private boolean showTitle = false;
        private boolean showTitleDivider = false;
        private Bundle extras;
        private boolean isFitsSystemWindow = false;

        public PageParam() {
        }

        public PageParam fragmentClass(String fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        /**
         * Sets statName, which becomes both the toolbar title and the statistics name.
         */
        public PageParam stateName(String statName) {
            this.statName = statName;
            return this;
        }

        public PageParam showTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public PageParam showTitleDivider(boolean showTitleDivider) {
            this.showTitleDivider = showTitleDivider;
            return this;
        }

        public PageParam extras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public PageParam isFitsSystemWindow(boolean isFitsSystemWindow) {
            this.isFitsSystemWindow = isFitsSystemWindow;
            return this;
        }

        public Bundle toBundle() {
            Bundle args = new Bundle();
            args.putString(KEY_FRAGMENT_CLASS, fragmentClass);
            args.putString(KEY_STATE_NAME, statName);
            args.putBoolean(KEY_SHOW_TITLE, showTitle);
            args.putBoolean(KEY_SHOW_TITLE_DIVIDER, showTitleDivider);
            args.putBoolean(KEY_IS_FITS_SYSTEM_WINDOW, isFitsSystemWindow);
            // extras is written only when set, so toThis reads null back for it otherwise.
            if (extras != null) {
                args.putBundle(KEY_EXTRA_BUNDLE, extras);
            }
            return args;
        }

        public static PageParam toThis(Bundle args) {
            PageParam pageParam = new PageParam();
            pageParam.fragmentClass(args.getString(KEY_FRAGMENT_CLASS));
            pageParam.stateName(args.getString(KEY_STATE_NAME));
            pageParam.showTitle(args.getBoolean(KEY_SHOW_TITLE, false));
            pageParam.showTitleDivider(args.getBoolean(KEY_SHOW_TITLE_DIVIDER, false));
            // The fullscreen flag is applied only when its key is present, so a bundle without it
            // keeps the default false.
            if (args.containsKey(KEY_IS_FITS_SYSTEM_WINDOW)) {
                pageParam.isFitsSystemWindow(args.getBoolean(KEY_IS_FITS_SYSTEM_WINDOW));
            }
            pageParam.extras(args.getBundle(KEY_EXTRA_BUNDLE));
            return pageParam;
        }
    }
}
