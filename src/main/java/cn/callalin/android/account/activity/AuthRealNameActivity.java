/*
 * Collects a real name and an 18-character ID number, confirms them in a dialog, and then runs
 * AuthRealNameTask in the background to submit the certification. How the page was launched
 * travels in three intent extras written by start and read back in onCreate: whether existing data
 * is being modified, whether leaving is forbidden, and an action name handed on to the task. In
 * no-back mode the back button, skip link and alternative-route link are hidden, and
 * skipCertification does nothing, so the page stays open until something else finishes it.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.api.data.LoginParams;
import cn.callalin.android.account.api.task.AuthRealNameTask;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.common.UsernameValidator;
import cn.callalin.android.account.dialog.RealNameConfirmDialog;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.ClickBinding;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.annotation.ViewInject;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

@PageLayout(layoutName = "account__activity_auth_real_name")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AuthRealNameActivity extends BaseAccountActivity {

    @ViewInject(idName = "title_bar_left")
    private View btnBack;

    @ViewInject(idName = "real_name_et")
    private EditText realNameEt;

    @ViewInject(idName = "id_card_number")
    private EditText iDCardNumber;

    @ViewInject(idName = "ignore")
    private View notCertified;

    @ViewInject(idName = "other_way")
    private View otherWay;

    @ViewInject(idName = "title_bar_center")
    private TextView titleView;

    /**
     * When true the user cannot dismiss this page from here; see skipCertification.
     */
    private boolean noBackMode;
    private boolean modifyData;// 修改实名信息时，传true
    /**
     * Passed unchanged to AuthRealNameTask; empty when started through the two-argument start, and
     * null if the extra is absent.
     */
    private String successActionName;


    public boolean getModifyData() {
        return modifyData;
    }

    /**
     * Convenience overload: back navigation allowed and an empty action name.
     */
    public static void start(Context context, boolean modifyData) {
        start(context, modifyData, false, "");
    }

    /**
     * The extra keys must match the ones read in onCreate. The page is started without a request
     * code, so it does not report a result to the caller.
     */
    public static void start(Context context, boolean modifyData, boolean noBackMode, String actionName) {
        Intent intent = new Intent(context, AuthRealNameActivity.class);
        intent.putExtra("key_extra_modify_data__", modifyData);
        intent.putExtra("__key_extra_no_back__", noBackMode);
        intent.putExtra("__key_extra_success_action_name__", actionName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults of false make a plain launch behave as a normal, dismissible certification
        // page.
        modifyData = getIntent().getBooleanExtra("key_extra_modify_data__", false);
        noBackMode = getIntent().getBooleanExtra("__key_extra_no_back__", false);
        successActionName = getIntent().getStringExtra("__key_extra_success_action_name__");

        // Hides every control that would leave the page or divert to another flow.
        if (noBackMode) {
            btnBack.setVisibility(View.GONE);
            notCertified.setVisibility(View.GONE);
            otherWay.setVisibility(View.GONE);
        }
    }

    @AfterViews
    public void afterViews() {
        titleView.setText("账户实名认证");
    }

    @ClickBinding(idNames = {
            "title_bar_left",
            "ok_btn",
            "ignore",
            "other_way"
    })
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.title_bar_left) {
            skipCertification();
        } else if (id == R.id.ok_btn) {
            submitRealName();
        } else if (id == R.id.ignore) {
            skipCertification();
        } else if (id == R.id.other_way) {
            // Request 101; a RESULT_OK from that route closes this page in onActivityResult.
            AccountNavigator.openOtherWay(this, 101, modifyData);
        }
    }

    private void submitRealName() {
        final String realName = realNameEt.getText().toString();
        final String iDCard = iDCardNumber.getText().toString();
        // Checks run in order and stop at the first failure with one toast: empty name, name
        // rejected by UsernameValidator, empty ID, then length. For example, a 15-character ID
        // passes the emptiness check but fails the length check, since only exactly 18 characters
        // is accepted; the characters themselves are not checked here.
        if (StringUtils.isEmpty(realName)) {
            ToastUtils.showToast("请输入真实姓名!");
        } else if (!UsernameValidator.isValidUsername(realName)) {
            ToastUtils.showToast("请输入正确的姓名!");
        } else if (StringUtils.isEmpty(iDCard)) {
            ToastUtils.showToast("请输入证件号码!");
        } else if (iDCard.length() != 18) {
            ToastUtils.showToast("请输入合法的证件号码!");
        } else {
            LoginParams params = new LoginParams();
            // Handed to the confirmation dialog; nothing is submitted until its onConfirm runs.
            params.setName(realName).setPassword(iDCard);
            RealNameConfirmDialog.showDialog(getSupportFragmentManager(), params, new RealNameConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Uses the final locals captured at click time, so edits made to the fields
                    // while the dialog is open do not change what is submitted.
                    AsyncRunner.execute(new AuthRealNameTask(AuthRealNameActivity.this, realName, iDCard, successActionName));
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the alternative route (101) is handled; other results are ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is always consumed, even in no-back mode where skipCertification does nothing,
        // which keeps the page on screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            skipCertification();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void skipCertification() {
        // Shared guard for the title-bar back, the skip link and the back key.
        if (!noBackMode) {
            AuthUtils.onEvent("实名认证-暂不认证");
            finish();
        }
    }

    @Override
    public String getStatName() {
        return "实名认证";
    }
}
