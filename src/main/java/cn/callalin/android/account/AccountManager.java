/*
 * Keeps the single logged-in user for the process, persists it to SharedPreferences and announces
 * every change. The first getInstance call runs loadSession. That restores the session from the
 * "_am_am_.db" prefs, or migrates it from the legacy "_AuthManager.db" file. The shared state is
 * the user field plus a set of weakly held listeners. Each change is written to prefs and then
 * announced twice: as a local broadcast and as a listener callback delivered on the main thread.
 * Login stores the user, then registers its token as a common request parameter and syncs it to
 * Jupiter; logout undoes the same steps in reverse.
 */
package cn.callalin.android.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.callalin.android.account.activity.AccountSafeActivity;
import cn.callalin.android.account.activity.AuthRealNameActivity;
import cn.callalin.android.account.activity.ChangePhoneTransferActivity;
import cn.callalin.android.account.activity.LoginActivity;
import cn.callalin.android.account.activity.LoginMultiDefaultSmsActivity;
import cn.callalin.android.account.api.WeChatUserApi;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.Gender;
import cn.callalin.android.account.api.data.UpdateUserInfo;
import cn.callalin.android.account.callback.AuthListener;
import cn.callalin.android.account.common.AuthUtils;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.account.data.LoginModel;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.account.data.WeChatUserEntity;
import cn.callalin.android.account.one_key_login.QuickLoginUtils;
import cn.callalin.android.account.webprotocol.WebLoginProtocol;
import cn.callalin.android.core.api.params.CommonParamsProvider;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.jupiter.JupiterManager;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AccountManager {

    /**
     * Listeners are held weakly and pruned during dispatch once collected. WeakReference does not
     * override equals, so adding the same listener twice keeps two entries and it is notified
     * twice.
     */
    private final Set<WeakReference<AuthListener>> listeners = new HashSet<>();
    /**
     * Null means logged out. setUser writes this field from a worker thread, and logout clears it.
     */
    private AuthUser user;

    private AccountManager() {
    }

    /**
     * Calling this only forces SingletonHolder to load, and its static block runs loadSession
     * once.
     */
    public static void init() {
        getInstance();
    }

    public static AccountManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The current prefs are tried first and the legacy file only when they hold no valid session.
     * A migrated user is saved without extending its expiry. initAccountCache runs whether or not
     * a session is found. Both login paths pass empty extra data, so the restore broadcast carries
     * no extra.
     */
    private void loadSession() {
        user = readUserFromPrefs();
        initAccountCache();
        if (user == null) {
            user = loadLegacyUser();
            if (user != null) {
                AuthUtils.onEvent("账户中心-老版登录");
                saveUserToPrefs(user, false);
                onLoginSucceed("");
            }
        } else {
            onLoginSucceed("");
        }
    }

    /**
     * The string "null" is the default that marks a missing legacy token. An expired legacy session
     * is skipped, as in readUserFromPrefs (a missing expiry reads as -1). Password-set is forced
     * true and the valid duration to 365 days. The expiry keeps the legacy value because the
     * migration save does not refresh it.
     */
    private AuthUser loadLegacyUser() {
        AuthUser authUser = null;
        SharedPreferences sp = CallalinConfig.getContext().getSharedPreferences("_AuthManager.db", Context.MODE_PRIVATE);
        String accessToken = sp.getString("accessToken", "null");
        if (!"null".equals(accessToken) && System.currentTimeMillis() <= sp.getLong("expiredTime", -1)) {
            authUser = new AuthUser();
            authUser.setAuthToken(accessToken);
            authUser.setNickname(sp.getString("nickname", "示例用户"));
            authUser.setExpiredTime(sp.getLong("expiredTime", -1));
            authUser.setAvatar(sp.getString("avatar", ""));
            authUser.setBirthday(sp.getString("birthday", ""));
            authUser.setCityName(sp.getString("city", "北京"));
            authUser.setCityCode("");
            authUser.setCreateTime(sp.getLong("createTime", -1));
            authUser.setDescription(sp.getString("description", ""));
            authUser.setGender(Gender.from(sp.getString("gender", "")));
            authUser.setHomePage(sp.getString("homePage", ""));
            authUser.setCallalinId(sp.getString("callalinId", ""));
            authUser.setPasswordSet(true);
            authUser.setPhone("");
            authUser.setValidDuration(TimeUnit.DAYS.toMillis(365));
            authUser.setCheckType(CheckType.FALSE);
        }
        return authUser;
    }

    /**
     * The key shares the session prefs file, but logout does not remove it, so the last mobile
     * number survives logout.
     */
    void saveLastLoginMobile(String lastLoginMobile) {
        SharedPreferences sp = CallalinConfig.getContext().getSharedPreferences("_am_am_.db", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lastLoginMobile", trimToEmpty(lastLoginMobile));
        editor.apply();
    }

    String getLastLoginMobile() {
        SharedPreferences sp = CallalinConfig.getContext().getSharedPreferences("_am_am_.db", Context.MODE_PRIVATE);
        return sp.getString("lastLoginMobile", "");
    }

    /**
     * The main-thread re-entry works as in AccountInnerHelper.updateUserInfo, and a null user is
     * ignored. The finally block saves, assigns and dispatches even when the WeChat fetch throws.
     * The order matters: the field is assigned before onLoginSucceed, which reads it. The expiry
     * is refreshed to now + validDuration. For example, a 365-day duration expires one year from
     * now, while a duration of -1 gives an expiry of now - 1, which the next readUserFromPrefs
     * rejects.
     */
    void setUser(final AuthUser user, final boolean dispatchOnLoginSucceed, final String extraData) {
        if (ToastUtils.isMainThread()) {
            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    setUser(user, dispatchOnLoginSucceed, extraData);
                }
            });
        } else if (user != null) {
            try {
                WeChatUserApi weChatUserApi = new WeChatUserApi();
                WeChatUserEntity weChatUser = weChatUserApi.getWeChatUser(user.getAuthToken());
                // The WeChat profile is attached only when its callalinId matches the user's.
                // TextUtils.equals treats two nulls as equal.
                if (weChatUser != null && TextUtils.equals(weChatUser.getCallalinId(), user.getCallalinId())) {
                    user.setWeChatUserEntity(weChatUser);
                } else {
                    LogUtils.debug("AccountManager", "WeChatUserEntity get data is error");
                }
            } catch (Exception e) {
                LogUtils.error("AccountManager", e);
            } finally {
                saveUserToPrefs(user, true);
                AccountManager.this.user = user;
                if (dispatchOnLoginSucceed) {
                    onLoginSucceed(extraData);
                }
            }

        }
    }

    /**
     * Does nothing when logged out and sends no broadcast. Only the pref is updated, and the
     * expiry keeps its value.
     */
    void updatePasswordSet(boolean isPasswordSet) {
        if (user != null) {
            user.setPasswordSet(isPasswordSet);
            saveUserToPrefs(user, false);
        }
    }

    void updateCertified(boolean isCertified) {
        if (user != null) {
            user.setCertified(isCertified);
            saveUserToPrefs(user, false);
        }
    }

    void cancelLogin() {
        notifyLoginCanceled();
    }

    /**
     * Listeners receive UPDATE_USER, while the broadcast uses the phone-specific action.
     */
    void updatePhone(String phone) {
        if (user != null) {
            user.setPhone(phone);
            saveUserToPrefs(user, false);
            notifyUserUpdated("cn.callalin.android.account.ACTION_PHONE_CHANGED");
        }
    }

    /**
     * The verified event fires after the new check type is set and saved, so listeners see the new
     * value.
     */
    void updateCheckType(CheckType checkType) {
        if (user != null) {
            user.setCheckType(checkType);
            saveUserToPrefs(user, false);
            if (checkType == CheckType.TRUE) {
                onAccountVerified();
            }
        }
    }

    /**
     * With updateExpiredTime set, this mutates the passed user's expiry before writing it. Strings
     * pass through trimToEmpty, so null becomes "", but phone is written as given. Enums are
     * stored by name so that Gender.from and CheckType.from can read them back. apply() commits in
     * the background.
     */
    private void saveUserToPrefs(AuthUser user, boolean updateExpiredTime) {
        if (updateExpiredTime) {
            user.setExpiredTime(System.currentTimeMillis() + user.getValidDuration());
        }
        SharedPreferences sp = CallalinConfig.getContext().getSharedPreferences("_am_am_.db", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("authToken", trimToEmpty(user.getAuthToken()));
        editor.putLong("expiredTime", user.getExpiredTime());
        editor.putString("nickname", trimToEmpty(user.getNickname()));
        editor.putString("gender", enumName(user.getGender()));
        editor.putString("avatar", trimToEmpty(user.getAvatar()));
        editor.putString("largeAvatar", trimToEmpty(user.getLargeAvatar()));
        editor.putString("birthday", trimToEmpty(user.getBirthday()));
        editor.putString("cityCode", trimToEmpty(user.getCityCode()));
        editor.putString("cityName", trimToEmpty(user.getCityName()));
        editor.putString("description", trimToEmpty(user.getDescription()));
        editor.putString("homePage", trimToEmpty(user.getHomePage()));
        editor.putString("callalinId", trimToEmpty(user.getCallalinId()));
        editor.putLong("createTime", user.getCreateTime());
        editor.putString("checkType", enumName(user.getCheckType()));
        editor.putLong("validDuration", user.getValidDuration());
        editor.putBoolean("passwordSet", user.isPasswordSet());
        editor.putString("phone", user.getPhone());
        editor.putBoolean("isCertified", user.isCertified());
        // A null WeChat entity removes any JSON saved earlier.
        if (user.getWeChatUserEntity() != null) {
            editor.putString("weChatUserEntity", JSON.toJSONString(user.getWeChatUserEntity()));
        } else {
            editor.remove("weChatUserEntity");
        }
        editor.apply();
    }

    /**
     * An empty token, or an expiry already in the past, yields null. For example, a stored
     * expiredTime of 1000 read at time 2000 fails the check. Keys that are missing fall back:
     * gender to Female, checkType to FALSE, validDuration to -1.
     */
    private AuthUser readUserFromPrefs() {
        AuthUser authUser = null;
        SharedPreferences sp = CallalinConfig.getContext().getSharedPreferences("_am_am_.db", Context.MODE_PRIVATE);
        String authToken = sp.getString("authToken", "");
        if (!StringUtils.isEmpty(authToken)) {
            long expiredTime = sp.getLong("expiredTime", -1);
            if (System.currentTimeMillis() <= expiredTime) {
                authUser = new AuthUser();
                authUser.setAuthToken(authToken);
                authUser.setExpiredTime(expiredTime);
                authUser.setPasswordSet(sp.getBoolean("passwordSet", false));
                authUser.setCertified(sp.getBoolean("isCertified", false));
                authUser.setNickname(sp.getString("nickname", "示例用户"));
                authUser.setAvatar(sp.getString("avatar", ""));
                authUser.setLargeAvatar(sp.getString("largeAvatar", ""));
                authUser.setBirthday(sp.getString("birthday", ""));
                authUser.setCityCode(sp.getString("cityCode", ""));
                authUser.setCityName(sp.getString("cityName", ""));
                authUser.setCreateTime(sp.getLong("createTime", -1));
                authUser.setDescription(sp.getString("description", ""));
                authUser.setPhone(sp.getString("phone", ""));
                Gender gender = Gender.from(sp.getString("gender", ""));
                authUser.setGender(gender == null ? Gender.Female : gender);
                authUser.setHomePage(sp.getString("homePage", ""));
                authUser.setCallalinId(sp.getString("callalinId", ""));
                CheckType checkType = CheckType.from(sp.getString("checkType", ""));
                authUser.setCheckType(checkType == null ? CheckType.FALSE : checkType);
                authUser.setValidDuration(sp.getLong("validDuration", -1));
                // A WeChat JSON string that cannot be parsed is only logged. The user is still
                // returned without that entity.
                try {
                    String weChatString = sp.getString("weChatUserEntity", "");
                    if (StringUtils.isNotEmpty(weChatString)) {
                        authUser.setWeChatUserEntity(JSON.parseObject(weChatString, WeChatUserEntity.class));
                    }
                } catch (Exception e) {
                    LogUtils.info("AccountManager", "read weChatUserEntity error");
                }
            }
        }
        return authUser;
    }


    private static String trimToEmpty(String value) {
        // Null and empty both give ""; any other value is trimmed, so " 138 " becomes "138".
        return StringUtils.isEmpty(value) ? "" : value.trim();
    }

    private static String enumName(Enum anEnum) {
        if (anEnum == null) {
            return "";
        }
        return anEnum.name();
    }

    private void initAccountCache() {
        WebLoginProtocol.getInstance().registerLoginSuccess();
    }

    /**
     * The user always goes into the intent. The extra-data key is added only for non-empty text,
     * so receivers must allow it to be absent.
     */
    private void sendBroadcast(String action, AuthUser authUser, String extraData) {
        Intent intent = new Intent(action);
        intent.putExtra("__user__", authUser);
        if (StringUtils.isNotEmpty(extraData)) {
            intent.putExtra("__account_login_extra_data__", extraData);
        }
        CallalinConfig.getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * This reads the field, not an argument, so the caller must assign the user first. A null
     * field sends nothing. The token becomes a common request parameter before the broadcast goes
     * out. Listeners are notified, and the Jupiter sync is queued through executeTask.
     */
    private void onLoginSucceed(final String extraData) {
        AuthUser user = this.user;
        if (user != null) {
            getInstance().setAuthToken(user.getAuthToken());
            sendBroadcast("cn.callalin.android.account.ACTION_LOGINED", user, extraData);
            dispatchActionEvent(user, ActionType.LOGIN_SUCCEED);
            syncJupiterToken(user);
        }
    }

    private void syncJupiterToken(final AuthUser user) {
        if (user != null) {
            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    JupiterManager.getInstance().syncAuthToken(user.getAuthToken());
                }
            });
        }
    }

    /**
     * The broadcast carries no user, and listeners receive onCancel with no user argument.
     */
    private void notifyLoginCanceled() {
        CallalinConfig.getBroadcastManager().sendBroadcast(new Intent("cn.callalin.android.account.ACTION_LOGIN_CANCELED"));
        dispatchActionEvent(null, ActionType.LOGIN_FAILED);
    }

    private void notifyUserUpdated(String action) {
        AuthUser user = this.user;
        if (user != null) {
            sendBroadcast(action, user, "");
            dispatchActionEvent(user, ActionType.UPDATE_USER);
        }
    }

    /**
     * Unlike the login sync, the null-token Jupiter sync here runs on the calling thread.
     */
    private void onLogout(AuthUser user) {
        sendBroadcast("cn.callalin.android.account.ACTION_LOGOUT", user, "");
        dispatchActionEvent(user, ActionType.LOGOUT);
        JupiterManager.getInstance().syncAuthToken(null);
    }

    private void onAccountVerified() {
        final AuthUser user = this.user;
        if (user != null) {
            sendBroadcast("cn.callalin.android.account.ACTION_VERIFIED", user, "");
            dispatchActionEvent(user, ActionType.ACCOUNT_VERIFIED);
        }
    }

    /**
     * Off the main thread, each callback is posted through ToastUtils.post, so it runs later and
     * outside this lock. On the main thread it runs inline while the lock is held. The user passed
     * to each callback is the value captured at dispatch time.
     */
    private void dispatchActionEvent(final AuthUser user, final ActionType actionType) {
        synchronized (this.listeners) {
            Iterator<WeakReference<AuthListener>> iterator = AccountManager.this.listeners.iterator();
            while (iterator.hasNext()) {
                final AuthListener listener = iterator.next().get();
                if (listener != null) {
                    if (ToastUtils.isMainThread()) {
                        notifyListener(listener, user, actionType);
                    } else {
                        ToastUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyListener(listener, user, actionType);
                            }
                        });
                    }
                } else {
                    // iterator.remove is the only way to drop an entry while iterating a HashSet
                    // without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
    }

    private void notifyListener(AuthListener listener, AuthUser user, ActionType actionType) {
        // LOGIN_FAILED maps to onCancel. Each of the five action types reaches exactly one
        // callback.
        switch (actionType) {
            case LOGIN_SUCCEED:
                listener.onLogin(user);
                break;
            case LOGIN_FAILED:
                listener.onCancel();
                break;
            case LOGOUT:
                listener.onLogout(user);
                break;
            case UPDATE_USER:
                listener.onUserInfoUpdated(user);
                break;
            case ACCOUNT_VERIFIED:
                listener.onAccountVerified(user);
                break;
        }
    }

    /**
     * While a setUser call is still pending on the worker thread, this stays false, because the
     * field is assigned only at the end of that call.
     */
    public boolean isLoggedIn() {
        return user != null;
    }

    public boolean isCertified() {
        return user != null && user.isCertified();
    }

    public AuthUser getUser() {
        return user;
    }

    /**
     * The login event is always dispatched, with no extra data.
     */
    public void login(AuthUser user) {
        setUser(user, true, "");
    }

    public void startLogin(Context context, LoginModel model) {
        LoginActivity.start(context, model);
    }

    public void startRealNameAuth(Activity activity) {
        AuthRealNameActivity.start(activity, false);
    }

    /**
     * The phone number and check type are wrapped into an SMS login model before the same screen
     * as startSmsLogin is opened.
     */
    public void startLoginWithCheck(Context context, CheckType checkType, String phone) {
        startSmsLogin(context, new LoginSmsModel(phone).setCheckType(checkType));
    }

    public void startSmsLogin(Context context, LoginSmsModel model) {
        LoginMultiDefaultSmsActivity.start(context, model);
    }

    public void startOneKeyLogin(Context context, LoginSmsModel model) {
        QuickLoginUtils.quickLogin(context, model);
    }

    public void startAccountSafe(Activity activity) {
        activity.startActivity(new Intent(activity, AccountSafeActivity.class));
    }

    /**
     * The caller's requestCode is what comes back in onActivityResult.
     */
    public void startChangePhone(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChangePhoneTransferActivity.class), requestCode);
    }

    /**
     * The field is cleared first, so isLoggedIn is false before any logout event. Removing
     * authToken and the legacy accessToken makes the next load find no session.
     */
    public void logout() {
        AuthUser user = this.user;
        this.user = null;
        SharedPreferences sp = CallalinConfig.getContext().getSharedPreferences("_am_am_.db", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("authToken");
        editor.remove("expiredTime");
        editor.remove("nickname");
        editor.remove("gender");
        editor.remove("avatar");
        editor.remove("birthday");
        editor.remove("cityCode");
        editor.remove("cityName");
        editor.remove("description");
        editor.remove("homePage");
        editor.remove("callalinId");
        editor.remove("createTime");
        editor.remove("checkType");
        editor.remove("validDuration");
        editor.remove("passwordSet");
        editor.remove("phone");
        editor.remove("weChatUserEntity");
        editor.apply();
        CallalinConfig.getContext().getSharedPreferences("_AuthManager.db", Context.MODE_PRIVATE).edit().remove("accessToken").apply();
        // The common token parameter is removed before the logout events, so listeners see a state
        // with no token.
        getInstance().clearAuthToken();
        // Calling logout while already logged out still clears prefs and the token but sends no
        // event.
        if (user != null) {
            onLogout(user);
        }
    }

    /**
     * Does nothing when logged out. Each listed field is overwritten, including with nulls. A null
     * WeChat entity therefore also deletes the saved JSON, and phone, password and expiry stay
     * unchanged.
     */
    public void updateUserInfo(final UpdateUserInfo userInfo) {
        if (this.user != null) {
            this.user.setNickname(userInfo.getNickname());
            this.user.setGender(userInfo.getGender());
            this.user.setAvatar(userInfo.getAvatar());
            this.user.setBirthday(userInfo.getBirthday());
            this.user.setCityName(userInfo.getCityName());
            this.user.setCityCode(userInfo.getCityCode());
            this.user.setDescription(userInfo.getDescription());
            this.user.setWeChatUserEntity(userInfo.getWeChatUserEntity());
            saveUserToPrefs(user, false);
            notifyUserUpdated("cn.callalin.android.account.ACTION_PROFILE_UPDATE");
        }
    }

    public void setAuthToken(final String authToken) {
        // The provider returns the token captured here on every request until clearAuthToken
        // removes it.
        CommonParamsProvider.putParam("authToken", new CommonParamsProvider.ValueProvider() {
            @Override
            public String getValue() {
                return authToken;
            }
        });
    }

    public void clearAuthToken() {
        CommonParamsProvider.removeParam("authToken");
    }

    /**
     * Because only a weak reference is held, the caller must keep its own strong reference, or
     * callbacks stop once the listener is collected.
     */
    public void addListener(AuthListener listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference<cn.callalin.android.account.callback.AuthListener>(listener));
        }
    }

    private enum ActionType {
        LOGIN_SUCCEED,
        LOGIN_FAILED,
        UPDATE_USER,
        LOGOUT,
        ACCOUNT_VERIFIED
    }

    /**
     * The JVM initialises this holder class once, on the first getInstance, and that thread runs
     * loadSession. instance is assigned before the static block, so getInstance() called from
     * onLoginSucceed during loading returns this same object.
     */
    private static class SingletonHolder {
        static final AccountManager instance = new AccountManager();

        static {
            instance.loadSession();
        }
    }
}
