/*
 * Receives notification-click intents from the different push providers, turns their extras into a
 * PushData, hands it to PushManager, reports opening statistics with the returned status, then
 * closes itself. The provider field starts as "xiaomi" and is overwritten by parseIntent when the
 * intent carries "_push_provider". onCreate runs parseIntent before reportOpened, so the report
 * uses the provider the intent named.
 */
package cn.callalin.android.push.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.push.PushManager;
import cn.callalin.android.push.PushPreferences;
import cn.callalin.android.push.PushStatus;
import cn.callalin.android.push.data.PushData;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一的中转页面,接受来自不同推送平台的通知栏点击事件
 */
public class PushActivity extends StatusBarActivity {

    public static final String TAG = PushActivity.class.getName();

    /**
     * Default channel for intents without a "_push_provider" extra; parseIntent changes it and
     * reportOpened reads it afterwards.
     */
    private String provider = "xiaomi";

    @Override
    public String getStatName() {
        return "推送中转";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes the shared config from the application when it has no context yet, before
        // any push handling runs.
        if (CallalinConfig.getContext() == null) {
            CallalinConfig.init(getApplication());
        }
        // 验证参数
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // 验证消息是否合法
        PushData pushData = parseIntent(intent);
        if (pushData == null) {
            finish();
            return;
        }
        // The status from handling is passed on to reportOpened so the server report reflects the
        // outcome.
        PushStatus status = PushManager.getInstance().handlePush(this, pushData);
        reportOpened(pushData, provider, status);
        // Every path through onCreate ends with finish().
        finish();
    }

    private void reportOpened(PushData pushData, String provider, PushStatus status) {
        // Stays null when the message has no pid, so the events are then sent without extra
        // params.
        Map<String, Object> map = null;
        if (StringUtils.isNotEmpty(pushData.getPid())) {
            map = new HashMap<>();
            Map<String, String> common = new HashMap<>();
            common.put("str1", pushData.getPid());
            map.put("common", common);
        }
        // Example: provider "xiaomi" with stored provider "huawei" gives "BackupMipush message
        // opened In huawei"; provider "oppo" gives "oppo message opened". The generic event below
        // is sent in either case.
        if ("xiaomi".equals(provider) && !TextUtils.equals("xiaomi", PushPreferences.getPushProvider())) {
            StatUtils.onEventWithParams("core", String.format("BackupMipush message opened In %s", PushPreferences.getPushProvider()), map, 0);
        } else {
            StatUtils.onEventWithParams("core", String.format("%s message opened", provider), map, 0);//按不同的推送渠道划分message打开数
        }
        StatUtils.onEventWithParams("core", "push message opened", map, 0);
        PushManager.getInstance().reportPushStatus(pushData, status);
    }

    private PushData parseIntent(Intent intent) {
        if (intent.hasExtra("_push_provider")) {
            this.provider = getIntent().getStringExtra("_push_provider");
        }
        PushData pushData = null;
        try {
            // Oppo and huawei clicks (any letter case) deliver each field as its own string extra;
            // other providers must put a serialized PushData under "_push_data".
            if ("oppo".equalsIgnoreCase(provider) || "huawei".equalsIgnoreCase(provider)) {
                pushData = new PushData();
                pushData.setDataContent(intent.getStringExtra("data"));
                pushData.setPid(intent.getStringExtra("pid"));
                pushData.setSuffix(intent.getStringExtra("suffix"));
                pushData.setShowAction(intent.getStringExtra("showAction"));
                pushData.setShowUrl(intent.getStringExtra("showUrl"));
                pushData.setRequestId(intent.getStringExtra("_request_id"));
                pushData.setMcUrl(intent.getStringExtra("_mc_url"));
            } else {
                pushData = (PushData) intent.getSerializableExtra("_push_data");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            pushData = null;
        }
        return pushData;
    }
}
