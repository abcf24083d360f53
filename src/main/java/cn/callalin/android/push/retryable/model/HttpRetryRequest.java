package cn.callalin.android.push.retryable.model;

import cn.callalin.android.core.http.HttpParam;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One request kept until it reaches the server. The params are stored as a JSON object of
 * name to value; expiredTime is when it stops being retried.
 */
public class HttpRetryRequest {

    private static final AtomicLong LAST_ID = new AtomicLong();
    private static final long LIFETIME = TimeUnit.DAYS.toMillis(7);

    private long id;
    private String host;
    private String signKey;
    private String pathParams;
    private String method;
    private String body;
    private boolean needEncrypt;
    private long expiredTime;
    private String requestGroup;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getPathParams() {
        return pathParams;
    }

    public void setPathParams(String pathParams) {
        this.pathParams = pathParams;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isNeedEncrypt() {
        return needEncrypt;
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        this.needEncrypt = needEncrypt;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getRequestGroup() {
        return requestGroup;
    }

    public void setRequestGroup(String requestGroup) {
        this.requestGroup = requestGroup;
    }

    public static class Builder {
        private final HttpRetryRequest request = new HttpRetryRequest();

        public Builder setHost(String host) {
            request.host = host;
            return this;
        }

        public Builder setSignKey(String signKey) {
            request.signKey = signKey;
            return this;
        }

        public Builder setPathParams(String pathParams) {
            request.pathParams = pathParams;
            return this;
        }

        public Builder setMethod(String method) {
            request.method = method;
            return this;
        }

        public Builder setParams(List<HttpParam> params) {
            JSONObject json = new JSONObject(true);
            if (params != null) {
                for (HttpParam param : params) {
                    json.put(param.getKey(), param.getValue());
                }
            }
            request.body = json.toJSONString();
            return this;
        }

        public Builder setRequestGroup(String requestGroup) {
            request.requestGroup = requestGroup;
            return this;
        }

        /**
         * Ids grow with the time, so stored requests replay in the order they were made.
         */
        public HttpRetryRequest build() {
            long now = System.currentTimeMillis();
            request.id = LAST_ID.updateAndGet(last -> Math.max(last + 1, now));
            request.expiredTime = now + LIFETIME;
            return request;
        }
    }
}
