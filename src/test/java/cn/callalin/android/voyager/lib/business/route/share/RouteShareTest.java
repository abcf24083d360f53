package cn.callalin.android.voyager.lib.business.route.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.share.image.ShareImageFragment;
import cn.callalin.android.voyager.lib.business.route.share.video.VideoShareFragment;
import cn.callalin.android.voyager.lib.business.route.share.video.record.BigVideoDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Share a route from its detail: the share page opens on the trace page, which shows the route;
 * its image page shows the route; its video page plays the route and opens
 * the screen recording, which says so when recording isn't allowed.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteShareTest {

    private static RouteShareActivity openShare() throws Exception {
        Activity detail = RouteTestSupport.openDetail(RouteTestSupport.storeLocalRoute("河谷徒步"));
        detail.findViewById(R.id.shareTv).performClick();

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RouteShareActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RouteShareActivity.class, next).setup().get();
    }

    private static View page(RouteShareActivity share, Class<?> type) {
        for (Fragment fragment : share.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void sharePageShowsTheRoute() throws Exception {
        RouteShareActivity share = openShare();
        TestSupport.await(() -> share.findViewById(R.id.baseInfoLayout) != null
                && RouteTestSupport.row(share.findViewById(R.id.baseInfoLayout), R.id.titleTv, "河谷徒步") != null);
    }

    /** The map's screenshot, which the picture is drawn from, never comes under Robolectric: the page shows the route. */
    @Test
    public void theImagePageShowsTheRoute() throws Exception {
        RouteShareActivity share = openShare();
        TestSupport.await(() -> share.findViewById(R.id.imageLl) != null && page(share, ShareImageFragment.class) != null);
        share.findViewById(R.id.imageLl).performClick();
        View image = page(share, ShareImageFragment.class);
        TestSupport.await(() -> "河谷徒步".contentEquals(((TextView) image.findViewById(R.id.titleTv)).getText()));
        assertEquals("1.1km", ((TextView) image.findViewById(R.id.distanceDataTv)).getText().toString());
    }

    @Test
    public void theVideoPagePlaysTheRouteAndItsRecordingSaysWhenItCannotSave() throws Exception {
        RouteShareActivity share = openShare();
        TestSupport.await(() -> share.findViewById(R.id.videoLl) != null && page(share, VideoShareFragment.class) != null);
        share.findViewById(R.id.videoLl).performClick();
        View video = page(share, VideoShareFragment.class);
        TestSupport.await(() -> BigVideoDataHolder.INSTANCE.hasTraceList());

        video.findViewById(R.id.tvSave).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentContainerActivity record = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        // The user allows the storage permission and then declines the screen capture; each answer
        // goes to the fragment that asked for it.
        TestSupport.await(() -> shadowOf(record).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(record).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        for (android.app.Fragment fragment : record.getFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(asked.requestCode, names, new int[names.length]);
        }
        TestSupport.await(() -> shadowOf(record).peekNextStartedActivityForResult() != null);
        int capture = shadowOf(record).getNextStartedActivityForResult().requestCode;
        record.getFragmentManager().findFragmentByTag("__core_activity_result__").onActivityResult(capture, Activity.RESULT_CANCELED, null);
        TestSupport.await(() -> "无法保存视频".equals(ShadowToast.getTextOfLatestToast()));
    }
}
