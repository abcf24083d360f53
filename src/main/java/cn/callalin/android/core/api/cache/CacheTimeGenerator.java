package cn.callalin.android.core.api.cache;

import cn.callalin.android.core.api.ApiResponse;

/** How long, in seconds, a response may be served from the cache at all. */
public interface CacheTimeGenerator {
    int getCacheTime(ApiResponse response);
}
