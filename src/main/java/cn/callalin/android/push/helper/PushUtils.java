/*
 * Helpers on the push entry path: parse a raw JSON message into PushData, start PushActivity with
 * it, and read manifest meta-data values for channel setup. launchPushActivity sets the
 * "_push_data" and "_push_provider" extras that PushActivity.parseIntent reads on its non-oppo,
 * non-huawei path.
 */
package cn.callalin.android.push.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.push.activity.PushActivity;
import cn.callalin.android.push.data.PushData;

import java.util.UUID;

import org.json.JSONObject;

public class PushUtils {

    public static PushData parsePushData(String rawMessage) {
        PushData pushData =null;
        try {
            // Unparseable JSON falls to the catch and returns null; fields are read with
            // MiscUtils.optString.
            JSONObject json = new JSONObject(rawMessage);
            pushData = new PushData();
            pushData.setDataContent(MiscUtils.optString(json, "data"));
            pushData.setPid(MiscUtils.optString(json, "pid"));
            pushData.setSuffix(MiscUtils.optString(json, "suffix"));
            pushData.setShowAction(MiscUtils.optString(json, "showAction"));
            pushData.setShowUrl(MiscUtils.optString(json, "showUrl"));
            pushData.setRequestId(MiscUtils.optString(json, "_request_id"));
            pushData.setMcUrl(MiscUtils.optString(json, "_mc_url"));
        } catch (Exception e) {
            LogUtils.logException("Exception", e);
            pushData = null;
        }
        return pushData;
    }

    public static void launchPushActivity(Context context, PushData pushData, String provider) {
        if (pushData != null) {
            Intent intent = new Intent(context, PushActivity.class);
            intent.putExtra("_push_data", pushData);
            intent.putExtra("_push_provider", provider);
            // A random action makes each launch intent distinct under Intent.filterEquals.
            intent.setAction(UUID.randomUUID().toString());
            // Required when the context is not an Activity, such as a service or receiver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /*                       获取推送的通道初始值*/

    public static String getMetaValue(Context context, String metaKey, String packageName) {
        // Meta-data is read from the application named by CallalinConfig.getPackageName(), not
        // from the context's own package. Non-string values go through String.valueOf. When
        // packageName is given it must prefix the value and is stripped: value "pkg.abc" with
        // packageName "pkg." returns "abc"; a mismatch is logged and null returned. A missing key
        // or any exception also yields null.
        String metaValue = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(CallalinConfig.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData != null ? appInfo.metaData.get(metaKey) : null;
            if (value != null) {
                String fullValue = String.valueOf(value);
                if (StringUtils.isEmpty(packageName)) {
                    metaValue = fullValue;
                } else if (!fullValue.startsWith(packageName)) {
                    LogUtils.error("PushUtils", metaKey + "的前缀不匹配");
                } else {
                    metaValue = fullValue.substring(packageName.length());
                }
            }
        } catch (Exception e) {
            LogUtils.logException("PushUtils", e);
        }
        return metaValue;
    }

}
