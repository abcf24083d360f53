package cn.callalin.android.account.activity.handler;

import cn.callalin.android.account.AccountInnerHelper;
import cn.callalin.android.account.activity.ValidationActivity;
import cn.callalin.android.account.api.BindApi;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.api.task.ActivityTask;
import cn.callalin.android.core.api.callback.AsyncRunner;

/**
 * ValidationActivity flow 2 (bind mobile): the code binds the phone and logs the user in.
 */
public class BindMobileHandler extends ValidationHandler {

    public BindMobileHandler(ValidationActivity activity) {
        super(activity);
    }

    @Override
    public void submitCode(final String smsId, final String smsCode) {
        AsyncRunner.execute(new ActivityTask(activity, "绑定手机") {
            @Override
            public Object doInBackground() throws Exception {
                return new BindApi().submitBindSms(smsId, smsCode);
            }

            @Override
            public void onSuccess(Object user) {
                AccountInnerHelper.handleLoginResult(activity, activity.getBaseModel(), (UserInfoResponse) user);
                finishWithResult(null);
            }
        });
    }
}
