package cn.callalin.android.voyager.lib.business.routesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteSaveApi;
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Plan a route from start to end: an uploaded open route whose ends lie near the asked start and
 * end is found by the server search the planner runs; one ending elsewhere is not.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {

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

    private VygRoute upload(String title, double startLat, double startLng, double endLat, double endLng) throws Exception {
        VygRoute route = new VygRoute();
        route.title = title;
        route.open = true;
        route.routeTrace = server.baseUrl() + "/trace/" + title + ".txt";
        route.startLat = startLat;
        route.startLng = startLng;
        route.endLat = endLat;
        route.endLng = endLng;
        VygRoute created = new RouteSaveApi().createRoute(route);
        assertNotNull(created);
        assertTrue(created.rid > 0);
        return created;
    }

    /** The planner's points are map (GCJ-02) coordinates. */
    private static VygLocation onMap(double wgsLat, double wgsLng) {
        VygLatLng gcj = CoordinateTransform.toGcj02(wgsLng, wgsLat);
        VygLocation location = new VygLocation();
        location.lat = gcj.lat;
        location.lng = gcj.lng;
        return location;
    }

    @Test
    public void searchFindsRoutesRunningBetweenTheEnds() throws Exception {
        VygRoute wanted = upload("古道", 39.90, 116.30, 40.00, 116.40);
        upload("别处", 39.90, 116.30, 31.20, 121.40);

        List<RouteSearchViewModel> found = new RouteSearchRepository().searchRoutes(onMap(39.901, 116.301), onMap(40.001, 116.399));

        assertEquals(1, found.size());
        assertEquals(wanted.rid, found.get(0).getRouteInfo().rid);
        assertEquals("古道", found.get(0).getRouteInfo().title);
    }
}
