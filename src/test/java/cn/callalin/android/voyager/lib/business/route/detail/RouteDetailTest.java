package cn.callalin.android.voyager.lib.business.route.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.route.track.TraceFileWriter;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Route detail as Navigator.openRouteDetail opens it: the stored route's header shows, and the
 * delete action asks through DeleteRouteDialog and removes the route.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest {

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static long storeLocalRoute(String title) {
        TraceFileWriter writer = new TraceFileWriter();
        VygLatLng a = new VygLatLng(39.90, 116.30);
        VygLatLng b = new VygLatLng(39.91, 116.30);
        assertTrue(writer.appendPoints(Arrays.asList(a, b)));
        VygRoute route = new VygRoute();
        route.title = title;
        route.type = VygRoute.TYPE_RECORD;
        route.sourceType = VygRoute.SOURCE_TYPE_RECORD;
        route.routeTrace = writer.getTracePath();
        route.distance = 1112;
        return RouteDao.getInstance().insertLocalRoute(route);
    }

    @Test
    public void detailShowsTheRouteAndDeletesIt() throws Exception {
        long localId = storeLocalRoute("河谷徒步");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class)
                .putExtra("key.routeID", 0L)
                .putExtra("key.routeLocalId", localId);
        ActivityController<RouteDetailActivity> controller = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup();
        RouteDetailActivity activity = controller.get();

        await(() -> activity.findViewById(R.id.routeTitleTv) != null);
        assertEquals("河谷徒步", ((TextView) activity.findViewById(R.id.routeTitleTv)).getText().toString());

        CommonToolBar toolbar = activity.findViewById(R.id.common_toolbar);
        toolbar.getRightTextView().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.confirmTv).performClick();

        await(() -> RouteDao.getInstance().getRouteByLocalId(localId) == null && activity.isFinishing());
        assertNull(RouteDao.getInstance().getRouteByLocalId(localId));
    }
}
