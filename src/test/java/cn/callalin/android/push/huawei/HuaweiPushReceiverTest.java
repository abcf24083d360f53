package cn.callalin.android.push.huawei;

import android.content.Intent;

import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.push.PushServerSupport;
import cn.callalin.android.server.Server;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.support.api.push.PushReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import cn.callalin.android.core.config.CallalinConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The Huawei receiver: the token HMS broadcasts is registered as the primary channel's.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPushReceiverTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(ResourceLoader.API_BASE_PROPERTY);
        server.stop();
    }

    @Test
    public void hmsTokenIsRegistered() throws Exception {
        CallalinConfig.getContext().sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN)
                .setPackage(CallalinConfig.getContext().getPackageName())
                .putExtra("device_token", "hms-token-1"));

        JSONObject device = PushServerSupport.awaitDevice(server.baseUrl(), "huawei");
        assertNotNull(device);
        assertEquals("hms-token-1", device.getString("token"));
    }
}
