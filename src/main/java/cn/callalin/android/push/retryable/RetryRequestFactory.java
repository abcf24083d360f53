/*
 * Rebuilds a callable API client from a stored HttpRetryRequest, using the stored host, sign key,
 * method, path and body. RetryScheduler calls create, then isExpired, then execute.
 */
package cn.callalin.android.push.retryable;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.push.retryable.model.HttpRetryRequest;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedList;
import java.util.List;

class RetryRequestFactory {

    public static RestoredRetryableRequest create(HttpRetryRequest request) {
        return new RestoredRetryableRequest(request);
    }

    public static class RestoredRetryableRequest extends BaseApiClient {

        private HttpRetryRequest request;

        public RestoredRetryableRequest(HttpRetryRequest request) {
            this.request = request;
        }

        @Override
        protected String getApiHost() {
            return request.getHost();
        }

        @Override
        protected String getAppKey() {
            return request.getSignKey();
        }

        /**
         * Turns the stored JSON body into form params: {"a":1,"b":"x"} gives a="1" and b="x". A
         * body that parses to null gives an empty list. Values go through String.valueOf, so
         * nested objects become their string form and JSON null becomes "null".
         */
        private List<HttpParam> buildParams() {
            List<HttpParam> params = new LinkedList<HttpParam>();
            JSONObject jsonObject = JSONObject.parseObject(request.getBody());
            if (jsonObject != null) {
                for (String key : jsonObject.keySet()) {
                    params.add(new HttpParam(key, String.valueOf(jsonObject.get(key))));
                }
            }
            return params;
        }

        /**
         * true means the record is finished and can be deleted; false means the server could not
         * be reached and the record stays for a later pass.
         */
        public boolean execute() {
            if (request == null) {
                // A null request has nothing to send, so it counts as finished.
                return true;
            }
            try {
                ApiResponse response = null;
                if ("GET".equalsIgnoreCase(request.getMethod())) {
                    response = get(request.getPathParams());
                } else if ("POST".equalsIgnoreCase(request.getMethod())) {
                    // Encrypted requests send the raw stored body; the others send form params
                    // rebuilt from it.
                    if (request.isNeedEncrypt()) {
                        response = postBody(request.getPathParams(), request.getBody());
                    } else {
                        response = postMultipart(request.getPathParams(), buildParams());
                    }
                }
                LogUtils.debug("RestoredRetryableRequest", request.getHost() + request.getMethod() + "=>" + response.isSuccess());
            } catch (ApiException e) {
                LogUtils.logException("Exception", e);
            } catch (HttpException e) {
                LogUtils.logException("Exception", e);
                return false;
            } catch (InternalException e) {
                LogUtils.logException("Exception", e);
                return false;
            }
            return true;
        }

        public boolean isExpired() {
            // Expired only when the stored expiry time is strictly earlier than now.
            return request.getExpiredTime() < System.currentTimeMillis();
        }
    }
}
