package cn.callalin.android.voyager.lib.business.route.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.detail.dialog.RouteSyncDialog;
import cn.callalin.android.voyager.lib.business.route.detail.fragment.RouteDetailFragment;
import cn.callalin.android.voyager.lib.business.ucenter.UcenterTestSupport;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.Navigator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Adding points to a route from its points tab: photos taken during the route with a GPS
 * position are matched and become a picture point (one taken outside the route's time is not
 * offered), on the detail a saved recording opens, whose share guide shows once, not again when
 * the detail reads the route anew; a point picked on the track becomes a text point of the route.
 */
@RunWith(RobolectricTestRunner.class)
// The detail's plain layout stacks map, header and tabs unscrolled: a screen tall enough to leave the points tab room.
@Config(qualifiers = "w360dp-h1400dp")
public class RouteAddPointTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's media store as the camera fills it: image paths and the time each was taken. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_data text, datetaken integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("images", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String takePhoto(String name, long taken) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "39/1,54/1,1800/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "116/1,18/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.saveAttributes();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    /** The detail's points tab, its add button tapped: the dialog offering photo match or picking a point. */
    private static Dialog addPointDialog(RouteDetailActivity detail) throws Exception {
        TestSupport.await(() -> detail.findViewById(R.id.addPointFl) != null);
        detail.findViewById(R.id.addPointFl).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private Intent request;

    private FragmentContainerActivity nextPage(RouteDetailActivity detail) throws Exception {
        TestSupport.await(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        request = shadowOf(detail).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FragmentContainerActivity.class, request).setup().get();
    }

    @Test
    public void photosTakenOnTheRouteBecomeAPicturePoint() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        VygRoute route = RouteTestSupport.storeLocalRoute("河谷徒步");
        String onRoute = takePhoto("on-route.jpg", route.startTime + 300000);
        takePhoto("a-day-before.jpg", route.startTime - 86400000);
        // Opened as a saved recording opens it: its guide shows, and is closed.
        Navigator.openRouteDetail(route.rid, route.localId, "", true, true);
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Robolectric lists every start among the starts for a result too: the detail's own is taken off.
        shadowOf(detail).getNextStartedActivityForResult();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof RouteSyncDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogCloseIv).performClick();

        addPointDialog(detail).findViewById(R.id.autoMatchLl).performClick();
        FragmentContainerActivity match = nextPage(detail);
        RouteTestSupport.toolbar(match).getRightTextView().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(match).getResultCode());
        RouteDetailFragment shown = (RouteDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.container);
        VygRoute before = shown.getRoute();
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(match).getResultIntent());

        TestSupport.await(() -> PointDao.getInstance().findByRid(route.localId).size() == 1 && shown.getRoute() != before);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RouteSyncDialog).count());
        VygPoint point = PointDao.getInstance().findByRid(route.localId).get(0);
        assertEquals(VygPoint.TYPE_PIC, point.style);
        assertEquals(onRoute, point.localImages);
        assertEquals(39.905, point.lat, 1e-4);
        assertEquals(route.startTime + 300000, point.saveTime, 1000);
    }

    /** Back from picking, a photo matched on the same detail joins the picked point: both stay. */
    @Test
    public void aPointPickedOnTheTrackIsAddedToTheRoute() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        VygRoute route = RouteTestSupport.storeLocalRoute("河谷徒步");
        takePhoto("on-route.jpg", route.startTime + 300000);
        RouteDetailActivity detail = RouteTestSupport.openDetail(route);

        addPointDialog(detail).findViewById(R.id.choosePointLl).performClick();
        FragmentContainerActivity pick = nextPage(detail);
        TestSupport.await(() -> ((TextView) pick.findViewById(R.id.tvPointTime)).length() > 0);
        RouteTestSupport.toolbar(pick).getRightTextView().performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_box);
        types.getAdapter().getView(4, null, types).performClick();
        TestSupport.await(() -> pick.getSupportFragmentManager().findFragmentByTag("MakeTextPointDialog") != null);
        Dialog text = ((DialogFragment) pick.getSupportFragmentManager().findFragmentByTag("MakeTextPointDialog")).getDialog();
        ((EditText) text.findViewById(R.id.descTv)).setText("观景台");
        text.findViewById(R.id.saveTv).performClick();

        TestSupport.await(() -> PointDao.getInstance().findByRid(route.localId).size() == 1);
        List<VygPoint> points = PointDao.getInstance().findByRid(route.localId);
        assertEquals("观景台", points.get(0).description);
        assertEquals(39.90, points.get(0).lat, 1e-6);

        pick.onBackPressed();
        shadowOf(detail).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        View root = detail.getWindow().getDecorView();
        TestSupport.await(() -> UcenterTestSupport.row(root, R.id.picDescTv, "观景台") != null);
        addPointDialog(detail).findViewById(R.id.autoMatchLl).performClick();
        FragmentContainerActivity match = nextPage(detail);
        RouteTestSupport.toolbar(match).getRightTextView().performClick();
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(match).getResultIntent());
        RouteDetailFragment shown = (RouteDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.container);
        TestSupport.await(() -> PointDao.getInstance().findByRid(route.localId).size() == 2 && shown.getRoute().points.size() == 2);
    }
}
