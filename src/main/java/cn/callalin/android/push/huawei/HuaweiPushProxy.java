/*
 * Maps the PushHandler lifecycle hooks onto the Huawei HMS agent. setContext initialises the agent
 * and requests a token, and onInit and onStop switch receipt of normal messages off and on.
 * onDestroy narrows the Xiaomi topic subscriptions to a single backup topic. Time-range and status
 * changes are ignored for this channel.
 */
package cn.callalin.android.push.huawei;

import android.content.Context;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.push.PushHandler;
import cn.callalin.android.push.mipush.MiPushTopics;

import com.huawei.android.hms.agent.HMSAgent;

import java.util.ArrayList;

public class HuaweiPushProxy extends PushHandler {

    public static final String TAG = HuaweiPushProxy.class.getSimpleName();

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Initialises with the app context from CallalinConfig, not the context argument. The result
        // code is only logged.
        HMSAgent.init(CallalinConfig.getContext());
        // The handler receives only a return code; the token itself is delivered to the onToken
        // callback of a PushReceiver such as HuaweiPushReceiver.
        HMSAgent.Push.getToken(new com.huawei.android.hms.agent.push.handler.GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                LogUtils.debug(TAG, "huawei init rtnCode:" + rtnCode);
            }
        });
    }

    @Override
    public void onTimeRangeChanged(int startHour, int startMinute, int endHour, int endMinute) {
        // 华为通道不设置时间段
    }

    @Override
    public void onInit() {
        // 暂停华为推送
        HMSAgent.Push.enableReceiveNormalMsg(false, new com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler() {
            @Override
            public void onResult(int rtnCode) {
                LogUtils.error(HuaweiPushProxy.class.getName(), "huawei pausePush rtnCode:" + rtnCode);
            }
        });
    }

    @Override
    public void onStop() {
        // 恢复华为推送
        HMSAgent.Push.enableReceiveNormalMsg(true, new com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler() {
            @Override
            public void onResult(int rtnCode) {
                LogUtils.error(HuaweiPushProxy.class.getName(), "huawei resumePush rtnCode:" + rtnCode);
            }
        });
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onDestroy() {
        // syncTopics unsubscribes every other Xiaomi topic, so after this call the device stays
        // subscribed to this one topic only.
        MiPushTopics.syncTopics(new ArrayList<String>() {{
            add("backup_mipush_in_huawei"); // 小米推送只订阅这一个主题
        }});
    }
}
