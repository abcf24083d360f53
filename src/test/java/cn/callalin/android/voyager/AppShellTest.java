package cn.callalin.android.voyager;

import static cn.callalin.android.voyager.AppStart.click;
import static cn.callalin.android.voyager.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.core.NewProcessPlugin;

import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType;
import cn.callalin.android.voyager.setting.AboutActivity;
import cn.callalin.android.voyager.lib.framework.route.ClipboardCodeReader;
import cn.callalin.android.voyager.lib.util.PrefsUtils;
import cn.callalin.android.voyager.splash.SplashActivity;
import cn.callalin.android.voyager.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The app shell: launch, guide, the home screen, the app's URL routes and deep links, settings. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static Intent nextInApp() {
        idle();
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        while (nextInApp() != null) {
            // what the home screen itself opened
        }
        return main;
    }

    @Test
    public void firstLaunchAsksPermissionsAndShowsTheGuideLaterLaunchesOpenTheMainScreen() throws Exception {
        new AppStart().start();
        assertTrue(PrefsUtils.getBoolean("key_launch_guide_show", false));

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertEquals(MainActivity.class.getName(), next(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void appRoutesAndDeepLinksOpenTheirScreens() {
        home();
        RouterFacade.openUrl("http://vyg.nav.callalin.cn/setting");
        assertEquals(FragmentContainerActivity.class.getName(), nextInApp().getComponent().getClassName());
        String[] links = {"routeDetail?rid=1", "pointDetail?pid=1", "momentDetail?id=1", "topicList", "topicDetail?id=1",
                "themeList", "challenge/detail?id=1", "column/category?id=1", "place/placeList", "map/offline",
                "search/all", "article/detail?id=1", "place/detail?id=1", "user/homePage?uid=1", "milestone/rankList"};
        for (String link : links) {
            RouterFacade.openUrl("https://voyager.nav.callalin.cn/" + link);
            assertNotNull(link, nextInApp());
        }
    }

    @Test
    public void theHomeScreenSwitchesPagesByTabAndByIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_index", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        click(main, "我的");
        assertEquals(3, pager.getCurrentItem());
        click(main, "地图");
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_frame_layout).getVisibility());
    }

    @Test
    public void aShareCodeOnTheClipboardIsOpenedAndCleared() throws Exception {
        String link = "https://voyager.nav.callalin.cn/topicList";
        Method hash = ClipboardCodeReader.class.getDeclaredMethod("signatureHash", String.class);
        hash.setAccessible(true);
        String sign = String.valueOf(Math.abs((int) hash.invoke(null, link + "YOUR_SIGN_SALT")));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "【话题】" + link + " 复制这条信息￥" + sign + "￥打开火星路线"));

        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aWeChatMessageOpensTheLinkItCarries() {
        home();
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class).setup();
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        req.message.messageExt = "https://voyager.nav.callalin.cn/topicList";
        entry.get().onReq(req);
        assertNotNull(nextInApp());
        assertTrue(entry.get().isFinishing());
    }

    private static FragmentContainerActivity settings() {
        home();
        RouterFacade.openUrl("http://vyg.nav.callalin.cn/setting");
        return page(nextInApp());
    }

    private static FragmentContainerActivity page(Intent intent) {
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        idle();
        return page;
    }

    @Test
    public void settingsRowsOpenTheirPages() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentContainerActivity settings = settings();
        for (String row : new String[]{"系统设置", "关于我们", "意见反馈"}) {
            click(settings, row);
            assertNotNull(row, nextInApp());
        }
        assertNull(nextInApp());
    }

    @Test
    public void systemSettingsKeepWifiBackupUnderAutoBackupCacheTheMapLayerAndLogOut() throws Exception {
        AccountTestSupport.login(NewProcessPlugin.server(), "13900000013");
        click(settings(), "系统设置");
        FragmentContainerActivity system = page(nextInApp());
        click(system, "备份设置");
        FragmentContainerActivity backup = page(nextInApp());
        CheckBox auto = backup.findViewById(R.id.autoBackupCb);
        CheckBox wifi = backup.findViewById(R.id.wifiBackupCb);
        auto.performClick();
        wifi.performClick();
        assertFalse(wifi.isChecked());
        assertFalse(PrefsUtils.getBoolean("key_auto_backup", true));
        assertEquals("请先开启自动备份", ShadowToast.getTextOfLatestToast());

        click(system, "地图设置");
        click(page(nextInApp()), "高德卫星");
        assertEquals(MapLayerType.GAODE_EARTH, MapLayerType.getCache());

        FragmentContainerActivity settings = settings();
        click(settings, "退出登录");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() {
        click(settings(), "关于我们");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextInApp()).setup().get();
        assertEquals("版本： v1.0(1)", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }
}
