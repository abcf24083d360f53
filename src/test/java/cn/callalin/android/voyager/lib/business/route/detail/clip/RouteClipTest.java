package cn.callalin.android.voyager.lib.business.route.detail.clip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.detail.RouteDetailActivity;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Clip or adjust a recorded route from its detail: the start moved one point on gives a new,
 * shorter route, whose detail opens; the end moved one point back drops the stretch in between.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteClipTest {

    private static FragmentContainerActivity open(VygRoute route, int button) throws Exception {
        RouteTestSupport.openDetail(route).findViewById(button).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentContainerActivity clip = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        RouteClipBaseFragment page = (RouteClipBaseFragment) clip.getSupportFragmentManager().getFragments().get(0);
        TestSupport.await(() -> page.presenter.getTrackPoints() != null);
        return clip;
    }

    @Test
    public void clippingSavesTheSegmentAsANewRoute() throws Exception {
        FragmentContainerActivity clip = open(RouteTestSupport.storeLocalRoute("环湖"), R.id.clipTv);
        clip.findViewById(R.id.imgStartAdd).performClick();
        RouteTestSupport.toolbar(clip).getRightTextView().performClick();

        Intent[] opened = new Intent[1];
        TestSupport.await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(RouteDetailActivity.class.getName(), opened[0].getComponent().getClassName());
        VygRoute clipped = RouteDao.getInstance().getRouteByLocalId(opened[0].getLongExtra("key.routeLocalId", 0));
        assertEquals(VygRoute.SOURCE_TYPE_CLIP, clipped.sourceType);
        assertEquals(3, clipped.gpsCount);
        assertEquals(1112, clipped.distance, 2);
    }

    @Test
    public void adjustingDropsTheStretchBetween() throws Exception {
        VygRoute route = RouteTestSupport.storeLocalRoute("环湖");
        FragmentContainerActivity adjust = open(route, R.id.adjustTv);
        adjust.findViewById(R.id.imgEndReduce).performClick();
        RouteTestSupport.toolbar(adjust).getRightTextView().performClick();

        TestSupport.await(adjust::isFinishing);
        VygRoute adjusted = RouteDao.getInstance().getRouteByLocalId(route.localId);
        assertEquals(3, adjusted.gpsCount);
        assertEquals(1668, adjusted.distance, 3);
    }
}
