/*
 * Client for the master service, whose single call returns the slave host that message fetches and
 * activity reports go to.
 */
package cn.callalin.android.message.api;

import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.message.api.data.SlaveInfo;

public class MasterHostApi extends BaseApiClient {


    /**
     * Public and non-final, so the master base URL can be replaced at runtime before the next
     * request.
     */
    public static String masterUrl = "http://master.message.example";

    public SlaveInfo getSlaveInfo() throws InternalException, ApiException, HttpException {
        return get("/api/open/master/slave-host.htm").getData(SlaveInfo.class);
    }

    @Override
    protected String getApiHost() {
        return masterUrl;
    }

    @Override
    protected String getAppKey() {
        return "*#06#R6NwqXl5mmqJSHOTPJl1eop8";
    }
}
