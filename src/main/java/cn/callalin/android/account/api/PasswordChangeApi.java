/*
 * Changes a password by posting the old and new passwords, each passed through
 * CryptoUtils.encrypt. The response is discarded, so the caller gets nothing back beyond the
 * declared exceptions.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.crypto.CryptoUtils;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

public class PasswordChangeApi extends AuthApi {

    public void changePassword(String oldPassword, String newPassword) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("oldPassword", CryptoUtils.encrypt(oldPassword)));
        params.add(new HttpParam("newPassword", CryptoUtils.encrypt(newPassword)));
        postMultipart("/change-password/submit.htm", params);
    }
}
