/*
 * Gives fragments a shared page frame: a root layout with an optional header, and a content
 * container that holds the subclass layout under the loading and error views, plus a loading
 * dialog. initViews inflates the content, checks the arguments, and then calls initView and
 * performLoad; by default performLoad runs loadContent, which runs loadData. The show methods
 * switch visibility among the loading, error and content views. The error states also store a type
 * on the error view, and one shared click listener reads that type to pick the matching retry or
 * login hook. Dialog calls made off the main thread are posted through runIfAlive, and onDestroy
 * dismisses and drops the dialog.
 */
package cn.callalin.android.voyager.lib.base.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.util.ToastUtils;
import cn.callalin.android.voyager.lib.framework.widget.ErrorViewContainer;

/**
 * 该fragment抽象了加载中、错误、确认登录、没有更多数据、数据详细展示的逻辑
 */
public abstract class BaseLayoutFragment extends SafeFragment {
    protected FrameLayout contentContainer;
    protected ViewGroup loadingView;
    protected ErrorViewContainer errorView;
    protected LinearLayout rootLayout;
    /**
     * Created on the first show and reused after that, so the style passed on the first call stays
     * fixed; onDestroy sets it back to null.
     */
    protected Dialog loadingDialog;
    /**
     * Stays null when getContentLayoutId returns 0, and every show method except the dialog ones
     * dereferences it, so those methods need a content layout.
     */
    protected View contentLayoutView;

    @Override
    protected final int getLayoutId() {
        // Final, so subclasses change the page through getContentLayoutId and getHeaderLayoutId,
        // not by replacing the frame.
        return R.layout.vyg__base_fragment_ui;
    }

    /**
     * 子类可覆写，设置统一的标题栏
     */
    protected int getHeaderLayoutId() {
        // 0 means no header; initViews inflates a header only for a positive id.
        return 0;
    }

    /**
     * Finds the frame views first, then adds the header and content, and only then runs the
     * subclass setup, so initView can rely on both.
     */
    @Override
    protected final void initViews(View view, Bundle savedInstanceState) {
        rootLayout = view.findViewById(R.id.base_layout_root);
        // 内容区域
        contentContainer = rootLayout.findViewById(R.id.base_layout_container);

        // 初始化 正在加载、网络出错-进行处理
        loadingView = view.findViewById(R.id.base_layout_loading);
        errorView = view.findViewById(R.id.base_layout_error_view);
        // One listener serves every error state; it dispatches on the type that the last show
        // method stored on the error view.
        errorView.setOnClickListener(errorClickListener);

        // 添加统一头部
        if (getHeaderLayoutId() > 0) {
            View headerView = LayoutInflater.from(view.getContext())
                    .inflate(getHeaderLayoutId(), rootLayout, false);
            // Index 0 puts the header ahead of the root LinearLayout's existing children.
            rootLayout.addView(headerView, 0);
        }

        // 如果没有设置内容页面时
        if (getContentLayoutId() == 0) {
            // Only debuggable builds get the toast; otherwise the page silently shows the empty
            // frame.
            if (CallalinConfig.isDebuggable()) {
                ToastUtils.showToast("没有设置页面布局内容:" + this.getClass().getSimpleName());
            }
            // Returning here skips checkArguments, initView and performLoad, leaving
            // contentLayoutView null.
            return;
        } else {
            contentLayoutView = LayoutInflater.from(view.getContext()).inflate(getContentLayoutId(), contentContainer, false);
            // 添加内容的View在第一个，为了不遮挡 正在加载、网络出错的显示效果
            contentContainer.addView(contentLayoutView, 0);
        }

        // Runs after the layout is built, so a failing page never reaches initView or performLoad;
        // it toasts and finishes the host activity instead.
        if (checkArguments()) {
            initView(view);
            performLoad();
        } else {
            ToastUtils.showToast("参数错误");
            finishActivity();
        }
    }

    protected void setRootBackground(int bgRes) {
        rootLayout.setBackgroundResource(bgRes);
    }

    /**
     * 一行代码代替{@linkplain View#findViewById(int)}
     */
    public <V extends View> V findChildView(int resId) {
        // Delegates to the inherited findView.
        return findView(resId);
    }

    /**
     * 检查参数
     *
     * @return true则检查通过，否则不通过
     */
    public boolean checkArguments() {
        return true;
    }

    /**
     * 开始加载数据
     */
    public void performLoad() {
        // LazyLoadFragment overrides this to hold back the load until the page is visible.
        loadContent();
    }

    /**
     * 加载数据; pages override this or loadData, which it runs.
     */
    public void loadContent() {
        loadData();
    }

    public void loadData() {
    }

    /**
     * 初始化视图
     *
     * @param rootView 根布局
     */
    public abstract void initView(View rootView);

    /**
     * 获取子类实际内容显示的布局id
     */
    protected abstract int getContentLayoutId();

    /**
     * 当可以网络异常加载状态转换中，点击重试的处理
     */
    protected void onErrorRetry() {
    }

    /**
     * 当无网络状态时，点击重试的处理
     */
    protected void onNetworkRetry() {
    }

    /**
     * 当没有数据转换中，点击重试的处理
     */
    protected void onNoDataClick() {
    }

    /**
     * The login button of the login-needed state: registers for the login and opens it.
     */
    protected void onLoginClick() {
        registerAuthListener();
    }

    protected void registerAuthListener() {
    }

    /**
     * 显示正在加载
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        contentLayoutView.setVisibility(View.GONE);
    }

    /**
     * 隐藏正在加载，显示内容
     */
    protected void showContentKeepError() {
        // Unlike showContent, this leaves the error view's visibility as it was.
        loadingView.setVisibility(View.GONE);
        contentLayoutView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示网络出错
     */
    public void showNetworkError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // The type has to be set here, before the user can tap, because errorClickListener
        // switches on it to choose onErrorRetry.
        errorView.setErrorType(ErrorViewContainer.ErrorType.ERROR);
        errorView.showIconTip(getResources().getString(R.string.vyg__network_error), getNetworkErrorIconRes());
        contentLayoutView.setVisibility(View.GONE);
    }

    /**
     * 网络出错时显示的图标
     */
    protected int getNetworkErrorIconRes() {
        return R.drawable.vyg__base_no_data;
    }

    /**
     * 显示无网络
     */
    protected void showNoNetwork() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setErrorType(ErrorViewContainer.ErrorType.NO_NETWORK);
        // Uses the no-data icon, not getNetworkErrorIconRes; a tap here reaches onNetworkRetry.
        errorView.showIconTip(getResources().getString(R.string.vyg__network_close), getNoDataIconRes());
        contentLayoutView.setVisibility(View.GONE);
    }

    /**
     * 显示没有数据
     */
    public void showNoData() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setErrorType(ErrorViewContainer.ErrorType.NO_DATA);
        errorView.showIconTip(getNoDataText(), getNoDataIconRes());
        contentLayoutView.setVisibility(View.GONE);
    }

    /**
     * 显示需要登录
     */
    public void showNeedLogin() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setErrorType(ErrorViewContainer.ErrorType.NEED_LOGIN);
        // Arguments go icon, then message, then button label; a tap reaches onLoginClick through
        // the NEED_LOGIN type.
        errorView.showIconTipButton(getNeedLoginIconRes(),
                getNeedLoginText(),
                "立即登录");
        contentLayoutView.setVisibility(View.GONE);
    }

    protected String getNoDataText() {
        return getResources().getString(R.string.vyg__no_data);
    }

    protected int getNoDataIconRes() {
        return R.drawable.vyg__base_no_data;
    }

    protected String getNeedLoginText() {
        return getResources().getString(R.string.vyg__need_login);
    }

    protected int getNeedLoginIconRes() {
        return R.drawable.vyg__base_no_data;
    }

    /**
     * 显示有内容
     */
    public void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentLayoutView.setVisibility(View.VISIBLE);
    }

    /**
     * The lint check is suppressed because callers may be on any thread; showDialogWithStyle picks
     * the thread.
     */
    @SuppressLint("WrongThread")
    public void showLoadingDialog() {
        // With empty text the dialog's text view keeps what it showed before, and the dialog can't
        // be cancelled by back or by an outside touch.
        showDialogWithStyle("", false, false, R.style.vyg_dialog_style);
    }

    @SuppressLint("WrongThread")
    public void showLoadingDialogWithText(String content) {
        showDialogWithStyle(content, false, false, R.style.vyg_dialog_style);
    }

    /**
     * 展示载入对话框
     */
    protected void showDialog(final String text, final boolean canceledOnBackPressed, final boolean canceledOnTouchOutside) {
        showDialogWithStyle(text, canceledOnBackPressed, canceledOnTouchOutside, R.style.vyg_dialog_style);
    }

    @SuppressLint("WrongThread")
    protected void showDialogWithStyle(final String text, final boolean canceledOnBackPressed, final boolean canceledOnTouchOutside, final int styleId) {
        // Uses the core library's ToastUtils, not the one imported in this package.
        boolean showNow = cn.callalin.android.core.utils.ToastUtils.isMainThread();
        if (showNow) {
            showDialogNow(text, canceledOnBackPressed, canceledOnTouchOutside, styleId);
        } else {
            runIfAlive(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs, because the fragment may have been
                    // destroyed or detached between posting and running.
                    if (!isDestroyedOrDetached()) {
                        showDialogNow(text, canceledOnBackPressed, canceledOnTouchOutside, styleId);
                    }
                }
            });
        }
    }

    private void showDialogNow(final String text, final boolean canceledOnBackPressed, final boolean canceledOnTouchOutside, final int styleId) {
        // Only the first call uses styleId; later calls with another style reuse the dialog
        // already built.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getContext(), styleId);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.vyg__loading_dialog);
        }
        // Empty text leaves the label as an earlier call set it, so a plain showLoadingDialog
        // after a call with text still shows that text.
        if (StringUtils.isNotEmpty(text)) {
            TextView tvProgress = loadingDialog.findViewById(R.id.net_loading_tv);
            tvProgress.setText(text);
        }
        loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // setCancelable governs the back key and setCanceledOnTouchOutside governs outside taps;
        // they are set separately on every show.
        loadingDialog.setCancelable(canceledOnBackPressed);
        loadingDialog.show();
    }

    /**
     * 关闭加载对话框
     */
    public void dismissLoadingDialog() {
        // Splits by thread like showDialogWithStyle. Dismissal happens only while the fragment is
        // added and not destroyed, and a dialog that was never shown (still null) is skipped.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (isAdded() && !isDestroyedOrDetached() && loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } else {
            runIfAlive(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && !isDestroyedOrDetached() && loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null) {
            // Dismissed before super.onDestroy so the dialog's window does not outlive the
            // fragment; nulling it lets a later show build a fresh one.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Maps each of the four error types to its hook; any other type does nothing.
     */
    private View.OnClickListener errorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (errorView.getErrorType()) {
                case ERROR:
                    onErrorRetry();
                    break;
                case NO_NETWORK:
                    onNetworkRetry();
                    break;
                case NO_DATA:
                    onNoDataClick();
                    break;
                case NEED_LOGIN:
                    onLoginClick();
                    break;
            }
        }
    };
}
