package cn.callalin.android.voyager.lib.business.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteSaveApi;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start's sync: the main screen, opened signed in, brings in (3 s on) the user's routes that this device doesn't have. */
@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {

    @Test
    public void theMainScreenFetchesTheUsersRoutesFromOtherDevices() throws Exception {
        Server server = AccountTestSupport.server();
        AccountTestSupport.login(server, "13900000902");
        VygRoute other = new VygRoute();
        other.title = "另一台手机上的路线";
        other.routeTrace = server.baseUrl() + "/trace/other.txt";
        long rid = new RouteSaveApi().createRoute(other).rid;

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.await(() -> RouteDao.getInstance().getRouteByRid(rid) != null);
        assertEquals("另一台手机上的路线", RouteDao.getInstance().getRouteByRid(rid).title);
    }
}
