package cn.callalin.android.account;

import static cn.callalin.android.account.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.UpdateUserInfo;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.callback.AuthListener;
import cn.callalin.android.account.data.AccountBaseModel;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.jupiter.JupiterManager;
import cn.callalin.android.server.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The account session: a login is stored, announced by broadcast and to listeners, and undone by
 * logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private Server server;
    private final List<String> events = new ArrayList<>();
    /** The check type each verified listener call saw. */
    private final List<CheckType> verifiedCheckTypes = new ArrayList<>();
    private final AuthListener listener = new AuthListener() {
        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onLogin(AuthUser user) {
            events.add("login " + user.getPhone());
        }

        @Override
        public void onRegister(AuthUser user) {
        }

        @Override
        public void onUserInfoUpdated(AuthUser user) {
            events.add("update " + user.getNickname());
        }

        @Override
        public void onLogout(AuthUser user) {
            events.add("logout " + user.getPhone());
        }

        @Override
        public void onAccountVerified(AuthUser user) {
            events.add("verified");
            verifiedCheckTypes.add(user.getCheckType());
        }
    };

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.server();
        AccountManager.getInstance().addListener(listener);
    }


    @Test
    public void loginIsStoredAnnouncedAndUndoneByLogout() throws Exception {
        final List<String> extras = new ArrayList<>();
        CallalinConfig.getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                extras.add(intent.getStringExtra("__account_login_extra_data__"));
            }
        }, new IntentFilter("cn.callalin.android.account.ACTION_LOGINED"));
        UserInfoResponse user = AccountTestSupport.login(server, "13800000101");
        AccountManager.getInstance().logout();
        events.clear();

        AccountInnerHelper.setUser(user, new AccountBaseModel().setExtraData("from test"));
        await(() -> events.contains("login 13800000101") && extras.contains("from test"));
        SharedPreferences prefs = CallalinConfig.getContext().getSharedPreferences("_am_am_.db", Context.MODE_PRIVATE);
        assertEquals(user.getAuthToken(), prefs.getString("authToken", ""));
        assertTrue(prefs.getLong("expiredTime", 0) > System.currentTimeMillis());

        AccountManager.getInstance().logout();
        AccountManager.getInstance().logout();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("", prefs.getString("authToken", ""));
        assertEquals(1, events.stream().filter(e -> e.startsWith("logout")).count());
    }

    @Test
    public void logoutClearsTheJupiterToken() throws Exception {
        AccountTestSupport.login(server, "13800000104");
        await(() -> ReflectionHelpers.getField(JupiterManager.getInstance(), "authToken") != null);
        AccountManager.getInstance().logout();
        assertNull(ReflectionHelpers.getField(JupiterManager.getInstance(), "authToken"));
    }

    @Test
    public void updatesReachListenersOnlyWhileLoggedIn() throws Exception {
        UpdateUserInfo info = new UpdateUserInfo();
        info.setNickname("Ann");
        AccountManager.getInstance().updateUserInfo(info);
        AccountInnerHelper.updateCheckType(CheckType.TRUE);
        assertTrue(events.isEmpty());

        AccountTestSupport.login(server, "13800000102");
        AccountManager.getInstance().updateUserInfo(info);
        AccountInnerHelper.updateCheckType(CheckType.TRUE);
        AccountInnerHelper.cancelLogin();
        await(() -> events.contains("cancel"));
        assertTrue(events.contains("update Ann"));
        assertTrue(events.contains("verified"));
        assertEquals(CheckType.TRUE, AccountManager.getInstance().getUser().getCheckType());
    }

    @Test
    public void verifiedListenersSeeTheVerifiedCheckType() throws Exception {
        AccountTestSupport.login(server, "13800000103");
        AccountInnerHelper.updateCheckType(CheckType.TRUE);
        await(() -> !verifiedCheckTypes.isEmpty());
        assertEquals(CheckType.TRUE, verifiedCheckTypes.get(0));
    }

    @Test
    public void aLoggedOutOldVersionSessionIsNotRestoredAtTheNextStart() throws Exception {
        CallalinConfig.getContext().getSharedPreferences("_AuthManager.db", Context.MODE_PRIVATE).edit()
                .putString("accessToken", "old-version-token")
                .putLong("expiredTime", System.currentTimeMillis() + 3600000L)
                .apply();
        ReflectionHelpers.callInstanceMethod(AccountManager.getInstance(), "loadSession");
        assertTrue(AccountManager.getInstance().isLoggedIn());

        AccountManager.getInstance().logout();
        ReflectionHelpers.callInstanceMethod(AccountManager.getInstance(), "loadSession");
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }
}
