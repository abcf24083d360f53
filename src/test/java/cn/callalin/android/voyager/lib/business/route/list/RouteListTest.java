package cn.callalin.android.voyager.lib.business.route.list;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteSaveApi;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The route list tab: before a city is picked it lists every open route uploaded so far under
 * the banner; private routes stay out.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteListTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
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
        new RouteSaveApi().createRoute(route);
    }

    @Test
    public void theTabListsOpenRoutes() throws Exception {
        upload("香山", "北京", true);
        upload("私路", "杭州", false);
        upload("西湖", "杭州", true);

        FragmentContainerActivity page = RouteTestSupport.open(RouteListFragment.class, null);
        ViewGroup list = page.findViewById(R.id.base_x_recycler_view);
        TestSupport.await(() -> RouteTestSupport.row(list, R.id.titleTv, "西湖") != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        assertNotNull(RouteTestSupport.row(list, R.id.titleTv, "香山"));
        assertNull(RouteTestSupport.row(list, R.id.titleTv, "私路"));
    }
}
