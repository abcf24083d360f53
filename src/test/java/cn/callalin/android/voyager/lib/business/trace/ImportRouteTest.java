package cn.callalin.android.voyager.lib.business.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.point.PointDetailActivity;
import cn.callalin.android.voyager.lib.business.route.detail.RouteDetailActivity;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.util.DateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Import a GPX file opened from another app: the VIEW intent that the manifest filter lets in
 * starts ImportRouteActivity, the file is parsed and stored, and the new route's detail opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportRouteTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void gpxOpenedFromAnotherAppBecomesARoute() throws Exception {
        File gpx = folder.newFile("晨跑.gpx");
        Files.write(gpx.toPath(), ("<gpx>\n"
                + "<wpt lat=\"39.905\" lon=\"116.30\">\n<ele>42</ele>\n<time>2021-03-01T06:05:00Z</time>\n<name>观景台</name>\n</wpt>\n"
                + "<trk><trkseg>\n"
                + "<trkpt lat=\"39.90\" lon=\"116.30\">\n<ele>40</ele>\n<time>2021-03-01T06:00:00Z</time>\n</trkpt>\n"
                + "<trkpt lat=\"39.91\" lon=\"116.30\">\n<ele>45</ele>\n<time>2021-03-01T06:10:00Z</time>\n</trkpt>\n"
                + "</trkseg></trk></gpx>\n").getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx)).setClass(app, ImportRouteActivity.class);

        Robolectric.buildActivity(ImportRouteActivity.class, view).setup();

        Intent opened = nextStarted(app, 15000);
        if (opened == null) {
            fail("no route detail opened");
        }
        assertEquals(RouteDetailActivity.class.getName(), opened.getComponent().getClassName());
        VygRoute route = RouteDao.getInstance().getRouteByLocalId(opened.getLongExtra("key.routeLocalId", 0));
        assertNotNull(route);
        assertEquals("晨跑", route.title);
        assertEquals(2, route.gpsCount);
        // The waypoint becomes a text point of the route, at the time the file gives it.
        VygPoint point = PointDao.getInstance().findByRid(route.localId).get(0);
        assertEquals("观景台", point.description);
        assertEquals("2021-03-01 06:05", DateUtils.formatDateTime(point.saveTime));
    }

    /** A file of points leaves the screen open; turning the screen must not import it again. */
    @Test
    public void aRecreatedImportScreenDoesNotImportTheFileAgain() throws Exception {
        File kml = folder.newFile("码头.kml");
        Files.write(kml.toPath(), ("<kml><Document><Placemark><name>码头</name>"
                + "<Point><coordinates>116.30,39.90,40</coordinates></Point></Placemark></Document></kml>\n")
                .getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ImportRouteActivity> screen = Robolectric.buildActivity(ImportRouteActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(kml)).setClass(app, ImportRouteActivity.class)).setup();
        assertEquals(PointDetailActivity.class.getName(), nextStarted(app, 15000).getComponent().getClassName());

        screen.recreate();

        assertNull("imported again", nextStarted(app, 5000));
        // The recreated screen still offers the file picker.
        assertNotNull(screen.get().findViewById(R.id.tv_import_router));
        int stored = 0;
        for (VygPoint point : PointDao.getInstance().findRootPoints()) {
            stored += "码头".equals(point.description) ? 1 : 0;
        }
        assertEquals(1, stored);
    }

    private static Intent nextStarted(Application app, long millis) throws InterruptedException {
        Intent opened = null;
        long end = System.currentTimeMillis() + millis;
        while (opened == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            opened = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        return opened;
    }
}
