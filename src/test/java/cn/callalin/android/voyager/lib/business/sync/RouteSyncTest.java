package cn.callalin.android.voyager.lib.business.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteSaveApi;
import cn.callalin.android.voyager.lib.business.sync.route.RouteSyncManager;
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Background sync of routes: a route the user has on the server but not on this device is pulled
 * into the local store when the route list syncs.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSyncTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void routesOnlyOnTheServerArePulledIn() throws Exception {
        AuthUser user = new AuthUser();
        user.setCallalinId("hiker-1");
        user.setAuthToken("token-of-hiker-1");
        AccountManager.getInstance().login(user);

        VygRoute onServer = new VygRoute();
        onServer.title = "另一台手机上的路线";
        onServer.routeTrace = server.baseUrl() + "/trace/other.txt";
        onServer.user = new VygUserInfo();
        onServer.user.uid = "hiker-1";
        VygRoute created = new RouteSaveApi().createRoute(onServer);
        assertNotNull(created);
        assertNull(RouteDao.getInstance().getRouteByRid(created.rid));

        List<MyRouteItemViewModel> routes = RouteSyncManager.getInstance().loadRoutes();

        assertNotNull(routes);
        assertEquals(1, routes.size());
        assertEquals("另一台手机上的路线", routes.get(0).getVygRoute().title);
        assertEquals(created.rid, RouteDao.getInstance().getRouteByRid(created.rid).rid);
    }
}
