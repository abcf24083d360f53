package cn.callalin.android.core.api.cache.impl;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.CheckTimeGenerator;

/** The response's own "checkTime" (seconds) when it gives one, else ten minutes. */
public class DefaultCheckTimeGenerator implements CheckTimeGenerator {
    @Override
    public int getCheckTime(ApiResponse response) {
        Integer seconds = response.getJsonObject().getInteger("checkTime");
        return seconds != null && seconds >= 0 ? seconds : 10 * 60;
    }
}
