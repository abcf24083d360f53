package cn.callalin.android.voyager.lib.business.routesearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.nav.guide.NavGuideActivity;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteSaveApi;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plan a route from here to a chosen end: the planner searches as soon as both ends are set and
 * its results page lists the open route running between them, not one ending elsewhere. Or it
 * navigates along a route I already have.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void upload(String title, double endLat, double endLng) throws Exception {
        VygRoute route = new VygRoute();
        route.title = title;
        route.open = true;
        route.routeTrace = server.baseUrl() + "/trace/" + title + ".txt";
        route.startLat = 39.90;
        route.startLng = 116.30;
        route.endLat = endLat;
        route.endLng = endLng;
        new RouteSaveApi().createRoute(route);
    }

    private static VygLocation at(double lat, double lng) {
        VygLocation location = new VygLocation();
        location.lat = lat;
        location.lng = lng;
        location.address = "终点";
        return location;
    }

    @Test
    public void resultsListTheRouteBetweenTheEnds() throws Exception {
        upload("古道", 40.00, 116.40);
        upload("别处", 31.20, 121.40);
        LocationService.getInstance().setLocation(at(39.901, 116.301));
        Bundle extras = new Bundle();
        extras.putSerializable("key_route_end_point", at(40.001, 116.399));

        RouteTestSupport.open(RouteSearchFragment.class, extras);
        Intent[] next = new Intent[1];
        TestSupport.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        FragmentContainerActivity results = Robolectric.buildActivity(FragmentContainerActivity.class, next[0]).setup().get();

        RecyclerView list = results.findViewById(R.id.resultRv);
        TestSupport.await(() -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("古道", ((TextView) list.getChildAt(0).findViewById(R.id.titleTv)).getText().toString());
    }

    @Test
    public void anExistingRouteOfMineOpensNavigation() throws Exception {
        RouteTestSupport.storeLocalRoute("老路");
        FragmentContainerActivity page = RouteTestSupport.open(TraceNavigationFragment.class, null);
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(1);

        ViewGroup[] list = new ViewGroup[1];
        TestSupport.await(() -> (list[0] = page.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .filter(f -> f instanceof RouteListFragment).map(f -> (ViewGroup) f.getView().findViewById(R.id.base_x_recycler_view))
                .filter(v -> RouteTestSupport.row(v, R.id.routeNameTv, "老路") != null).findFirst().orElse(null)) != null);
        RouteTestSupport.row(list[0], R.id.routeNameTv, "老路").findViewById(R.id.rightFunctionLl).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NavGuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("老路", ((VygRoute) next.getSerializableExtra("key.route")).title);
    }
}
