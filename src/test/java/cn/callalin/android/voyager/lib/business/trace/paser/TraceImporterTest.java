package cn.callalin.android.voyager.lib.business.trace.paser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Import GPX/KML/KMZ: TraceImporter picks the parser by extension, the parser reads the real file,
 * RouteStatsCalculator works out the figures and the route is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceImporterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx version=\"1.1\"><metadata><name>西山环线</name></metadata>\n"
            + "<wpt lat=\"39.9950\" lon=\"116.2000\">\n<ele>120</ele>\n<time>2020-05-01T08:10:00Z</time>\n<name>观景台</name>\n</wpt>\n"
            + "<trk><trkseg>\n"
            + "<trkpt lat=\"39.9900\" lon=\"116.2000\">\n<ele>100</ele>\n<time>2020-05-01T08:00:00Z</time>\n</trkpt>\n"
            + "<trkpt lat=\"40.0000\" lon=\"116.2000\">\n<ele>150</ele>\n<time>2020-05-01T08:30:00Z</time>\n</trkpt>\n"
            + "<trkpt lat=\"40.0100\" lon=\"116.2000\">\n<ele>130</ele>\n<time>2020-05-01T09:00:00Z</time>\n</trkpt>\n"
            + "</trkseg></trk></gpx>\n";

    private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>湖边</name>\n"
            + "<Placemark><name>湖边步道</name><LineString><coordinates>"
            + "116.3000,39.9000,50 116.3000,39.9100,60 116.3100,39.9100,55"
            + "</coordinates></LineString></Placemark>\n"
            + "<Placemark><name>码头</name><Point><coordinates>116.3050,39.9100,55</coordinates></Point></Placemark>\n"
            + "</Document></kml>\n";

    /** What a parse reported, filled from whichever thread the parser answers on. */
    private static final class Result implements TraceParser.ParseCallback {
        volatile List<VygRoute> routes;
        volatile Integer error;

        @Override public void onFinished(boolean b) { }
        @Override public void onError(int code) { error = code; }
        @Override public void onPoints(List<VygPoint> points) { }
        @Override public void onSuccess(List<VygRoute> routeList) { routes = routeList; }

        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (routes == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            if (routes == null && error == null) {
                fail("the parser never answered");
            }
        }
    }

    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private Result importFile(File file) throws Exception {
        Result result = new Result();
        TraceImporter.importFile(file.getAbsolutePath(), result);
        result.await();
        return result;
    }

    @Test
    public void gpxTrackBecomesAStoredRouteWithItsFigures() throws Exception {
        Result result = importFile(write("walk.gpx", GPX));

        assertNotNull("error " + result.error, result.routes);
        VygRoute route = result.routes.get(0);
        assertEquals("西山环线", route.title);
        assertEquals(3, route.gpsCount);
        // Two legs of 0.01 degrees of latitude each, about 1112 m apiece.
        assertTrue("distance " + route.distance, route.distance > 2150 && route.distance < 2300);
        assertEquals(50, route.accClimb);
        assertEquals(20, route.accDescend);
        assertEquals(150.0, route.maxAlt, 0.001);
        assertEquals(100.0, route.minAlt, 0.001);
        assertEquals(3600, route.duration);
        assertEquals(39.99, route.startLat, 1e-9);
        assertEquals(40.01, route.endLat, 1e-9);
        // The named waypoint becomes a text point of the route.
        assertEquals(1, route.pointCount);
        assertEquals("观景台", route.points.get(0).description);
        assertEquals(VygPoint.TYPE_TEXT, route.points.get(0).style);

        VygRoute stored = RouteDao.getInstance().getRouteByLocalId(route.localId);
        assertNotNull(stored);
        assertEquals("西山环线", stored.title);
        assertTrue(new File(stored.routeTrace).exists());
    }

    @Test
    public void kmlAndKmzLineStringsImport() throws Exception {
        Result kml = importFile(write("lake.kml", KML));
        assertNotNull("error " + kml.error, kml.routes);
        assertEquals(1, kml.routes.size());
        assertEquals(3, kml.routes.get(0).gpsCount);
        // The named point is stored with the single route.
        assertEquals("码头", PointDao.getInstance().findByRid(kml.routes.get(0).localId).get(0).description);

        File kmz = folder.newFile("lake.kmz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(KML.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        Result fromKmz = importFile(kmz);
        assertNotNull("error " + fromKmz.error, fromKmz.routes);
        assertEquals(3, fromKmz.routes.get(0).gpsCount);
    }

    @Test
    public void unsupportedFilesAndTooShortTracksAreRefused() throws Exception {
        assertEquals(Integer.valueOf(3), importFile(write("notes.txt", "not a trace")).error);
        String onePoint = "<gpx><trk><trkseg><trkpt lat=\"39.9\" lon=\"116.2\">\n<ele>1</ele>\n</trkpt></trkseg></trk></gpx>";
        assertEquals(Integer.valueOf(6), importFile(write("one.gpx", onePoint)).error);
    }
}
