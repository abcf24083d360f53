/*
 * Submits a real name and ID card number in the background, then records the outcome and closes
 * the activity. doInBackground calls authenticate, and its Boolean result reaches handleResult
 * through onSuccess. The activity's getModifyData flag chooses between updating an existing
 * certification and submitting a first one.
 */
package cn.callalin.android.account.api.task;

import android.app.Activity;
import android.content.Intent;

import cn.callalin.android.account.AccountInnerHelper;
import cn.callalin.android.account.activity.AuthRealNameActivity;
import cn.callalin.android.account.api.CertifiedApi;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.StringUtils;

public class AuthRealNameTask extends ActivityTask {

    CertifiedApi authApi = new CertifiedApi();
    private String realName;
    private String idCard;
    private String broadcastAction;


    public AuthRealNameTask(AuthRealNameActivity activity, String realName, String idCard, String broadcastAction) {
        super(activity, "实名认证");
        this.realName = realName;
        this.idCard = idCard;
        this.broadcastAction = broadcastAction;
    }

    public Boolean authenticate() throws Exception {
        if(((AuthRealNameActivity) getActivity()).getModifyData()){
            return authApi.updateCertified(realName,idCard);
        } else {
            return authApi.submitCertified(realName,idCard);
        }
    }

    public void handleResult(Boolean result) {
        AuthRealNameActivity activity = (AuthRealNameActivity) getActivity();
        // The result is stored even when it is false, and the activity still finishes with
        // RESULT_OK.
        AccountInnerHelper.updateCertified(result);
        // A broadcast goes out only when an action name was supplied. Its extra is the name and ID
        // joined by a comma, as realName,idCard.
        if(StringUtils.isNotEmpty(broadcastAction)){
            Intent intent = new Intent(broadcastAction);
            intent.putExtra("__account_login_extra_data__", realName + "," + idCard);
            CallalinConfig.getBroadcastManager().sendBroadcast(intent);
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onSuccess(Object o) {
        handleResult((Boolean) o);
    }

    @Override
    public Object doInBackground() throws Exception {
        return authenticate();
    }
}
