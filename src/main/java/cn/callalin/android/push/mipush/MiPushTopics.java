/*
 * Helpers around the Xiaomi client that read meta-data config, bring topic subscriptions in line
 * with a wanted list, and remove every alias and user account, all using the app context from
 * CallalinConfig.
 */
package cn.callalin.android.push.mipush;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.push.helper.PushUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

public class MiPushTopics {

    /***
     * 根据字段名返回meta-data相关的值
     * @param meta 字段名
     * @return meta-data标签内对应的值
     */
    public static String getConfigValue(String meta) {
        return PushUtils.getMetaValue(CallalinConfig.getContext(), meta, "_");
    }


    /**
     * 同步小米推送的主题
     */
    public static void syncTopics(ArrayList<String> miTopics) {
        // A null list means no topics are wanted, so every current subscription is removed.
        if (null == miTopics) miTopics = new ArrayList<>();

        List<String> oldTopics = MiPushClient.getAllTopic(CallalinConfig.getContext());
        // Topics that are both subscribed and wanted are dropped from the list, so only new ones
        // get subscribed below; for example, current [h5, news] with wanted [h5] unsubscribes news
        // and subscribes nothing. The caller's list is changed in place.
        for (String topic : oldTopics) {
            if (!miTopics.contains(topic)) {
                MiPushClient.unsubscribe(CallalinConfig.getContext(), topic, null);
            } else {
                miTopics.remove(topic);
            }
        }

        for (String topic : miTopics) {
            MiPushClient.subscribe(CallalinConfig.getContext(), topic, null);
        }
    }

    /**
     * 清除别名
     */
    public static void clearAliases() {
        List<String> aliases = MiPushClient.getAllAlias(CallalinConfig.getContext());
        // A null or empty alias list is skipped without any client call.
        if (CollectionUtils.isNotEmpty(aliases)) {
            for (String alias : aliases) {
                MiPushClient.unsetAlias(CallalinConfig.getContext(), alias, null);
            }
        }
    }

    /**
     * 清除用户账号
     */
    public static void clearUserAccounts() {
        List<String> accounts = MiPushClient.getAllUserAccount(CallalinConfig.getContext());
        if (CollectionUtils.isNotEmpty(accounts)) {
            for (String account : accounts) {
                MiPushClient.unsetUserAccount(CallalinConfig.getContext(), account, null);
            }
        }
    }

}
