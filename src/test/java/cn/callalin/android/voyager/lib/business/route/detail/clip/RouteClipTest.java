package cn.callalin.android.voyager.lib.business.route.detail.clip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.detail.RouteDetailActivity;
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils;
import cn.callalin.android.voyager.lib.business.trace.ImportRouteActivity;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Clip or adjust a route from its detail: the start moved one point on gives a new,
 * shorter route, whose detail opens; the end of an imported route moved one point back drops the
 * stretch in between, and its track then loads as saved and the detail it came back to shows the
 * shorter distance and the track's date.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteClipTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static FragmentContainerActivity open(RouteDetailActivity detail, int button) throws Exception {
        detail.findViewById(button).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentContainerActivity clip = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        RouteClipBaseFragment page = (RouteClipBaseFragment) clip.getSupportFragmentManager().getFragments().get(0);
        TestSupport.await(() -> page.presenter.getTrackPoints() != null);
        return clip;
    }

    @Test
    public void clippingSavesTheSegmentAsANewRoute() throws Exception {
        FragmentContainerActivity clip = open(RouteTestSupport.openDetail(RouteTestSupport.storeLocalRoute("环湖")), R.id.clipTv);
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

    /** A GPX file opened from another app, imported as ImportRouteActivity imports it. */
    private VygRoute importGpx() throws Exception {
        File gpx = folder.newFile("环湖.gpx");
        StringBuilder points = new StringBuilder("<gpx><trk><trkseg>\n");
        for (int i = 0; i < 4; i++) {
            // The second point lies off the line the others keep: the stretch through it is the longer way.
            points.append(String.format("<trkpt lat=\"39.9%02d\" lon=\"116.3%d\">\n<ele>40</ele>\n"
                    + "<time>2021-03-01T06:0%d:00Z</time>\n</trkpt>\n", i * 5, i == 1 ? 1 : 0, i));
        }
        Files.write(gpx.toPath(), (points + "</trkseg></trk></gpx>\n").getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ImportRouteActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx)).setClass(app, ImportRouteActivity.class)).setup();
        Intent[] opened = new Intent[1];
        TestSupport.await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        return RouteDao.getInstance().getRouteByLocalId(opened[0].getLongExtra("key.routeLocalId", 0));
    }

    @Test
    public void adjustingAnImportedRouteDropsTheStretchBetween() throws Exception {
        VygRoute route = importGpx();
        RouteDetailActivity detail = RouteTestSupport.openDetail(route);
        FragmentContainerActivity adjust = open(detail, R.id.adjustTv);
        adjust.findViewById(R.id.imgEndReduce).performClick();
        RouteTestSupport.toolbar(adjust).getRightTextView().performClick();

        TestSupport.await(adjust::isFinishing);
        VygRoute adjusted = RouteDao.getInstance().getRouteByLocalId(route.localId);
        assertEquals(3, adjusted.gpsCount);
        assertEquals(1668, adjusted.distance, 3);
        assertEquals(3, RouteUtils.loadTrack(adjusted).getGpsPoints().size());
        // Track points keep seconds, a route milliseconds, its duration seconds; the GPX times are read
        // and shown in the same default zone.
        assertEquals(180, adjusted.duration);
        // Back on the detail the adjust was opened from: its header shows the route as saved.
        TestSupport.await(() -> "1.67".contentEquals(((TextView) detail.findViewById(R.id.routeDistanceTv)).getText()));
        TextView time = detail.findViewById(R.id.routeTimeTv);
        assertEquals("2021-03-01 06:03", time.getText().toString());
    }
}
