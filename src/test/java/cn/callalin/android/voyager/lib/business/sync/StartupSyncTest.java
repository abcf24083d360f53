package cn.callalin.android.voyager.lib.business.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.business.point.api.PointApi;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteSaveApi;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start's sync: the main screen, opened signed in, brings in (3 s on) the user's routes and
 * points that this device doesn't have, those uploaded under an earlier sign-in of the account too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {

    @Test
    public void theMainScreenFetchesTheUsersRoutesAndPointsFromOtherDevices() throws Exception {
        Server server = AccountTestSupport.server();
        AccountTestSupport.login(server, "13900000902");
        VygRoute other = new VygRoute();
        other.title = "另一台手机上的路线";
        other.routeTrace = server.baseUrl() + "/trace/other.txt";
        long rid = new RouteSaveApi().createRoute(other).rid;
        VygPoint point = new VygPoint();
        point.style = VygPoint.TYPE_TEXT;
        point.description = "另一台手机上的泉水";
        long pid = new PointApi().createPoint(point);
        // This device signs in anew: a new session of the same account.
        AccountTestSupport.login(server, "13900000902");

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.await(() -> RouteDao.getInstance().getRouteByRid(rid) != null);
        assertEquals("另一台手机上的路线", RouteDao.getInstance().getRouteByRid(rid).title);
        TestSupport.await(() -> PointDao.getInstance().findByIdOrPid(0, pid) != null);
        assertEquals("另一台手机上的泉水", PointDao.getInstance().findByIdOrPid(0, pid).description);
    }
}
