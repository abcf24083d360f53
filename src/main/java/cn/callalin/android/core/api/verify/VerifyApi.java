package cn.callalin.android.core.api.verify;

import cn.callalin.android.core.api.BaseApiClient;

/** The host of the verification APIs. */
abstract class VerifyApi extends BaseApiClient {

    @Override
    protected String getApiHost() {
        return "http://verify.nav.example";
    }

    @Override
    protected String getAppKey() {
        return "*#06#YOUR_SIGN_KEY";
    }
}
