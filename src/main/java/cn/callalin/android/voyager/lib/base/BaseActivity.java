/*
 * Base activity that adds one reusable loading dialog, show and hide calls that work from any
 * thread, and a default of discarding saved instance state. showLoading and showLoadingMessage
 * both go through showLoadingDialog, which builds the dialog on the main thread or posts that work
 * there; hideLoading follows the same main-thread rule. The dialog is created lazily on the first
 * show and reused by every later show and hide.
 */
package cn.callalin.android.voyager.lib.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.voyager.lib.R;

import com.noober.background.BackgroundLibrary;

public abstract class BaseActivity extends StatusBarActivity {
    /**
     * Created on the first show and kept for the activity's lifetime; its style and layout are
     * fixed by that first call, so a different styleId passed later has no effect.
     */
    protected Dialog loadingDialog;
    /**
     * Set true in onDestroy and back to false in onResume; the dialog code here checks
     * Activity.isDestroyed() rather than this field.
     */
    protected boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the injection is in place before any layout is inflated.
        BackgroundLibrary.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        destroyed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * Relies on findViewById's generic return type, so callers can assign the result to any View
     * subtype without a cast; a mismatched type fails with ClassCastException at the assignment.
     */
    public <V extends View> V findView(int id) {
        return findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After super has written the state, the bundle is emptied whenever
        // shouldClearFragmentState() returns true (the default), so neither fragments nor view
        // state come back on recreation; a subclass returns false to keep them.
        if (outState != null && shouldClearFragmentState()) {
            outState.remove("android:support:fragments");
            outState.clear();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any Throwable from restoring state is swallowed, so a failed restore leaves default view
        // state instead of crashing the activity.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Throwable e) {
        }
    }

    public boolean shouldClearFragmentState() {
        return true;
    }

    @SuppressLint({"WrongThread"})
    public void showLoading() {
        showLoadingDialog("", false, false, R.style.vyg_dialog_style);
    }

    @SuppressLint({"WrongThread"})
    public void showLoadingMessage(String message) {
        showLoadingDialog(message, false, false, R.style.vyg_dialog_style);
    }

    @SuppressLint({"WrongThread"})
    protected void showLoadingDialog(String message, boolean isCancelable, boolean isCanceledOnTouchOutside, int styleId) {
        // On the main thread the dialog is built at once; otherwise the work is posted and the
        // destroyed check runs only when it executes, since the activity may have died in between.
        if (ToastUtils.isMainThread()) {
            createLoadingDialog(message, isCancelable, isCanceledOnTouchOutside, styleId);
        } else {
            ToastUtils.post(() -> {
                if (!isDestroyed()) {
                    createLoadingDialog(message, isCancelable, isCanceledOnTouchOutside, styleId);
                }
            });
        }
    }

    private void createLoadingDialog(String msg, boolean isCancelable, boolean isCanceledOnTouchOutside, int styleId) {
        // Built only once; later calls reuse the same dialog and only update its text and cancel
        // settings.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, styleId);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.vyg__loading_dialog);
        }
        // The text is only replaced when StringUtils.isNotEmpty(msg) holds; otherwise the TextView
        // keeps whatever an earlier showLoadingMessage put there.
        if (StringUtils.isNotEmpty(msg)) {
            TextView textView = (TextView) loadingDialog.findViewById(R.id.net_loading_tv);
            textView.setText(msg);
        }
        loadingDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        loadingDialog.setCancelable(isCancelable);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Same main-thread split as showLoadingDialog, tested with Looper directly; dismiss is
        // skipped once the activity is destroyed or if no dialog was ever created.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!isDestroyed()) {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }
        } else {
            ToastUtils.post(() -> {
                if (!isDestroyed()) {
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }
}
