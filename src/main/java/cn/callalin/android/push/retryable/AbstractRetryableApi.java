/*
 * Queues a POST call so it can be sent later and retried. enqueue stores the request and then
 * starts a pass of RetryScheduler.
 */
package cn.callalin.android.push.retryable;

import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.push.retryable.model.HttpRetryRequest;
import cn.callalin.android.push.retryable.store.RetryableRequestStore;

import java.util.List;

public abstract class AbstractRetryableApi extends BaseApiClient {

    /**
     * Returns the stored request's id; RetryScheduler sends the same id as __extra_request_id in
     * its progress broadcast.
     */
    public long enqueue(String apiName, List<HttpParam> params) {
        HttpRetryRequest.Builder builder = new HttpRetryRequest.Builder();
        builder.setHost(getApiHost());
        builder.setSignKey(getAppKey());
        builder.setPathParams(apiName);
        builder.setMethod("POST");
        builder.setParams(params);
        // The group lets RetryScheduler hold back the other requests in this group after one of
        // them fails to reach the server.
        builder.setRequestGroup(getRequestGroup());
        HttpRetryRequest httpRetryRequest = builder.build();
        RetryableRequestStore.getInstance().save(httpRetryRequest);
        long id = httpRetryRequest.getId();
        // Called after saving so that the scheduler's pass can include this new request.
        RetryScheduler.retryPending();
        return id;
    }

    public abstract String getRequestGroup();
}
