/*
 * One stored API response with two absolute ms times: expireTime, after which the data is
 * discarded, and cachedTime, after which AUTO mode fetches again. It also holds an ETag for
 * conditional requests.
 */
package cn.callalin.android.core.api.cache;

import cn.callalin.android.core.api.ApiResponse;

import com.alibaba.fastjson.JSONObject;

/**
 * 缓存对象
 */
public class CacheEntry {

    private String eTag;
    private ApiResponse response;
    private long cachedTime;
    private long expireTime;

    public CacheEntry() {

    }

    /**
     * Reads the ETag from the "eTag" key of the response JSON, so response must not be null; the
     * no-arg constructor leaves eTag null.
     */
    public CacheEntry(ApiResponse response, long chachedTime, long expireTime) {
        this.response = response;
        this.cachedTime = chachedTime;
        this.expireTime = expireTime;
        JSONObject entry = response.getJsonObject();
        eTag = entry.getString("eTag");
    }

    public String getETag() {
        return eTag;
    }

    public ApiResponse getResponse() {
        return response;
    }

    public void setResponse(ApiResponse response) {
        this.response = response;
    }

    /**
     * 需要重新检查网络数据的时间点（ms）
     */
    public long getCachedTime() {
        return cachedTime;
    }

    public void setCachedTime(long cachedTime) {
        this.cachedTime = cachedTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

}
