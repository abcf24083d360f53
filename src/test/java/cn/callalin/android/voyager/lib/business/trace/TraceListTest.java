package cn.callalin.android.voyager.lib.business.trace;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Choose a trace to follow: from the trace list, "添加" opens my routes; the trace button on one
 * of them makes it the route followed, and the trace list reports the change.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceListTest {

    @Test
    public void aRouteOfMineBecomesTheTrace() throws Exception {
        VygRoute route = RouteTestSupport.storeLocalRoute("山脊线");
        FragmentContainerActivity traces = RouteTestSupport.open(TrackListFragment.class, null);
        RouteTestSupport.toolbar(traces).getRightTextView().performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentContainerActivity mine = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        ViewGroup list = mine.findViewById(R.id.base_x_recycler_view);
        TestSupport.await(() -> RouteTestSupport.row(list, R.id.routeNameTv, "山脊线") != null);
        RouteTestSupport.row(list, R.id.routeNameTv, "山脊线").findViewById(R.id.rightFunctionLl).performClick();

        // The result is set on the main thread once the route record is written.
        TestSupport.await(() -> shadowOf(mine).getResultCode() == Activity.RESULT_OK);
        assertTrue(RouteDao.getInstance().getRouteByLocalId(route.localId).isTrace);
        assertTrue(RouteDao.getInstance().getRouteByLocalId(route.localId).traceTime > 0);
    }
}
