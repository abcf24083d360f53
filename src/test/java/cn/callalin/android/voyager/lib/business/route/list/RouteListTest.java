package cn.callalin.android.voyager.lib.business.route.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteSaveApi;
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.RouteListModel;
import cn.callalin.android.voyager.lib.business.route.list.model.HotAreaModel;
import cn.callalin.android.voyager.lib.business.route.list.remote.RouteListApi;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The route list tab by city: the hot cities come from the open routes uploaded so far, and a
 * city's list holds only the open routes starting there.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteListTest {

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

    private void upload(String title, String city, boolean open) throws Exception {
        VygRoute route = new VygRoute();
        route.title = title;
        route.startCity = city;
        route.open = open;
        route.routeTrace = server.baseUrl() + "/trace/" + title + ".txt";
        assertNotNull(new RouteSaveApi().createRoute(route));
    }

    @Test
    public void citiesAndTheirRoutesComeFromOpenRoutes() throws Exception {
        upload("香山", "北京", true);
        upload("长城", "北京", true);
        upload("西湖", "杭州", true);
        upload("私路", "杭州", false);

        HotAreaModel areas = new RouteListApi().getHotAreas();
        assertEquals(2, areas.itemList.size());
        assertEquals("北京", areas.itemList.get(0).title);

        RouteListModel hangzhou = new RouteListApi().getRecommendRoutes(new PageModel(), areas.itemList.get(1).cityFilterCode);
        assertEquals(1, hangzhou.getItemList().size());
        assertEquals("西湖", hangzhou.getItemList().get(0).title);
    }
}
