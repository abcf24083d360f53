/*
 * Shared base for the account screens. onCreate reads two serialized AccountBaseModel extras from
 * the launching intent and merges them into the model that getBaseModel returns. It also keeps one
 * of them to forward, and startActivity attaches that model to each intent passed to it, so the
 * data travels down a chain of screens. The class lazily owns a single LoadingDialog, which
 * showProgress creates on first use and onDestroy dismisses and releases. It also provides a
 * helper that toggles password visibility.
 */
package cn.callalin.android.account.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import cn.callalin.android.account.data.AccountBaseModel;
import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.core.config.StatusBarActivity;

/**
 * 本模块中基类
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class BaseAccountActivity extends StatusBarActivity {

    /**
     * Created lazily by getProgressDialog, so it is null until the first showProgress and again
     * after onDestroy.
     */
    private LoadingDialog loadingDialog;
    /**
     * Model forwarded to pages this activity starts: the base-model extra if one arrived,
     * otherwise the full model extra.
     */
    private AccountBaseModel extraBaseModel;
    private AccountBaseModel baseModel;

    /**
     * 获取基础数据
     */
    public AccountBaseModel getBaseModel() {
        return baseModel;
    }

    public void showProgress(String msg) {
        getProgressDialog().showLoading(msg);
    }

    public void dismissProgress() {
        // The null check keeps dismissProgress from creating a dialog only to dismiss it.
        if (loadingDialog != null) {
            getProgressDialog().dismiss();
        }
    }

    /** The eye next to a password field: shows a hidden password, hides a shown one, cursor at the end. */
    protected void togglePasswordShown(EditText passwordEdit) {
        boolean hidden = passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod;
        passwordEdit.setTransformationMethod(hidden
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        passwordEdit.setSelection(passwordEdit.length());
    }

    /**
     * 启动的页面会带上当前的基础数据
     *
     * @param intent intent
     */
    @Override
    public void startActivity(Intent intent) {
        if (extraBaseModel != null) {
            intent.putExtra("__key_extra_base_model__", extraBaseModel);
        }
        super.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            AccountBaseModel activityAccountBaseModel = (AccountBaseModel) intent.getSerializableExtra("__key_extra_base_model__");
            AccountBaseModel activityAccountModel = (AccountBaseModel) intent.getSerializableExtra("__key_extra_model__");
            // If the full model is present, it becomes baseModel, and only the skip-real-name flag
            // and extra data are copied onto it from the base-model extra. If only the base-model
            // extra exists, a fresh model receives those two values. If neither exists, baseModel
            // stays null.
            if ( activityAccountModel != null) {
                baseModel = activityAccountModel;
                if (activityAccountBaseModel != null) {
                    baseModel.setSkipAuthRealName(activityAccountBaseModel.isSkipAuthRealName());
                    baseModel.setExtraData(activityAccountBaseModel.getExtraData());
                } else {
                    // With no base-model extra, the full model itself is forwarded to later pages.
                    activityAccountBaseModel = activityAccountModel;
                }
            } else if (activityAccountBaseModel != null) {
                baseModel = new AccountBaseModel();
                baseModel.setSkipAuthRealName(activityAccountBaseModel.isSkipAuthRealName());
                baseModel.setExtraData(activityAccountBaseModel.getExtraData());
            }
            extraBaseModel = activityAccountBaseModel;
        }
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * One dialog per activity instance: repeated calls return the same object until onDestroy
     * clears it.
     */
    protected LoadingDialog getProgressDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }
}
