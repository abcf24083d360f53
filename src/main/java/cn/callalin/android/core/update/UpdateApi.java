package cn.callalin.android.core.update;

import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;

/** The update server: the newest version on offer, and the download/install reports. */
public class UpdateApi extends BaseApiClient {

    private final String host;

    public UpdateApi() {
        this("http://update.appvendor.example");
    }

    /** host is the base of the report URLs; they usually come whole, so "" will do. */
    public UpdateApi(String host) {
        this.host = host;
    }

    @Override
    protected String getApiHost() {
        return host;
    }

    @Override
    protected String getAppKey() {
        return "*#06#YOUR_SIGN_KEY";
    }

    /** The version that a user who asks for updates is offered. */
    public CheckUpdateInfo fetchManualUpdate() throws ApiException, HttpException, InternalException {
        return getObject("/api/open/update/check.htm?manual=true", CheckUpdateInfo.class);
    }

    /** Calls a report URL that came with the update info. */
    public void createRequest(String url) throws ApiException, HttpException, InternalException {
        get(url);
    }
}
