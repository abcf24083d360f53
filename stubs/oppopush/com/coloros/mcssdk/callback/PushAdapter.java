// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: PushAdapter is the push
// callback adapter, every method empty.
package com.coloros.mcssdk.callback;

import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

public class PushAdapter implements PushCallback {

    @Override
    public void onRegister(int code, String registerId) {
    }

    @Override
    public void onUnRegister(int code) {
    }

    @Override
    public void onGetAliases(int code, List<SubscribeResult> aliases) {
    }

    @Override
    public void onSetAliases(int code, List<SubscribeResult> aliases) {
    }

    @Override
    public void onUnsetAliases(int code, List<SubscribeResult> aliases) {
    }

    @Override
    public void onSetTags(int code, List<SubscribeResult> tags) {
    }

    @Override
    public void onUnsetTags(int code, List<SubscribeResult> tags) {
    }

    @Override
    public void onGetTags(int code, List<SubscribeResult> tags) {
    }

    @Override
    public void onGetPushStatus(int code, int status) {
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
    }

    @Override
    public void onSetPushTime(int code, String result) {
    }
}
