package cn.callalin.android.core.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.core.stat.oort.OortManager;
import cn.callalin.android.core.stat.oort.bridge.OortBridgeUtils;
import cn.callalin.android.core.stat.oort.model.OortLogEntity;
import cn.callalin.android.core.stat.oort.storage.LogStorage;
import cn.callalin.android.core.utils.StatUtils;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Analytics events are stored, then sent to the log receiver when the logs are flushed. */
@RunWith(RobolectricTestRunner.class)
public class OortUploadTest {

    private static boolean received(String event) {
        List<JSONObject> events;
        synchronized (NewProcessPlugin.core().logEvents) {
            events = new ArrayList<>(NewProcessPlugin.core().logEvents);
        }
        for (JSONObject e : events) {
            if (event.equals(e.getString("event"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loggedEventReachesTheReceiverOnFlush() throws Exception {
        Map<String, Object> properties = new HashMap<>();
        properties.put("from", "test");
        StatUtils.onEventWithParams("route", "打开路线详情", properties, 0);
        assertTrue(OortManager.getInstance() != null);
        for (int i = 0; i < 100 && !received("打开路线详情"); i++) {
            if (i % 10 == 0) {
                OortManager.getInstance().flush();
            }
            Thread.sleep(50);
        }
        assertTrue(received("打开路线详情"));
    }

    @Test
    public void eventLoggedAfterTheClockWasSetBackIsSentOnce() throws Exception {
        long now = System.currentTimeMillis();
        LogStorage.getInstance().save(new OortLogEntity("route", "调钟之前", null, now, 0));
        LogStorage.getInstance().save(new OortLogEntity("route", "调钟之后", null, now - 3600000L, 0));
        for (int i = 0; i < 100 && LogStorage.getInstance().hasLogs(); i++) {
            if (i % 10 == 0) {
                OortManager.getInstance().flush();
            }
            Thread.sleep(50);
        }
        int sent = 0;
        for (JSONObject e : new ArrayList<>(NewProcessPlugin.core().logEvents)) {
            sent += "调钟之后".equals(e.getString("event")) ? 1 : 0;
        }
        assertTrue(received("调钟之前"));
        assertEquals(1, sent);
    }
}
