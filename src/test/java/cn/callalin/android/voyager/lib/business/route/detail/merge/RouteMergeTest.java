package cn.callalin.android.voyager.lib.business.route.detail.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.map.ShadowAMap;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.detail.RouteDetailActivity;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Merge routes: two of my routes ticked and merged, the merge confirmed and saved under the name
 * offered, give one new route of both tracks, with its cover drawn from the map, whose detail opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMap.class, instrumentedPackages = "com.amap.api.maps.AMap")
public class RouteMergeTest {

    private static FragmentContainerActivity next(FragmentContainerActivity from) {
        return Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void twoRoutesMergeIntoOne() throws Exception {
        RouteTestSupport.storeLocalRoute("上半程");
        RouteTestSupport.storeLocalRoute("下半程");
        FragmentContainerActivity pick = RouteTestSupport.open(MergeRouteFragment.class, null);
        ViewGroup list = pick.findViewById(R.id.base_x_recycler_view);
        TestSupport.await(() -> RouteTestSupport.row(list, R.id.nameTv, "下半程") != null);
        RouteTestSupport.row(list, R.id.nameTv, "上半程").findViewById(R.id.selectIv).performClick();
        RouteTestSupport.row(list, R.id.nameTv, "下半程").findViewById(R.id.selectIv).performClick();
        RouteTestSupport.toolbar(pick).getRightTextView().performClick();

        FragmentContainerActivity merge = next(pick);
        TestSupport.await(() -> merge.findViewById(R.id.mergeTv).isShown());
        merge.findViewById(R.id.mergeTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightTv).performClick();
        Intent saveIntent = shadowOf(merge).peekNextStartedActivity();
        FragmentContainerActivity save = next(merge);
        RouteTestSupport.toolbar(save).getRightTextView().performClick();
        shadowOf(merge).receiveResult(saveIntent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());

        Intent[] opened = new Intent[1];
        TestSupport.await(() -> (opened[0] = shadowOf(merge).getNextStartedActivity()) != null);
        assertEquals(RouteDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        VygRoute merged = RouteDao.getInstance().getRouteByLocalId(opened[0].getLongExtra("key.routeLocalId", 0));
        assertEquals(4, merged.sourceType);
        assertEquals(8, merged.gpsCount);
        assertTrue(new File(merged.cover).length() > 0);
    }
}
