/*
 * Submits or updates identity-card verification with a name and card number. Both methods send the
 * same three fields and differ only in path, and they report success as the response's isSuccess
 * flag without parsing any data.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证
 */
public class CertifiedApi extends AuthApi {

    public boolean submitCertified(String name, String cardNo) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("name", name));
        params.add(new HttpParam("cardNo", cardNo));
        // The type field is always the fixed value idCard, so these methods can only send that
        // kind of card.
        params.add(new HttpParam("type", "idCard"));
        ApiResponse apiResponse = postMultipart("/certified/submit.htm", params);
        return apiResponse.isSuccess();
    }

    public boolean updateCertified(String name, String cardNo) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("name", name));
        params.add(new HttpParam("cardNo", cardNo));
        params.add(new HttpParam("type", "idCard"));
        ApiResponse apiResponse = postMultipart("/certified/update.htm", params);
        return apiResponse.isSuccess();
    }
}
