package cn.callalin.android.voyager.lib.business.route.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Share a route from its detail: the share page opens on the trace page, which shows the route. */
@RunWith(RobolectricTestRunner.class)
public class RouteShareTest {

    @Test
    public void sharePageShowsTheRoute() throws Exception {
        Activity detail = RouteTestSupport.openDetail(RouteTestSupport.storeLocalRoute("河谷徒步"));
        detail.findViewById(R.id.shareTv).performClick();

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RouteShareActivity.class.getName(), next.getComponent().getClassName());
        RouteShareActivity share = Robolectric.buildActivity(RouteShareActivity.class, next).setup().get();
        TestSupport.await(() -> share.findViewById(R.id.baseInfoLayout) != null
                && RouteTestSupport.row(share.findViewById(R.id.baseInfoLayout), R.id.titleTv, "河谷徒步") != null);
    }
}
