/*
 * Drives a confirm flow for saving or discarding a route. The first dialog either opens the save
 * screen through RouteSaveFragment, or discards the route, optionally after a second confirmation.
 * The setters only store state, and all of it is read when a button is tapped, so fields set after
 * showSaveDialog still take effect before the tap. Outcomes reach the caller only through
 * SaveDialogListener, and a null listener silently drops them.
 */
package cn.callalin.android.voyager.lib.business.route.save;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import cn.callalin.android.core.result.ActivityResultCallback;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.model.VygRouteExtraInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * @定义：保存路线的对话框
 */
public class RouteSaveDialog {

    private RouteSaveInParam saveParam;
    private SaveInterceptor interceptor;
    private SaveDialogListener listener;

    private VygRoute originalRoute;
    private VygRoute currentRoute;

    /**
     * @置入:更新路线
     */
    public void setCurrentRoute(VygRoute currentRoute) {
        this.currentRoute = currentRoute;
    }

    /**
     * @置入：原始路线
     */
    public void setOriginalRoute(VygRoute originalRoute) {
        this.originalRoute = originalRoute;
    }

    /**
     * @置入：存储参数
     */
    public void setSaveParam(RouteSaveInParam saveParam) {
        this.saveParam = saveParam;
    }

    /**
     * @设置：拦截器，判断此时是否还可以保存
     */
    public void setInterceptor(SaveInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * @设置：监听器
     */
    public void setListener(SaveDialogListener listener) {
        this.listener = listener;
    }

    /**
     * 显示保存对话框
     *
     * @allowCancel 是否允许取消
     * @showTips 显示是否要放弃路线的提示
     */
    public void showSaveDialog(boolean allowCancel, boolean showTips) {
        // Builds the dialog on whatever activity CallalinConfig reports as current at the moment
        // of the call.
        AlertDialog.Builder builder = new AlertDialog.Builder(CallalinConfig.getCurrentActivity());
        // With allowCancel true, dismissing by back or an outside touch calls none of the listener
        // methods, because no cancel handler is set.
        builder.setCancelable(allowCancel);
        builder.setMessage("是否要保存路线？");
        builder.setPositiveButton("保存路线", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A refusing interceptor ends the tap with no listener callback at all; a null
                // interceptor always allows saving.
                if (interceptor != null && !interceptor.canSave()) {
                    return;
                }

                // The routes and params are read now, at tap time. The result callback reports
                // either onSaved or onCancel, and the Function0 path also reports onCancel.
                RouteSaveFragment.showSaveDialog(originalRoute, currentRoute, saveParam, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Only RESULT_OK together with request code 1000 counts as saved; any
                        // other pair, for example RESULT_CANCELED, is reported as onCancel.
                        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
                            VygRouteExtraInfo routeExtra = (VygRouteExtraInfo) data.getSerializableExtra("key.out.route.extra");
                            String routeName = data.getStringExtra("key.out.route.save.name");
                            // A result without the open extra defaults to true, so the listener
                            // receives open=true unless the save screen says otherwise.
                            boolean saveAndOpen = data.getBooleanExtra("key.out.route.save.open", true);

                            if (listener != null) {
                                listener.onSaved(routeName, saveAndOpen, routeExtra);
                            }
                        } else {
                            if (listener != null) {
                                listener.onCancel();
                            }
                        }
                    }
                }, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        return null;
                    }
                });
            }
        });

        builder.setNegativeButton("放弃路线", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // showTips inserts a second, non-cancelable confirmation before onDiscard; without
                // it, onDiscard fires immediately.
                if (showTips) {
                    showDiscardDialog();
                } else {
                    if (listener != null) {
                        listener.onDiscard();
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * 放弃路线确认弹窗
     */
    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CallalinConfig.getCurrentActivity());
        // The dialog is not cancelable, so the user must press one of the two buttons, and the
        // listener hears either onDiscard or onCancel.
        builder.setCancelable(false);
        builder.setMessage("是否确认放弃路线？\n放弃后将无法找回路线");
        builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onDiscard();
                }
            }
        });
        // Cancelling here reports onCancel rather than going back to the first dialog, which
        // already closed when its button was tapped.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        builder.create().show();
    }

    /**
     * @任务：是否可以保存的拦截
     */
    public interface SaveInterceptor {

        /**
         * 是否可以保存
         */
        boolean canSave();
    }

    /**
     * 弹窗选项监听器
     */
    public interface SaveDialogListener {

        /**
         * name and extraInfo come straight from the result extras and are null if those extras are
         * absent; open defaults to true.
         */
        void onSaved(String name, boolean open, VygRouteExtraInfo extraInfo);

        void onDiscard();

        void onCancel();
    }
}
