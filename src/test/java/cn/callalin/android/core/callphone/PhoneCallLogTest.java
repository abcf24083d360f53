package cn.callalin.android.core.callphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.callalin.android.core.NewProcessPlugin;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A call a page starts is logged when the app is back, and the log is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallLogTest {

    @Test
    public void confirmedCallIsUploadedWhenTheCallEnds() throws Exception {
        PhoneCallRequest request = new PhoneCallRequest("10086", "openres", "/shop", "提示");
        request.setNeedConfirm(true);
        PhoneCallManager manager = PhoneCallManager.getInstance();
        manager.dial(request);
        manager.dial("10086");
        assertTrue(manager.isCalling());
        manager.endCall();
        for (int i = 0; i < 100 && NewProcessPlugin.core().callLogs.isEmpty(); i++) {
            Thread.sleep(50);
        }
        JSONObject log = NewProcessPlugin.core().callLogs.get(0);
        assertEquals("10086", log.getString("phone"));
        assertEquals(PhoneCallLog.CONFIRM_YES, log.getIntValue("confirmed"));
        assertEquals("/shop", log.getString("extra"));
    }

    @Test
    public void refusedCallIsUploadedAsNotConfirmed() throws Exception {
        PhoneCallRequest request = new PhoneCallRequest("10010", "openres", "/help", "提示");
        request.setNeedConfirm(true);
        PhoneCallManager.getInstance().dial(request);
        PhoneCallManager.getInstance().cancel("10010");
        JSONObject found = null;
        for (int i = 0; i < 100 && found == null; i++) {
            synchronized (NewProcessPlugin.core().callLogs) {
                for (JSONObject log : NewProcessPlugin.core().callLogs) {
                    if ("10010".equals(log.getString("phone"))) {
                        found = log;
                    }
                }
            }
            Thread.sleep(50);
        }
        assertEquals(PhoneCallLog.CONFIRM_NO, found.getIntValue("confirmed"));
    }
}
