/*
 * Maps the PushHandler hooks onto the Xiaomi push client. setContext registers with the app id and
 * key read from meta-data, and onInit and onStop pause and resume push. Time-range and status
 * changes are passed through, and onDestroy resets topic subscriptions to the default h5 topic.
 */
package cn.callalin.android.push.mipush;

import android.content.Context;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.push.PushHandler;

import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;

public class MiPushProxy extends PushHandler {

    @Override
    public void setContext(Context context) {
        super.setContext(context);

        // Push SDK file logging is turned on only in debuggable builds.
        if (CallalinConfig.isDebuggable()) {
            Logger.enablePushFileLog(this.context);
        }
        String appId = MiPushTopics.getConfigValue("MI_PUSH_APP_ID");
        String appKey = MiPushTopics.getConfigValue("MI_PUSH_APP_KEY");

        LogUtils.debug("MiPushProxy", "MiPushClient init appId:" + appId + " appKey:" + appKey);

        // Registration is skipped entirely when either value is empty, so no register command is
        // issued from here.
        if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(appKey)) {
            LogUtils.error("MiPushProxy", "mipush的配置信息为空,不初始化");
            return;
        }
        // Uses the inherited context field rather than the argument, as the other hooks below also
        // do.
        MiPushClient.registerPush(this.context, appId, appKey);
    }

    @Override
    public void onTimeRangeChanged(int startHour, int startMinute, int endHour, int endMinute) {
        MiPushClient.setAcceptTime(this.context, startHour, startMinute, endHour, endMinute, null);
    }

    @Override
    public void onInit() {
        MiPushClient.pausePush(this.context, null);
    }

    @Override
    public void onStop() {
        MiPushClient.resumePush(this.context, null);
    }

    @Override
    public void onStatusChanged(int status) {
        // The status integer is passed unchanged as the local notification type, with no range
        // check here.
        MiPushClient.setLocalNotificationType(context, status);
    }

    @Override
    public void onDestroy() {
        MiPushTopics.syncTopics(new ArrayList<String>() {{
            add("h5"); // 小米推送默认订阅一个主题
        }});
    }
}
