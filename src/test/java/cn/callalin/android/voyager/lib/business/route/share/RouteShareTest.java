package cn.callalin.android.voyager.lib.business.route.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.map.ShadowAMap;
import cn.callalin.android.voyager.lib.business.moment.publish.PublishMomentFragment;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.share.image.ShareImageFragment;
import cn.callalin.android.voyager.lib.business.route.share.video.VideoShareFragment;
import cn.callalin.android.voyager.lib.business.route.share.video.record.BigVideoDataHolder;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Share a route from its detail: the share page opens on the trace page, which shows the route;
 * its image page makes the route's picture, which is saved and shared; its video page plays the
 * route and opens the screen recording, which says so when recording isn't allowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMap.class, instrumentedPackages = "com.amap.api.maps.AMap")
public class RouteShareTest {

    private static RouteShareActivity openShare() throws Exception {
        Activity detail = RouteTestSupport.openDetail(RouteTestSupport.storeLocalRoute("河谷徒步"));
        detail.findViewById(R.id.shareTv).performClick();

        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RouteShareActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RouteShareActivity.class, next).setup().get();
    }

    private static View page(RouteShareActivity share, Class<?> type) {
        // The pages are nested in the share fragment's own manager.
        for (Fragment parent : share.getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment)) {
                    return fragment.getView();
                }
            }
        }
        return null;
    }

    /** Signed in, with no avatar uploaded: the page draws the user. */
    @Test
    public void sharePageShowsTheRoute() throws Exception {
        AccountTestSupport.login(AccountTestSupport.server(), "13900001271");
        RouteShareActivity share = openShare();
        TestSupport.await(() -> share.findViewById(R.id.baseInfoLayout) != null
                && RouteTestSupport.row(share.findViewById(R.id.baseInfoLayout), R.id.titleTv, "河谷徒步") != null);
    }

    /**
     * The image page draws the route's picture from the map's screenshot; the picture is saved to the
     * gallery, posted as a moment linked to the route, and shared from the page's share button.
     */
    @Test
    public void theImagePageMakesThePictureThatIsSavedAndShared() throws Exception {
        RouteShareActivity share = openShare();
        TestSupport.await(() -> share.findViewById(R.id.imageLl) != null && page(share, ShareImageFragment.class) != null);
        share.findViewById(R.id.imageLl).performClick();
        View image = page(share, ShareImageFragment.class);
        TestSupport.await(() -> ((ImageView) image.findViewById(R.id.shareIv)).getDrawable() instanceof BitmapDrawable);
        assertEquals("河谷徒步", ((TextView) image.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("1.1km", ((TextView) image.findViewById(R.id.distanceDataTv)).getText().toString());

        image.findViewById(R.id.savePicTv).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = VoyagerDirs.getPublicMarsRouteDir().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);

        image.findViewById(R.id.shareCircleTv).performClick();
        Intent publish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishMomentFragment.class.getName(), publish.getStringExtra("key_fragment_class"));
        Bundle extras = publish.getBundleExtra("key_extra_bundle");
        assertTrue(new File(extras.getStringArrayList("KEY_PIC_LIST").get(0)).length() > 0);
        assertEquals("河谷徒步", ((VygRoute) extras.getSerializable("KEY_LINK_ROUTE")).title);

        share.findViewById(R.id.shareIv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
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
