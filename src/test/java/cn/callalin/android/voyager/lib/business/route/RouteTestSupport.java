package cn.callalin.android.voyager.lib.business.route;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.route.detail.RouteDetailActivity;
import cn.callalin.android.voyager.lib.business.route.track.TraceFileWriter;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** A route recorded on this device and stored as the recorder stores it; a page opened as the app opens it. */
public final class RouteTestSupport {

    public static VygRoute storeLocalRoute(String title) {
        TraceFileWriter writer = new TraceFileWriter();
        assertTrue(writer.appendPoints(Arrays.asList(new VygLatLng(39.90, 116.30), new VygLatLng(39.905, 116.30),
                new VygLatLng(39.91, 116.30), new VygLatLng(39.915, 116.30))));
        VygRoute route = new VygRoute();
        route.title = title;
        route.type = VygRoute.TYPE_RECORD;
        route.sourceType = VygRoute.SOURCE_TYPE_RECORD;
        route.routeTrace = writer.getTracePath();
        route.distance = 1112;
        route.isCurrentDevice = true;
        route.startTime = System.currentTimeMillis() / 1000 - 600;
        route.stopTime = System.currentTimeMillis() / 1000;
        route.setUser();
        route.localId = RouteDao.getInstance().insertLocalRoute(route);
        return route;
    }

    public static FragmentContainerActivity open(Class<?> fragment, Bundle extras) {
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentContainerActivity.PageParam().fragmentClass(fragment.getName()).extras(extras));
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    /** The detail of a stored route as Navigator.openRouteDetail opens it, its header shown. */
    public static RouteDetailActivity openDetail(VygRoute route) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteDetailActivity.class)
                .putExtra("key.routeID", route.rid)
                .putExtra("key.routeLocalId", route.localId);
        RouteDetailActivity activity = Robolectric.buildActivity(RouteDetailActivity.class, intent).setup().get();
        TestSupport.await(() -> activity.findViewById(R.id.routeTitleTv) != null);
        return activity;
    }

    /** The row of a list that shows the title in the view of that id, or null. */
    public static View row(ViewGroup list, int id, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && title.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The page's own toolbar, not the container's hidden one. */
    public static CommonToolBar toolbar(FragmentContainerActivity page) {
        return page.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.common_toolbar);
    }
}
