package cn.callalin.android.core.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The device id that another app of the family broadcasts, as DeviceIdManager sends it, is the one this app gives. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdReceiverTest {

    @Test
    public void anOlderDeviceIdFromAnotherAppIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri data = Uri.parse("callalin://update-device-id.cn").buildUpon()
                .appendQueryParameter("deviceId", "{\"deviceId\":\"family-device-1\",\"time\":1}")
                .appendQueryParameter("from", "cn.callalin.android.other").build();
        Intent broadcast = new Intent("cn.callalin.action.core.uim").setData(data);
        // As the system hands another app's broadcast on (Robolectric's own delivery matches
        // manifest receivers by action alone, and the broadcast carries data): to the exported
        // receivers whose filters match it.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertEquals(1, receivers.size());
        ActivityInfo receiver = receivers.get(0).activityInfo;
        assertTrue(receiver.exported);
        ((BroadcastReceiver) Class.forName(receiver.name).newInstance()).onReceive(app, broadcast);
        assertEquals("family-device-1", DeviceIdManager.getDeviceId());
    }
}
