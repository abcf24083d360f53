/*
 * API client that posts a raw log body to the receiver endpoint, adding the signed-in user's id
 * when one is available. Every failure is logged at debug level and swallowed, so send returns
 * null instead of throwing.
 */
package cn.callalin.android.core.stat.oort.api;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSONException;

/**
 * 客户端发送 API 入口
 */
public class ReceiverApi extends BaseApiClient {

    @Override
    protected String getApiHost() {
        return "http://log-shipper.example";
    }

    @Override
    protected String getAppKey() {
        return "YOUR_LOG_SHIPPER_API_KEY";
    }

    public ApiResponse send(byte[] body) {
        ApiResponse response = null;
        try {
            String uri = "/api/open/receiver/send.htm";
            AuthUser user = AccountManager.getInstance().getUser();

            // With no user, or an empty id, the body is posted without a callalinId query
            // parameter.
            String callalinId = user != null ? user.getCallalinId() : null;
            if (StringUtils.isNotEmpty(callalinId)) {
                uri += ("?callalinId=" + callalinId);
            }
            response = post(uri, body, true);
        } catch (ApiException e) {
            LogUtils.debug("默认替换", e);
        } catch (HttpException e) {
            LogUtils.debug("默认替换", e);
        } catch (InternalException e) {
            LogUtils.debug("默认替换", e);
        } catch (JSONException e) {
            LogUtils.debug("默认替换", e);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
        return response;
    }
}
