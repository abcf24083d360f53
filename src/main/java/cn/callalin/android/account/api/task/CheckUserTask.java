/*
 * Checks a user name and code in the background and hands the resulting session id back to the
 * caller. The string from checkCertifiedForPhone goes into the result intent under
 * __change_phone_session_id__, and the activity finishes with RESULT_OK. Progress and error toasts
 * come from ActivityTask.
 */
package cn.callalin.android.account.api.task;

import android.app.Activity;
import android.content.Intent;

import cn.callalin.android.account.activity.CheckUserActivity;
import cn.callalin.android.account.api.ChangePhoneApi;

public class CheckUserTask extends ActivityTask {

    ChangePhoneApi api = new ChangePhoneApi();
    private String userName;
    private String code;

    public CheckUserTask(CheckUserActivity activity, String userName, String code) {
        super(activity, "验证身份");
        this.userName = userName;
        this.code = code;
    }

    public String checkUser() throws Exception {
        return api.checkCertifiedForPhone(userName, code);
    }

    public void returnSessionId(String sessionId) {
        CheckUserActivity activity = (CheckUserActivity) getActivity();
        Intent intent = new Intent();
        intent.putExtra("__change_phone_session_id__", sessionId);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onSuccess(Object o) {
        returnSessionId((String) o);
    }

    @Override
    public Object doInBackground() throws Exception {
        return checkUser();
    }
}
