/*
 * Lets the user choose how to prove ownership before changing the bound phone: by the current
 * mobile (request 101) or by an identity check in CheckUserActivity (request 102). If either route
 * returns RESULT_OK, the confirm screen opens (request 103) with the session id from the returned
 * intent and a mode flag of 1 or 0 respectively. When confirmation succeeds, this page shows a
 * toast, reports RESULT_OK to its caller and closes.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.ClickBinding;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.annotation.ViewInject;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

@PageLayout(layoutName = "account__activity_change_phone_transfer")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ChangePhoneTransferActivity extends BaseAccountActivity {

    @ViewInject(idName = "title_bar_center")
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void afterViews() {
        titleView.setText("更换手机");
    }

    @ClickBinding(idNames = {
            "title_bar_left",
            "change_mobile",
            "to_auth_real_name"
    })
    public void onClicked(View target) {
        if (target.getId() == R.id.title_bar_left) {
            finish();
        } else if (target.getId() == R.id.change_mobile) {
            AccountNavigator.openChangeMobile(this, 101);
        } else if (target.getId() == R.id.to_auth_real_name) {
            startActivityForResult(
                    new Intent(this, CheckUserActivity.class),
                    102);
        }
    }

    @Override
    public String getStatName() {
        return "更换手机-选择更换方式";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The session id is read from the returned intent's extras; the two routes differ only in
        // the last argument.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            AccountNavigator.openChangePhoneConfirm(
                    this,
                    103,
                    data.getStringExtra("__change_phone_session_id__"),
                    1);
        }

        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            AccountNavigator.openChangePhoneConfirm(
                    this,
                    103,
                    data.getStringExtra("__change_phone_session_id__"),
                    0);
        }

        // Passing RESULT_OK up lets the launching screen update what it shows.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            ToastUtils.showToast("手机号更换成功!");
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
