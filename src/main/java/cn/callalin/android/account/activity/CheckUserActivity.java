/*
 * Verifies identity by real name and ID number: the input is checked locally and then
 * CheckUserTask runs on AsyncRunner. ChangePhoneTransferActivity launches this screen for a result
 * and expects a RESULT_OK intent carrying a change-phone session id. Users who are not yet
 * certified can jump to real-name certification instead.
 */
package cn.callalin.android.account.activity;

import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.task.CheckUserTask;
import cn.callalin.android.account.common.UsernameValidator;
import cn.callalin.android.core.api.callback.AsyncRunner;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.ClickBinding;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.annotation.ViewInject;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

@PageLayout(layoutName = "account__activity_check_user")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CheckUserActivity extends BaseAccountActivity {

    @ViewInject(idName = "id_card_number")
    private EditText IDCardNumber;

    @ViewInject(idName = "real_name")
    private EditText realNameEt;

    @ViewInject(idName = "title_bar_center")
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void afterViews() {
        titleView.setText("身份认证");
    }

    @ClickBinding(idNames = {
            "title_bar_left",
            "to_auth_real_name",
            "ok_btn"
    })
    public void onClicked(View target) {
        if (target.getId() == R.id.title_bar_left) {
            finish();
        } else if (target.getId() == R.id.to_auth_real_name) {
            //跳转实名认证页面
            if (!AccountManager.getInstance().isCertified()) {
                AccountManager.getInstance().startRealNameAuth(this);
            } else {
                ToastUtils.showToast("已经认证！");
            }
        } else if (target.getId() == R.id.ok_btn) {
            submitUserInfo();
        }
    }


    private void submitUserInfo() {
        final String realName = realNameEt.getText().toString();
        final String iDCard = IDCardNumber.getText().toString();

        // The name checks match AuthRealNameActivity, but the ID number is only checked for
        // emptiness, with no length rule, so a 15-character number, for example, is passed to the
        // task.
        if (StringUtils.isEmpty(realName)) {
            ToastUtils.showToast("请输入真实姓名");
        } else if (!UsernameValidator.isValidUsername(realName)) {
            ToastUtils.showToast("请输入正确的姓名!");
        } else if (StringUtils.isEmpty(iDCard)) {
            ToastUtils.showToast("请输入证件号码");
        } else {
            // The values are read once at submit time and handed to the task.
            AsyncRunner.execute(new CheckUserTask(this, realName, iDCard));
        }
    }


    @Override
    public String getStatName() {
        return "身份认证";
    }

}
