/*
 * Sends the comma-separated server ids of routes held locally as the multipart field clientRids to
 * the route sync endpoint, and parses the reply's data array into VygRoute objects. API, HTTP and
 * internal exceptions go to the caller.
 */
package cn.callalin.android.voyager.lib.business.sync.route;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.voyager.lib.base.api.ApiConfig;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线相关Request
 * 获取分页服务端路线
 */
public class RouteSyncRequest extends ApiConfig {

    /**
     * RouteSyncManager keeps requesting while a reply holds at least this many routes.
     */
    public static final int PAGE_SIZE = 150;

    public List<VygRoute> createRequest(String strRids) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("clientRids", strRids));

        return this.postMultipart(
                "/api/open/sync/route.htm", params
        ).getDataArray(VygRoute.class);
    }
}
