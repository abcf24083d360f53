/*
 * Manages the app's push channel. The constructor detects a vendor provider from the device, and
 * init() creates it and listens for account login/logout and notification-open broadcasts. When a
 * channel reports registration through onChannelCallback, the primary path saves the token and
 * migrates old MiPush subscriptions. It then sends device, account, location, version, bucket and
 * contributed tags to the PushTagApi store and broadcasts "__action_push_registered"; a non-xiaomi
 * primary also starts MiPush as a secondary channel. handlePush routes an opened notification to a
 * URL or an in-app Activity, and uploads of push id, location codes and push status run as
 * CallalinConfig tasks.
 */
package cn.callalin.android.push;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.identity.DeviceIdStore;
import cn.callalin.android.core.location.LocationHelper;
import cn.callalin.android.core.location.LocationInfo;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.utils.AppUtils;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.SharedPrefsUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.TraceUtils;
import cn.callalin.android.jupiter.api.JupiterApi;
import cn.callalin.android.push.api.PushTagApi;
import cn.callalin.android.push.data.PushRegistration;
import cn.callalin.android.push.data.PushData;
import cn.callalin.android.push.huawei.HuaweiPushProxy;
import cn.callalin.android.push.huawei.HuaweiSupport;
import cn.callalin.android.push.mipush.MiPushProxy;
import cn.callalin.android.push.mipush.MiPushTopics;
import cn.callalin.android.push.oppo.OppoConfig;
import cn.callalin.android.push.oppo.OppoPushProxy;
import cn.callalin.android.push.retryable.RetryScheduler;
import cn.callalin.android.push.vivo.VivoChecker;
import cn.callalin.android.push.vivo.VivoProvider;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * 推送管理者
 */
public class PushManager {

    private static final String TAG = PushManager.class.getSimpleName();

    /**
     * 单例
     */
    private static PushManager instance;


    /**
     * 包名
     */
    final private String packageName;

    /**
     * Settings read from the "push_preference" prefs; only configureMipush consumes them.
     */
    private PushSettings pushConfig;
    /**
     * Null until init() runs initProvider; configureMipush and onPrimaryChannel call it without a
     * null check, so channel callbacks must come after init().
     */
    private PushHandler pushProvider;
    private PushTagApi tagStore;
    private final LocalBroadcastManager broadcastManager;

    /**
     * Iterated in onPrimaryChannel; a copy-on-write set lets that loop run on a snapshot without
     * ConcurrentModificationException if the set changes meanwhile.
     */
    private Set<TagProvider> tagProviders = new CopyOnWriteArraySet<>();

    /**
     * 是否已经初始化
     */
    private boolean initialized;
    /**
     * 是否已经注册成功
     */
    private volatile boolean registered = false;

    /**
     * Detected brand, compared as a plain string in initProvider, transferTags and
     * isXiaomiChannel.
     */
    private String providerName = "xiaomi";

    PushManager(Context context) {
        packageName = context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences("push_preference", Context.MODE_PRIVATE);
        pushConfig = new PushSettings(prefs);

        reportNotificationPermission(context);

        broadcastManager = LocalBroadcastManager.getInstance(context);
        tagStore = new PushTagApi();

        long startTime = System.currentTimeMillis();
        // The first matching check wins, so the order is huawei, then oppo, then vivo, and any
        // other device falls back to "xiaomi".
        if (HuaweiSupport.isSupported(context)) {
            providerName = "huawei";
        } else if (OppoConfig.isAvailable(context)) {
            providerName = "oppo";
        } else if (VivoChecker.isAvailable(context)) {
            providerName = "vivo";
        } else {
            providerName = "xiaomi";
        }

        long endTime = System.currentTimeMillis();
        long useTime = endTime - startTime;
        LogUtils.debug(TAG, "init current push provider:" + providerName + " used:" + useTime);

        // On a first launch the version becomes 1, so fresh installs skip the MiPush path; older
        // installs with nothing stored read the default 0 and stay on it until transferTags
        // migrates them.
        if (CallalinConfig.getLaunchCount() == 0) {
            // 设置PushVersion为1（即不是小米推送的版本）
            PushPreferences.setPushVersion(1);
        }
        // Read here only for the log line.
        final int currentPushVersion = PushPreferences.getPushVersion();
        LogUtils.debug(TAG, "currentPushVersion:" + currentPushVersion);
    }

    /**
     * Sends one stat event per construction, only for the four listed brands; matching is
     * case-insensitive but the event name keeps the raw manufacturer string.
     */
    private void reportNotificationPermission(Context context) {
        List<String> brands = Arrays.asList(
                "huawei",
                "oppo",
                "vivo",
                "xiaomi"
        );
        // 只上报指定的品牌
        if (Build.MANUFACTURER != null && brands.contains(Build.MANUFACTURER.toLowerCase())) {
            if (DeviceUtils.areNotificationsEnabled()) {
                StatUtils.onEvent("core", Build.MANUFACTURER + "-通知权限允许");
            } else {
                StatUtils.onEvent("core", Build.MANUFACTURER + "-通知权限被禁止");
            }
        }
    }


    /**
     * 获取单例
     *
     * @return PushManager的单例
     */
    public static PushManager getInstance() {
        // Created lazily from the application context held by CallalinConfig.
        if (instance == null) {
            // The lock plus the second null check make two threads that both pass the first check
            // build only one instance.
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager(CallalinConfig.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 是否为小米推送的版本
     */
    public boolean isMipushVersion() {
        // 0 is also the default when no version was ever stored.
        return PushPreferences.getPushVersion() == 0;
    }

    /**
     * 初始化
     */
    public synchronized void init() {
        // The flag is set only after all setup steps finish, so repeated calls do nothing, while
        // an exception leaves it false and the next call retries.
        if (!initialized) {
            Application context = CallalinConfig.getContext();
            TraceUtils.trace("PUSH", "PushManager.doInit...");
            LogUtils.debug(TAG, "PushManager.doInit....");
            // 第一步，注册推送通道
            initProvider(context);
            // 第二步，注册账号登陆登出消息
            registerAccountReceiver();
            CallalinConfig.getBroadcastManager().registerReceiver(new NotificationOpenReceiver(), NotificationOpenReceiver.OPEN_FILTER);

            initialized = true;
        }
    }


    /**
     * Set true in onPrimaryChannel and never reset here; volatile so callers on any thread see it
     * without taking the lock.
     */
    public boolean isRegistered() {
        return registered;
    }

    private void initProvider(final Context context) {
        // The MiPush version forces MiPushProxy whatever brand was detected; once transferTags
        // stores version 1, calling this again picks the brand's proxy.
        if (isMipushVersion()) {
            pushProvider = new MiPushProxy();
        } else {
            switch (providerName) {
                case "huawei":
                    pushProvider = new HuaweiPushProxy();
                    break;
                case "oppo":
                    pushProvider = new OppoPushProxy();
                    break;
                case "vivo":
                    pushProvider = new VivoProvider();
                    break;
                case "xiaomi":
                default:
                    pushProvider = new MiPushProxy();
                    break;
            }
        }
        // Each call replaces the previous provider object, which then receives the context.
        pushProvider.setContext(context);
    }


    /**
     * Copies each top-level key. Integer, Long, Boolean, Double and Float keep their type;
     * anything else becomes String.valueOf. For example {"id":5,"n":{"a":1}} gives putInt("id",5)
     * and putString("n","{\"a\":1}"), and null data gives an empty Bundle.
     */
    private static Bundle toBundle(JSONObject data) {
        Bundle bundle = new Bundle();
        if (data != null) {
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = data.opt(key);
                if (value instanceof Integer) {
                    Integer i = (Integer) value;
                    bundle.putInt(key, i);
                } else if (value instanceof Long) {
                    Long l = (Long) value;
                    bundle.putLong(key, l);
                } else if (value instanceof Boolean) {
                    Boolean b = (Boolean) value;
                    bundle.putBoolean(key, b);
                } else if (value instanceof Double) {
                    Double d = (Double) value;
                    bundle.putDouble(key, d);
                } else if (value instanceof Float) {
                    Float f = (Float) value;
                    bundle.putFloat(key, f);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
        }
        return bundle;
    }

    private void updateLocationCodes(final String cityCode, final String provinceCode) {
        // Uploads only when both codes are non-empty and at least one differs from the stored
        // pair; stored values default to "", so the first valid pair always uploads.
        if (!StringUtils.isEmpty(cityCode) && !StringUtils.isEmpty(provinceCode) && (!cityCode.equals(PushPreferences.getCityCode()) || !provinceCode.equals(PushPreferences.getProvinceCode()))) {

            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    boolean success = JupiterApi.getInstance().uploadLocationCodes(cityCode, provinceCode);
                    if (success) {
                        // Codes are saved only after a successful upload, so a failed one is tried
                        // again on the next call.
                        PushPreferences.setCityCode(cityCode);
                        PushPreferences.setProvinceCode(provinceCode);
                    }
                }
            });
        }
    }

    private void syncPushId(final String pushId) {
        // Case-insensitive comparison with the stored id, which defaults to "" and is never null.
        if (!StringUtils.isEmpty(pushId) && !PushPreferences.getPushId().equalsIgnoreCase(pushId)) {
            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    boolean success;
                    try {
                        // Any exception counts as a failure, so the stored id is left unchanged
                        // and the failure is logged.
                        success = JupiterApi.getInstance().uploadPushId(pushId);
                    } catch (Exception e) {
                        LogUtils.exception("Exception", e);
                        success = false;
                    }
                    if (success) {
                        PushPreferences.setPushId(pushId);
                        PushUploadLog.logPushIdUploadSuccess();
                    } else {
                        PushUploadLog.logPushIdUploadFailure();
                    }
                }
            });
        }
    }

    public void reportPushStatus(PushData pushData, PushStatus status) {
        // Nothing is reported without data and a non-empty pid; the call runs asynchronously and
        // the caller gets no result.
        if (pushData != null && !StringUtils.isEmpty(pushData.getPid())) {
            CallalinConfig.executeTask(() -> {
                try {
                    JupiterApi.getInstance().reportPushStatus(pushData.getPid(), pushData.getRequestId(), status);
                    PushUploadLog.logJupiterUploadSuccess();
                } catch (Exception e) {
                    LogUtils.exception("Exception", e);
                    PushUploadLog.logJupiterUploadFailure();
                }
            });
        }
    }

    private static String bucketOf(String key, int bucket) {
        // Gives a bucket from 1 to bucket. Widening to long before abs keeps Integer.MIN_VALUE
        // positive. Example: hashCode -45 with bucket 7 gives 45 % 7 = 3, plus 1 = "4".
        return String.valueOf(Math.abs((long) key.hashCode()) % bucket + 1);
    }


    /**
     * 监听用户登录与退出
     */
    private void registerAccountReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.callalin.android.account.ACTION_LOGINED");
        filter.addAction("cn.callalin.android.account.ACTION_LOGOUT");
        // Registered on CallalinConfig's broadcast manager; the handler catches and logs all
        // exceptions, so a bad broadcast cannot throw out of onReceive.
        CallalinConfig.getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String act = intent.getAction();
                try {
                    if ("cn.callalin.android.account.ACTION_LOGINED".equals(act)) {
                        // On login the user comes from AccountManager; on logout it comes from the
                        // "__user__" extra of the intent. A null user is skipped.
                        AuthUser user = AccountManager.getInstance().getUser();
                        if (user != null) {
                            LogUtils.debug(TAG, user.getCallalinId());
                            tagStore.bindCallalinId(user.getCallalinId());
                        }
                    } else if ("cn.callalin.android.account.ACTION_LOGOUT".equals(act)) {
                        AuthUser user = (AuthUser) intent.getSerializableExtra("__user__");
                        if (user != null) {
                            tagStore.unbindCallalinId(user.getCallalinId());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.exception("Exception", e);
                }
            }
        }, filter);
    }

    /**
     * 打开推送
     *
     * @param data 服务端推送下来并且被打开的数据
     * @return 成功打开的状态
     */
    public PushStatus handlePush(Activity activity, PushData data) {
        // The open broadcast goes out before routing, so listeners hear every opened push,
        // including ones that end as ILLEGAL; data must be non-null.
        broadcastOpen(data);
        String url;
        if (StringUtils.isNotEmpty(data.getMcUrl())) {
            // 优先打开 mc_url 字段
            url = data.getMcUrl();
        } else {
            // mc_url 字段没有内容，尝试打开 show_url (URL版本)
            url = data.getShowUrl();
        }
        // Fallback order: router open, then an in-app Activity by action, then openUrl; the first
        // success returns OPEN and if all fail the result is ILLEGAL.
        if (StringUtils.isNotEmpty(url) && RouterFacade.open(url, false)) {
            return PushStatus.OPEN;
        }
        if (openShowActivity(activity, data)) {
            // Activity 版本只支持打开本应用自身的Activity
            return PushStatus.OPEN;
        }
        if (StringUtils.isNotEmpty(url) && RouterFacade.openUrl(url)) {
            return PushStatus.OPEN;
        }
        return PushStatus.ILLEGAL;
    }

    public List<String> getTags() {
        return tagStore.listAllTags();
    }

    public void addTag(String tag) {
        // The single tag is wrapped in a one-element list for the batch API.
        tagStore.addNormalTags(Collections.singletonList(tag));
    }

    public void removeTag(String tag) {
        tagStore.deleteNormalTags(Collections.singletonList(tag));
    }

    /**
     * True if any resolved activity belongs to this app's package; a null or empty list gives
     * false.
     */
    private boolean containsOwnPackage(List<ResolveInfo> resolveInfos) {
        boolean found = false;
        if (!CollectionUtils.isEmpty(resolveInfos)) {
            for (ResolveInfo info : resolveInfos) {
                if (MiscUtils.isEqual(packageName, info.activityInfo.packageName)) {
                    found = true;
                }
            }
        }
        return found;
    }

    private void broadcastOpen(PushData pushData) {
        // Same extra key as broadcastReceived; the two broadcasts differ only by action.
        Intent intent = new Intent("cn.callalin.android.push.OPEN");
        intent.putExtra("__extra__push_data__", pushData);
        CallalinConfig.getBroadcastManager().sendBroadcast(intent);
    }

    public void broadcastReceived(PushData pushData) {
        Intent intent = new Intent("__action_push_received");
        intent.putExtra("__extra__push_data__", pushData);
        CallalinConfig.getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * A primary callback runs full registration and then either starts MiPush as a secondary
     * (non-xiaomi channel) or calls activateMiPush (xiaomi channel).
     */
    public synchronized void onChannelCallback(PushRegistration reg) {
        if (reg.isPrimary()) {
            LogUtils.debug(TAG, "主通道" + reg.getChannel() + " callback");
            onPrimaryChannel(reg);
            if (!startSecondaryMipush(reg)) {
                activateMiPush();
            }
        } else {
            LogUtils.debug(TAG, "副通道" + reg.getChannel() + " callback");
            onSecondaryChannel(reg);
        }
    }

    private void activateMiPush() {
        // Does nothing before init(); otherwise calls onDestroy on the provider and clears MiPush
        // aliases and user accounts.
        if (pushProvider != null) {
            pushProvider.onDestroy();
            MiPushTopics.clearAliases();
            MiPushTopics.clearUserAccounts();
            LogUtils.debug(TAG, "miPush 作为主通道激活");
        }
    }

    private synchronized void onPrimaryChannel(PushRegistration reg) {
        // Set first, so isRegistered reports true even if a later step throws.
        registered = true;
        PushPreferences.saveProviderAndToken(reg.getChannel(), reg.getToken());
        // Provider settings are applied before the token is registered with the tag store.
        configureMipush();
        tagStore.registerPushToken(reg.getToken());
        // 旧版本迁移
        transferTags();
        // 添加设备号
        tagStore.bindDeviceId(DeviceIdStore.getStoredId());

        // 更新登录信息
        AuthUser user = AccountManager.getInstance().getUser();
        // Binds the currently logged-in user, if any, on every registration.
        if (user != null) {
            tagStore.bindCallalinId(user.getCallalinId());
        }

        // 更新位置信息
        refreshLocationTags();
        // 更新App版本信息
        refreshVersionTag();

        try {
            // Bucket tags such as "g7:4"; the catch keeps a failure here from stopping the
            // remaining steps.
            updateTag("g7", bucketOf(reg.getToken(), 7));
            updateTag("g30", bucketOf(reg.getToken(), 30));
        } catch (Exception e) {
            LogUtils.exception("Exception", e);
        }

        // The HashSet merges duplicates across providers into a single addNormalTags call, and
        // nothing is sent when no provider returns tags.
        Set<String> allTags = new HashSet<>();
        for (TagProvider tagProvider : tagProviders) {
            List<String> tags = tagProvider.getTags();
            if (CollectionUtils.isNotEmpty(tags)) {
                allTags.addAll(tags);
            }
        }
        if (CollectionUtils.isNotEmpty(allTags)) {
            tagStore.addNormalTags(new ArrayList<>(allTags));
        }

        // Uses the manager obtained in the constructor.
        broadcastManager.sendBroadcast(new Intent("__action_push_registered"));

        RetryScheduler.retryPending();
        // buildParams is read a second time for its "pushId" entry, which is synced only when
        // present and non-empty.
        if (!CollectionUtils.isEmpty(pushProvider.buildParams())) {
            String pushId = pushProvider.buildParams().get("pushId");
            if (StringUtils.isNotEmpty(pushId)) {
                syncPushId(pushId);
            }
        }
    }

    private synchronized void onSecondaryChannel(PushRegistration reg) {
        if (pushProvider != null) {
            // Only "xiaomi" is accepted as secondary; any other channel is logged and ignored.
            if (!"xiaomi".equals(reg.getChannel())) {
                LogUtils.error(TAG, "副通道不能是" + reg.getChannel());
                return;
            }
            // The backup token goes both to the tag store and to PushPreferences.
            tagStore.registerBackupPushToken(reg.getToken());
            PushPreferences.saveSecondaryToken(reg.getToken());
            pushProvider.onDestroy();
            MiPushTopics.clearAliases();
            MiPushTopics.clearUserAccounts();
            LogUtils.debug(TAG, "miPush 作为副通道激活");
        }
    }

    /**
     * 标签迁移
     *
     * @return false 已经是新版本，没有迁移
     */
    private boolean transferTags() {
        // The migration runs once: storing version 1 sends every later call to the final branch,
        // which only logs a stat.
        if (isMipushVersion()) {
            // 注销小米推送的群信息
            unsubscribeAllMiPush(CallalinConfig.getContext());
            PushPreferences.setPushVersion(1);
            StatUtils.onEvent("core", "transfer mipush tags");
            if (!"xiaomi".equals(providerName)) {
                // For a non-xiaomi device MiPush is unregistered and initProvider runs again, now
                // choosing the brand's proxy because the version is 1.
                com.xiaomi.mipush.sdk.MiPushClient.unregisterPush(CallalinConfig.getContext());
                initProvider(CallalinConfig.getContext());
            } else {
                StatUtils.onEvent("core", String.format(
                        "%s pushV2 registered", "xiaomi"));
            }
            return true;
        }
        StatUtils.onEvent("core", String.format(
                "%s pushV2 registered", PushPreferences.getPushProvider()));
        return false;
    }


    private boolean startSecondaryMipush(final PushRegistration reg) {
        // Returns true after posting the creation of a MiPushProxy that is not kept in any field;
        // returns false for a xiaomi channel.
        if (!"xiaomi".equals(reg.getChannel())) {
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(TAG, "启动副通道 mipush");
                    new MiPushProxy().setContext(CallalinConfig.getContext());
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 取消小米推送注册
     *
     * @param context 上下文
     */
    private void unsubscribeAllMiPush(Context context) {
        // Reads every current MiPush alias, topic and user account.
        List<String> alias = MiPushClient.getAllAlias(context);
        List<String> topics = MiPushClient.getAllTopic(context);
        List<String> userAccounts = MiPushClient.getAllUserAccount(context);
        PushTagApi api = new PushTagApi();
        // A separate PushTagApi copies aliases and topics into the tag store before they are
        // unsubscribed; user accounts are only saved and unset.
        api.addAliasTags(alias);
        api.addNormalTags(topics);

        // Each non-empty list is saved as JSON under its own key, then each entry is removed from
        // MiPush.
        if (CollectionUtils.isNotEmpty(topics)) {
            PushPreferences.saveTagList("mi_push_topic", topics);
            for (String topic : topics) {
                MiPushClient.unsubscribe(context, topic, null);
            }
        }
        if (CollectionUtils.isNotEmpty(alias)) {
            PushPreferences.saveTagList("mi_push_alias", alias);
            for (String item : alias) {
                MiPushClient.unsetAlias(context, item, null);
            }
        }
        if (CollectionUtils.isNotEmpty(userAccounts)) {
            PushPreferences.saveTagList("mi_push_user_account", userAccounts);
            for (String item : userAccounts) {
                MiPushClient.unsetUserAccount(context, item, null);
            }
        }
    }

    /**
     * 试图按照配置打开Activity
     *
     * @param data 提交请求
     * @return 是否成功
     */
    private boolean openShowActivity(Activity activity, PushData data) {
        String showAction = data.getShowAction();
        if (StringUtils.isNotEmpty(showAction)) {
            Intent intent = null;

            List<ResolveInfo> activities = null;

            // The suffixed action is tried first without a package limit, e.g. action "a.b" with
            // suffix "c" becomes "a.b.c".
            if (StringUtils.isNotEmpty(data.getSuffix())) {
                // 首先按照 showAction + suffix 一同检索
                intent = new Intent(data.getShowAction() + "." + data.getSuffix());
                PackageManager pm = activity.getPackageManager();
                activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            }

            // Results count only if one belongs to this app; otherwise the plain action is queried
            // limited to this package.
            if (CollectionUtils.isEmpty(activities) || !containsOwnPackage(activities)) {
                // 如果结果为空或不含本应用，则使用showAction独立检索
                intent = new Intent(showAction);
                intent.setPackage(activity.getPackageName());
                PackageManager pm = activity.getPackageManager();
                activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            }

            // intent is always set when activities is non-empty, so it is safe to use here. The
            // payload is attached through toBundle before starting.
            if (CollectionUtils.isNotEmpty(activities) && containsOwnPackage(activities)) {
                intent.putExtras(toBundle(data.getData()));
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    private void refreshLocationTags() {
        String cityCode = null;
        String provinceCode = null;
        LocationInfo placeMark = LocationHelper.getLastLocation();
        if (placeMark != null) {
            cityCode = placeMark.getCityCode();
            // Province is derived only from a six-character city code by keeping the first two
            // characters, e.g. "110105" gives "110000".
            if (StringUtils.isNotEmpty(cityCode) && cityCode.length() == 6) {
                provinceCode = cityCode.substring(0, 2) + "0000";
            }
        }
        // When no province could be derived, both codes are replaced by
        // LocationHelper.getCityCode() and tried again.
        if (StringUtils.isEmpty(provinceCode)) {
            // 上面的定位有可能失败，失败了就使用LocationHelper提供的值再试一次
            cityCode = LocationHelper.getCityCode();
            if (StringUtils.isNotEmpty(cityCode) && cityCode.length() == 6) {
                provinceCode = cityCode.substring(0, 2) + "0000";
            }
        }
        // Tags and the upload happen only when both codes are known.
        if (!StringUtils.isEmpty(provinceCode) && !StringUtils.isEmpty(cityCode)) {
            addPrefixTag(cityCode, "city.");
            addPrefixTag(provinceCode, "province.");
            updateLocationCodes(cityCode, provinceCode);
        } else {
            LogUtils.info(TAG, "终究还是没能找到cityCode");
        }
    }

    private void refreshVersionTag() {
        String currentVersion = AppUtils.getVersionName();
        // Yields a tag such as "version." followed by the version name.
        addPrefixTag(currentVersion, "version.");
    }

    private void addPrefixTag(String tagValue, String prefix) {
        if (StringUtils.isEmpty(tagValue) || StringUtils.isEmpty(prefix)) {
            LogUtils.error(TAG, "prefix or tagValue is Empty");
            return;
        }
        // updatePrefix gets both the full tag and its prefix.
        tagStore.updatePrefix(prefix + tagValue, prefix);
    }

    //'g' + 'x': x为分组总数，如g7为7个分组
    private void updateTag(String group, String tagValue) {
        // Example: group "g7" with value "4" gives tag "g7:4", prefix "g7:", and preference key
        // "g7".
        String tagPre = group + ":";
        String group_new_tag = String.format("%s:%s", group, tagValue);
        updateTagIfChanged(group, group_new_tag, tagPre);
    }

    /**
     * 如果tag改变了，更新标签
     *
     * @param key    对应的Key
     * @param newTag 新的Tag
     */
    private void updateTagIfChanged(String key, String newTag, String prefix) {
        // The last tag for each group is kept in "push_preference"; the store is updated only on
        // the first set or on a change, and the new tag is saved after updatePrefix.
        String oldTag = SharedPrefsUtils.getString("push_preference", key, null);
        if (oldTag == null) {
            // 一次都没有设置过
            LogUtils.info(TAG, newTag + "原来没有设置过，设置之。");
            tagStore.updatePrefix(newTag, prefix);
            SharedPrefsUtils.putString("push_preference", key, newTag);
        } else {
            if (oldTag.equals(newTag)) {
                LogUtils.info(TAG, newTag + "没有改变，不操作。");
            } else {
                // 如果变了，重新设置新的
                LogUtils.info(TAG, "此tag从" + oldTag + "变成了" + newTag);
                tagStore.updatePrefix(newTag, prefix);
                SharedPrefsUtils.putString("push_preference", key, newTag);
            }
        }
    }

    private void configureMipush() {
        PushSettings pushConfig = this.pushConfig;
        // When isAccept is true the provider gets the defaults, then onStop, then the start/end
        // time range; otherwise only onInit runs.
        if (pushConfig.isAccept()) {
            pushProvider.onStatusChanged(pushConfig.getDefaults());
            int startHour = pushConfig.getStartHour();
            int startMinute = pushConfig.getStartMinute();
            int endHour = pushConfig.getEndHour();
            int endMinute = pushConfig.getEndMinute();
            pushProvider.onStop();
            pushProvider.onTimeRangeChanged(startHour, startMinute, endHour, endMinute);
        } else {
            pushProvider.onInit();
        }
    }

    public boolean isXiaomiChannel() {
        // Version 0 counts as xiaomi whatever provider was detected.
        if (PushPreferences.getPushVersion() == 0) {
            // push-v1
            return true;
        }
        return "xiaomi".equals(providerName);
    }
}
