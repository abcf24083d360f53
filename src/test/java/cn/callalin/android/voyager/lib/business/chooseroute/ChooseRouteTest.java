package cn.callalin.android.voyager.lib.business.chooseroute;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pick one of my routes (as continuing a recording asks): the ticked route comes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ChooseRouteTest {

    @Test
    public void theTickedRouteIsReturned() throws Exception {
        VygRoute stored = RouteTestSupport.storeLocalRoute("周末骑行");
        Bundle extras = new Bundle();
        extras.putSerializable("KEY_CHOOSE_ROUTE_TYPE", 2);
        FragmentContainerActivity page = RouteTestSupport.open(ChooseRouteFragment.class, extras);

        RecyclerView list = page.findViewById(R.id.routeRv);
        TestSupport.await(() -> RouteTestSupport.row(list, R.id.routeTitleTv, "周末骑行") != null);
        RouteTestSupport.row(list, R.id.routeTitleTv, "周末骑行").findViewById(R.id.selectIv).performClick();
        RouteTestSupport.toolbar(page).getRightTextView().performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        VygRoute chosen = (VygRoute) shadowOf(page).getResultIntent().getSerializableExtra("key.chooseRoute");
        assertEquals(stored.localId, chosen.localId);
    }
}
