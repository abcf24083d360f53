package cn.callalin.android.push.huawei;

import android.content.Intent;

import cn.callalin.android.push.PushManager;
import cn.callalin.android.push.PushServerSupport;
import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.server.Server;
import cn.callalin.android.share.ShareTestSupport;

import com.huawei.hms.support.api.push.PushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import cn.callalin.android.core.config.CallalinConfig;

import static org.junit.Assert.assertEquals;

/**
 * The Huawei receiver: the token HMS broadcasts is registered as the primary channel's.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPushReceiverTest {

    /** Started before the app is created: the app's start registers with it. */
    private static final Server server = NewProcessPlugin.server();

    @Test
    public void hmsTokenIsRegistered() throws Exception {
        // The app's start registers Xiaomi push first.
        ShareTestSupport.await(() -> PushManager.getInstance().isRegistered());
        CallalinConfig.getContext().sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN)
                .setPackage(CallalinConfig.getContext().getPackageName())
                .putExtra("device_token", "hms-token-1"));

        assertEquals("hms-token-1", PushServerSupport.awaitToken(server.baseUrl(), "huawei"));
    }
}
