package cn.callalin.android.core.api.cache;

import cn.callalin.android.core.api.ApiResponse;

/** How long, in seconds, a cached response is used before the network is asked again. */
public interface CheckTimeGenerator {
    int getCheckTime(ApiResponse response);
}
