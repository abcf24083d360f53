package cn.callalin.android.core.config;

import android.app.Activity;

import cn.callalin.android.core.api.BaseApiClient;

/** The app's API client that may show a start-up advert when the user comes back. */
public abstract class ApiProvider extends BaseApiClient {

    public abstract void showAd(Activity activity);
}
