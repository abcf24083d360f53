package cn.callalin.android.jupiter.api;

import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.push.PushStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user-profile server: the device's location codes and push id, and what became of a push.
 */
public class JupiterApi extends BaseApiClient {

    private static final JupiterApi INSTANCE = new JupiterApi();

    public static JupiterApi getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getApiHost() {
        return "http://jupiter.example";
    }

    @Override
    protected String getAppKey() {
        return "APP_KEY_PLACEHOLDER";
    }

    /**
     * true when the server took the codes; failures are only logged.
     */
    public boolean uploadLocationCodes(String cityCode, String provinceCode) {
        try {
            return post("/api/open/jupiter/location.htm",
                    new HttpParam("cityCode", cityCode), new HttpParam("provinceCode", provinceCode));
        } catch (Exception e) {
            LogUtils.debug("JupiterApi", e);
            return false;
        }
    }

    public boolean uploadPushId(String pushId) throws ApiException, HttpException, InternalException {
        return post("/api/open/jupiter/push-id.htm", new HttpParam("pushId", pushId));
    }

    public void reportPushStatus(String pid, String requestId, PushStatus status) throws ApiException, HttpException, InternalException {
        post("/api/open/jupiter/push-status.htm", new HttpParam("pid", pid),
                new HttpParam("requestId", requestId), new HttpParam("status", status.name()));
    }

    private boolean post(String path, HttpParam... params) throws ApiException, HttpException, InternalException {
        List<HttpParam> list = new ArrayList<>(Arrays.asList(params));
        return postMultipart(path, list).isSuccess();
    }
}
