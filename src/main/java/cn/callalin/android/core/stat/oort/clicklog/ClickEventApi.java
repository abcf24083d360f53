/*
 * API client for naming click events. addEvent registers a name for an event id, and createRequest
 * looks up the stored record for an id; both send multipart posts.
 */
package cn.callalin.android.core.stat.oort.clicklog;

import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;

import java.util.ArrayList;
import java.util.List;

public class ClickEventApi extends BaseApiClient {

    @Override
    protected String getApiHost() {
        return "http://log-admin.example";
    }

    @Override
    protected String getAppKey() {
        return "YOUR_CLICK_EVENT_API_KEY";
    }

    /**
     * API, HTTP and internal failures propagate to the caller. The response is not read, so a call
     * that returns normally counts as success.
     */
    public void addEvent(String eventId, String eventName) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("clientEventId", eventId));
        params.add(new HttpParam("clientEventName", eventName));
        String url = "/api/open/client-event/add.htm";
        postMultipart(url, params);
    }

    public ClickEventModel createRequest(String eventId) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("clientEventId", eventId));
        String url = "/api/open/client-event/view.htm";
        // The data part of the response is mapped onto ClickEventModel.
        return postMultipart(url, params).getData(ClickEventModel.class);
    }

}
