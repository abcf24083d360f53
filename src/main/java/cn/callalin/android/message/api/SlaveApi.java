/*
 * Client for the slave host. It fetches messages from a cursor position and reports the device as
 * active with its push tags. Requests carry the signed-in user's auth token as a header.
 */
package cn.callalin.android.message.api;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.UrlUtils;
import cn.callalin.android.message.api.data.MessageRootData;
import cn.callalin.android.push.PushManager;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SlaveApi extends BaseApiClient {

    private String slaveHost;

    public SlaveApi(String apiHost) {
        super();
        this.slaveHost = apiHost;
    }

    /**
     * An empty cursor leaves out the cursor parameter; a non-empty one is URL-encoded as UTF-8
     * into the query. A non-success response yields null rather than an exception.
     */
    public MessageRootData createRequest(String cursor) throws InternalException, ApiException, HttpException {
        StringBuilder sb = new StringBuilder("/api/open/v2/message/receive.htm");
        if (StringUtils.isNotEmpty(cursor))
            sb.append("?cursor=").append(UrlUtils.encode(cursor, "UTF-8"));
        ApiResponse response = get(sb.toString());
        if (response.isSuccess())
            return response.getData(MessageRootData.class);
        return null;
    }

    public void reportActive() throws InternalException, ApiException, HttpException {
        List<String> tags = PushManager.getInstance().getTags();
        // When there are no tags, an empty JSON array is sent instead of null.
        String body = JSON.toJSONString(tags == null ? Collections.emptyList() : tags);
        postBody("/api/open/user/active.htm", body);
    }

    @Override
    protected String getApiHost() {
        return slaveHost;
    }

    @Override
    protected String getAppKey() {
        return "*#06#g0Nxi3iWg4aQRZBukqhDl6eE";
    }

    @Override
    protected Map<String, String> getHeaders() {
        AuthUser userInfo = AccountManager.getInstance().getUser();
        // A signed-out user gets no header map, so no auth token is sent.
        if(userInfo == null) {
            return null;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("authToken", userInfo.getAuthToken());
        return headers;
    }
}
