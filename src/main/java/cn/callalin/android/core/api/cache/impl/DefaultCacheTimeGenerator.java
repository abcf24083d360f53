package cn.callalin.android.core.api.cache.impl;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.CacheTimeGenerator;

/** The response's own "cacheTime" (seconds) when it gives one, else one day. */
public class DefaultCacheTimeGenerator implements CacheTimeGenerator {
    @Override
    public int getCacheTime(ApiResponse response) {
        Integer seconds = response.getJsonObject().getInteger("cacheTime");
        return seconds != null && seconds > 0 ? seconds : 24 * 60 * 60;
    }
}
