package cn.callalin.android.core;

import cn.callalin.android.core.config.BaseApplication;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.CoreEndpoints;
import cn.callalin.android.server.Server;

import java.io.IOException;

/**
 * The app's core start (BaseApplication.onCreate) for core's tests, with the stand-in server on a
 * loopback port and the API host setting pointing at it.
 */
public class CoreTestApp extends BaseApplication {

    public static final Server SERVER;

    static {
        try {
            SERVER = Server.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, SERVER.baseUrl());
        // The operator's remote config: analytics upload allowed.
        CoreEndpoints.of(SERVER).config.put("oort_protect_value", "true");
    }

    public CoreTestApp() {
        // Set again for every test's application: other tests may point the setting elsewhere.
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, SERVER.baseUrl());
    }

    public static CoreEndpoints core() {
        return CoreEndpoints.of(SERVER);
    }

    @Override
    protected void initMainProcess() {
    }

    @Override
    protected void initOtherProcess() {
    }

    @Override
    protected void initCommon() {
    }

    @Override
    public String getChannelName() {
        return "test";
    }

    @Override
    public String getUserCity() {
        return null;
    }
}
