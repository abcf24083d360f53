/*
 * Sends the comma-separated server ids of points held locally as the multipart field clientPids to
 * the point sync endpoint, and parses the reply's data array into VygPoint objects. API, HTTP and
 * internal exceptions go to the caller.
 */
package cn.callalin.android.voyager.lib.business.sync.point;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.voyager.lib.base.api.ApiConfig;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线打点相关Request
 * 分页获取服务端打点
 */
public class PointSyncRequest extends ApiConfig {

    /**
     * PointSyncManager keeps requesting while a reply holds at least this many points.
     */
    public static final int PAGE_SIZE = 300;

    public List<VygPoint> createRequest(String strPids) throws InternalException, ApiException, HttpException {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("clientPids", strPids));

        return this.postMultipart(
                "/api/open/sync/point.htm", params
        ).getDataArray(VygPoint.class);
    }
}
