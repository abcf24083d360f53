// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: PushCallback is the
// push callback. onRegister, onUnRegister, onGetAliases/onSetAliases/onUnsetAliases,
// onSetTags/onUnsetTags/onGetTags, onGetPushStatus, onGetNotificationStatus, onSetPushTime.
package com.coloros.mcssdk.callback;

import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

public interface PushCallback {

    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onGetAliases(int code, List<SubscribeResult> aliases);

    void onSetAliases(int code, List<SubscribeResult> aliases);

    void onUnsetAliases(int code, List<SubscribeResult> aliases);

    void onSetTags(int code, List<SubscribeResult> tags);

    void onUnsetTags(int code, List<SubscribeResult> tags);

    void onGetTags(int code, List<SubscribeResult> tags);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onSetPushTime(int code, String result);
}
