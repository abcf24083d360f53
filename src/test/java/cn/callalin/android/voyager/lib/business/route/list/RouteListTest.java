package cn.callalin.android.voyager.lib.business.route.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteSaveApi;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The route list tab: before a city is picked it lists every open route uploaded so far under
 * the banner, whose pages the operator stored; private routes stay out, and one uploaded later
 * shows when the list opens again. The banner's city (全国 until one is picked) scrolls the
 * list to the header's city picker and opens it; a hot city picked there lists only the routes
 * starting in it.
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

        // A route uploaded after the tab was read shows when the list opens again.
        upload("东湖", "武汉", true);
        ViewGroup again = RouteTestSupport.open(RouteListFragment.class, null).findViewById(R.id.base_x_recycler_view);
        TestSupport.await(() -> RouteTestSupport.row(again, R.id.titleTv, "东湖") != null);
    }

    @Test
    public void aPullDownStartedOnARouteRefreshesTheList() throws Exception {
        upload("香山", "北京", true);
        FragmentContainerActivity page = RouteTestSupport.open(RouteListFragment.class, null);
        ViewGroup list = page.findViewById(R.id.base_x_recycler_view);
        TestSupport.await(() -> RouteTestSupport.row(list, R.id.titleTv, "香山") != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        upload("西湖", "杭州", true);

        // The drag starts on the route's row, which takes the down as a click would.
        float y = RouteTestSupport.row(list, R.id.titleTv, "香山").getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, 540, y + i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, 540, y + 600, 0));
        TestSupport.await(() -> RouteTestSupport.row(list, R.id.titleTv, "西湖") != null);
    }

    @Test
    public void theBannerShowsTheStoredPages() throws Exception {
        FeedEndpoints.of(server).put("routeBanner", JSON.parseObject("{title:'秋色古道', description:'红叶季', cover:'http://img/a.jpg'}"));

        FragmentContainerActivity page = RouteTestSupport.open(RouteListFragment.class, null);
        ViewGroup list = page.findViewById(R.id.base_x_recycler_view);
        TestSupport.await(() -> list.findViewById(R.id.fashionRouteVp) != null
                && RouteTestSupport.row(list.findViewById(R.id.fashionRouteVp), R.id.titleTv, "秋色古道") != null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.fashionRouteRoot).getVisibility());
    }

    @Test
    public void aCityPickedFromTheBannerListsItsRoutes() throws Exception {
        for (int i = 0; i < 12; i++) {
            upload("长城" + i, "北京", true);
        }
        upload("西湖", "杭州", true);

        FragmentContainerActivity page = RouteTestSupport.open(RouteListFragment.class, null);
        ViewGroup list = page.findViewById(R.id.base_x_recycler_view);
        TestSupport.await(() -> RouteTestSupport.row(list, R.id.cityTv, "全国") != null);
        // Robolectric leaves the window's visibility GONE; the popup opens only over a visible window.
        ReflectionHelpers.setField(ReflectionHelpers.getField(list, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
        RouteTestSupport.row(list, R.id.cityTv, "全国").findViewById(R.id.cityTv).performClick();
        TestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup hot = popup.getContentView().findViewById(R.id.hotAreaRv);
        TestSupport.await(() -> RouteTestSupport.row(hot, R.id.hotAreaTv, "杭州") != null);
        RouteTestSupport.row(hot, R.id.hotAreaTv, "杭州").performClick();

        TestSupport.await(() -> RouteTestSupport.row(list, R.id.titleTv, "西湖") != null);
        assertNull(RouteTestSupport.row(list, R.id.titleTv, "长城0"));
        assertEquals("杭州", ((TextView) page.findViewById(R.id.headerLl).findViewById(R.id.cityTv)).getText().toString());
    }
}
