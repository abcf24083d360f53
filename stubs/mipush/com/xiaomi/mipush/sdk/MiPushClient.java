// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves. Xiaomi's push
// servers can't be had: registration makes a local registration id and reports it to the app's
// PushMessageReceiver as the SDK does; topics, aliases, accounts, accept time and pause state are
// kept in this app's preferences.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = prefs(context).getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
            prefs(context).edit().putString("reg_id", regId).apply();
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.KEY_TYPE, "command");
        intent.putExtra(PushMessageReceiver.KEY_MESSAGE,
                new MiPushCommandMessage("register", Collections.singletonList(regId), 0L, null));
        context.sendBroadcast(intent);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove("reg_id").apply();
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        prefs(context).edit().putString("accept_time", startHour + ":" + startMin + "-" + endHour + ":" + endMin).apply();
    }

    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", true).apply();
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", false).apply();
    }

    public static void setLocalNotificationType(Context context, int type) {
        prefs(context).edit().putInt("notification_type", type).apply();
    }

    public static List<String> getAllTopic(Context context) {
        return get(context, "topics");
    }

    public static List<String> getAllAlias(Context context) {
        return get(context, "aliases");
    }

    public static List<String> getAllUserAccount(Context context) {
        return get(context, "accounts");
    }

    public static void subscribe(Context context, String topic, String category) {
        change(context, "topics", topic, true);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        change(context, "topics", topic, false);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        change(context, "aliases", alias, false);
    }

    public static void unsetUserAccount(Context context, String account, String category) {
        change(context, "accounts", account, false);
    }

    private static List<String> get(Context context, String key) {
        return new ArrayList<>(prefs(context).getStringSet(key, Collections.<String>emptySet()));
    }

    private static void change(Context context, String key, String value, boolean add) {
        Set<String> values = new HashSet<>(get(context, key));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        prefs(context).edit().putStringSet(key, values).apply();
    }
}
