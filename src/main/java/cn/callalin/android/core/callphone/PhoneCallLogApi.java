/*
 * Uploads a batch of call records to a remote API. The list is turned into JSON, posted as a
 * multipart form with the current time, and the ApiResponse is returned. The host and app key that
 * BaseApiClient uses come from the two overrides.
 */
package cn.callalin.android.core.callphone;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.List;

public class PhoneCallLogApi extends BaseApiClient {

    @Override
    protected String getApiHost() {
        return "http://call2.example";
    }

    @Override
    protected String getAppKey() {
        return "*#06#YOUR_SIGN_KEY";
    }

    /**
     * Returns null if serialization or the post throws, so callers must check for null; there is
     * no retry.
     */
    public ApiResponse uploadCallLogs(List<PhoneCallLog> logList) {
        ApiResponse response = null;
        try {
            List<HttpParam> datas = new ArrayList<HttpParam>();
            // WriteMapNullValue writes null properties as explicit nulls, so every field of each
            // record appears in the JSON.
            String json = JSON.toJSONString(logList, SerializerFeature.WriteMapNullValue);
            datas.add(new HttpParam("callPhoneLogs", json));
            // Sent as the decimal string of epoch milliseconds at send time.
            datas.add(new HttpParam("nowTime", System.currentTimeMillis() + ""));
            LogUtils.info("CallPhoneManager", "sent json " + json);
            response = postMultipart("/api/open/call-phone-log/batch-create.htm", datas);
        } catch (Exception e) {
            LogUtils.error("默认替换", e);
        }
        return response;
    }

}
