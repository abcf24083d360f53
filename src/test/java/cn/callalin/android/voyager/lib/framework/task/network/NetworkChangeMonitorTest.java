package cn.callalin.android.voyager.lib.framework.task.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Network changes reach the listeners of NetworkChangeManager through the monitor the main screen
 * registers: once per real change, old and new status in order, and none after unregistering.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeMonitorTest {

    private static void connect(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(type, info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listenersHearEachChangeWhileRegistered() {
        connect(ConnectivityManager.TYPE_WIFI);
        final List<String> changes = new ArrayList<>();
        NetworkChangeManager.NetworkChangeListener listener = new NetworkChangeManager.NetworkChangeListener() {
            @Override
            public void onNetStatusChanged(NetworkChangeManager.NetStatus oldNetStatus, NetworkChangeManager.NetStatus newNetStatus) {
                changes.add(oldNetStatus + "->" + newNetStatus);
            }
        };
        NetworkChangeManager.INSTANCE.addListener(listener);
        NetworkChangeMonitor monitor = new NetworkChangeMonitor();
        monitor.registerNetworkReceiver();
        try {
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                    .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
            connect(ConnectivityManager.TYPE_MOBILE);
            connect(ConnectivityManager.TYPE_MOBILE);
            monitor.unregisterNetworkReceiver();
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                    .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
            connect(ConnectivityManager.TYPE_WIFI);
        } finally {
            NetworkChangeManager.INSTANCE.removeListener(listener);
        }
        assertEquals("[WIFI->MOBILE]", changes.toString());
    }
}
