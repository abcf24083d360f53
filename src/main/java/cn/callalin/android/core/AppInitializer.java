package cn.callalin.android.core;

import android.app.Application;

import cn.callalin.android.core.identity.DeviceIdStore;

/** Work that comes first in every process: the device id is loaded, or made and stored. */
public class AppInitializer {

    public static void init(Application application) {
        DeviceIdStore.loadOrCreateId(application);
    }
}
