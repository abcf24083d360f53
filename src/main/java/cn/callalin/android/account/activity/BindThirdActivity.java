/*
 * Offers to bind a QQ or WeChat account to the logged-in user, or to give up. BindThirdView builds
 * the view in code instead of a layout annotation, and setupListeners wires its buttons. Binding
 * is delegated to ThirdPartyBinder with a LoadListener whose callbacks close the progress dialog
 * and toast the outcome. Both ways off the page, giving up and a successful bind, first call
 * promptRealNameAuth, which opens real-name certification for uncertified users unless the base
 * model says to skip it.
 */
package cn.callalin.android.account.activity;

import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.view.KeyEvent;
import android.view.View;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.ThirdLoginPlatform;
import cn.callalin.android.account.callback.LoadListener;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.common.ThirdPartyBinder;
import cn.callalin.android.account.data.AccountBaseModel;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.account.view.BindThirdView;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BindThirdActivity extends BaseAccountActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is created before setContentView and passed along, so the listeners attach to
        // the same instance that is shown.
        final BindThirdView bindThirdView = BindThirdView.create(this);
        setContentView(bindThirdView);

        setupListeners(bindThirdView);
    }

    private void setupListeners(BindThirdView bindThirdView) {
        bindThirdView.getBtnBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveUp();
            }
        });

        // QQ授权绑定
        bindThirdView.getBindQq().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindThirdAccount(ThirdLoginPlatform.QQ);
                AuthUtils.onEvent("绑定第三方账号-点击绑定qq");
            }
        });

        // 微信授权绑定
        bindThirdView.getBindWechat().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindThirdAccount(ThirdLoginPlatform.WECHAT);
                AuthUtils.onEvent("绑定第三方账号-点击绑定微信");
            }
        });

        // 放弃绑定
        bindThirdView.getBtnQuit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveUp();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is always consumed and treated as giving up, so it also triggers the certification
        // prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            giveUp();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 用户放弃绑定
     */
    private void giveUp() {
        // Order: start certification if needed, close this page, then log the event.
        promptRealNameAuth();
        finish();
        AuthUtils.onEvent("绑定第三方账号-点击放弃绑定");
    }

    /**
     * 跳转实名认证
     */
    private void promptRealNameAuth() {
        final AuthUser user = AccountManager.getInstance().getUser();
        final AccountBaseModel baseModel = getBaseModel();
        // All four conditions must hold; a missing user or a null base model from the inherited
        // getBaseModel means no prompt.
        if (user != null
                && !user.isCertified()
                && baseModel != null
                && !baseModel.isSkipAuthRealName()) {
            AccountManager.getInstance().startRealNameAuth(this);
        }
    }

    /**
     * 绑定第三方用户
     */
    private void bindThirdAccount(ThirdLoginPlatform platform) {
        // Checked before showing progress, so an expired login only shows a toast and leaves the
        // page as it is.
        if (AccountManager.getInstance().getUser() == null) {
            ToastUtils.showToast("登录授权已过期，请重新登录");
            return;
        }

        // 正在执行绑定操作中...
        showProgress("请稍等");

        LoadListener listener = new LoadListener() {
            @Override
            public void onError(Throwable throwable) {
                // Each callback first checks ActivityUtils.isAlive and does nothing otherwise,
                // because the bind result reaches the listener at some later time, possibly after
                // the page has closed.
                if (ActivityUtils.isAlive(BindThirdActivity.this)) {
                    dismissProgress();
                    // A null throwable or an empty message falls back to the generic failure text.
                    String msg = throwable == null ? "" : throwable.getMessage();
                    ToastUtils.showToast(StringUtils.isEmpty(msg) ? "绑定失败" : msg);
                }
            }

            @Override
            public void onStart() {
                if (ActivityUtils.isAlive(BindThirdActivity.this)) {
                    dismissProgress();
                    ToastUtils.showToast("绑定成功");
                    promptRealNameAuth();
                    finish();
                }
            }

            @Override
            public void onComplete() {
                if (ActivityUtils.isAlive(BindThirdActivity.this)) {
                    dismissProgress();
                    ToastUtils.showToast("取消绑定");
                }
            }
        };

        // Any platform other than QQ goes to WeChat.
        if (platform == ThirdLoginPlatform.QQ) {
            ThirdPartyBinder.INSTANCE.bindQq(BindThirdActivity.this, listener);
        } else {
            ThirdPartyBinder.INSTANCE.bindWechat(BindThirdActivity.this, listener);
        }
    }

    /**
     * @return stat name
     */
    @Override
    public String getStatName() {
        return "绑定第三方账号页";
    }
}
