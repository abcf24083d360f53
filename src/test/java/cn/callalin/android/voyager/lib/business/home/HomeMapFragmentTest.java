package cn.callalin.android.voyager.lib.business.home;

import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.idle;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.map;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.home.measure.MeasureDistanceFragment;
import cn.callalin.android.voyager.lib.business.keepalive.wake.KeepAliveManager;
import cn.callalin.android.voyager.lib.business.nav.guide.NavGuideActivity;
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker;
import cn.callalin.android.voyager.lib.business.nav.run.route2.NavParam;
import cn.callalin.android.voyager.lib.business.route.track.TraceFileWriter;
import cn.callalin.android.voyager.lib.business.search.SearchLatLngActivity;
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress;
import cn.callalin.android.voyager.lib.framework.db.dao.VygLocDao;
import cn.callalin.android.voyager.lib.framework.event.ImageLoaderEvent;
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.Navigator;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.NaviLatLng;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The home map as the program opens it (the main screen's map, key_index 2): the default mode with
 * its record / point / continue actions, the tools dialog, turn-by-turn navigation along a route
 * from the route guide, and a planned drive from the route search.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMapFragmentTest {

    static {
        try {
            System.setProperty("callalin.api.base", Server.start(0).baseUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        activity = open();
    }

    @After
    public void tearDown() {
        KeepAliveManager.getInstance().stopKeepAlive("BUSINESS_NAME_NAV");
        NavRunChecker.reset();
    }

    private static void here(double lat, double lng) {
        VygLocation location = new VygLocation();
        location.lat = lat;
        location.lng = lng;
        location.time = System.currentTimeMillis();
        LocationService.getInstance().setLocation(location);
    }

    @Test
    public void defaultModeOffersRecordPointAndContinue() {
        assertTrue(activity.findViewById(R.id.tv_start_record).isShown());
        assertTrue(activity.findViewById(R.id.tvMakePoint).isShown());
        assertNotNull(activity.findViewById(R.id.tvContinue));
    }

    @Test
    public void toolsDialogOpensCompassAndDistanceMeasure() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        activity.findViewById(R.id.toolsLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.compass).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("东北", ((TextView) activity.findViewById(R.id.tvDirection)).getText().toString());

        activity.findViewById(R.id.toolsLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.measure_distance).performClick();
        Intent measure = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasureDistanceFragment.class.getName(), measure.getStringExtra("key_fragment_class"));
    }

    /** Closed with its own back button, the map is left: the next back press is the main screen's own. */
    @Test
    public void backAfterClosingTheMapIsTheMainScreens() {
        activity.findViewById(R.id.actionLayout).findViewById(R.id.backIv).performClick();
        idle(600);
        activity.onBackPressed();
        assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
    }

    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Dialog openLayers() {
        activity.findViewById(R.id.layerLayout).performClick();
        idle(300);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void layersDialogSwitchesTheBaseMapAndKeepsTheChoice() {
        AMap map = map(activity);
        Dialog layers = openLayers();
        ((View) find(layers.getWindow().getDecorView(), TextView.class, "高德卫星").getParent()).performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
        CheckBox trace = layers.findViewById(R.id.ckbShowTrace);
        trace.performClick();
        assertEquals(View.INVISIBLE, layers.findViewById(R.id.layoutShowTracePoint).getVisibility());
        layers.dismiss();

        layers = openLayers();
        View chosen = (View) find(layers.getWindow().getDecorView(), TextView.class, "高德卫星").getParent();
        assertTrue(chosen.findViewById(R.id.iv_status).isShown());
        assertFalse(((CheckBox) layers.findViewById(R.id.ckbShowTrace)).isChecked());
    }

    /**
     * The lat/lng search's own geocoder is not here (it ends in "解析经纬度地址失败"), so the point
     * it would return is handed back as its page returns it.
     */
    @Test
    public void aPointFromTheLatLngSearchGetsACardAndIsSaved() throws Exception {
        activity.findViewById(R.id.toolsLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.latlngSwitchLayout).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchLatLngActivity.class.getName(), search.getComponent().getClassName());
        PoiAddress point = new PoiAddress();
        point.lat = 39.99;
        point.lng = 116.19;
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("key_search_result", point));

        View[] card = new View[1];
        TestSupport.await(() -> (card[0] = find(activity.getWindow().getDecorView(), TextView.class, "未知位置")) != null);
        View view = card[0];
        while (view.findViewById(R.id.likeLayout) == null) {
            view = (View) view.getParent();
        }
        assertEquals("N39.990000°  E116.190000°", ((TextView) view.findViewById(R.id.descTv)).getText().toString());
        view.findViewById(R.id.likeLayout).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", ((TextView) view.findViewById(R.id.likeTv)).getText().toString());
        assertTrue(view.findViewById(R.id.remarkTv).isShown());
        assertEquals(39.99, VygLocDao.INSTANCE.listAll().get(0).lat, 1e-9);
    }

    /** A route of mine heading north (17 legs of about 111 m, walked at 3 km/h), navigated from its guide. */
    private Activity navigateRoute() throws Exception {
        VygRoute route = new VygRoute();
        route.localId = 7;
        route.title = "西湖环线";
        route.routeVersion = VygRoute.ROUTE_VERSION_1;
        route.avgSpeed = 3;
        route.routeTrace = folder.newFolder("trace").getAbsolutePath();
        TraceFileWriter writer = new TraceFileWriter(route.routeTrace);
        writer.prepareNextFile();
        for (int i = 0; i <= 17; i++) {
            writer.appendPoint(30.0 + i * 0.001, 120.0, 10, System.currentTimeMillis() / 1000 + i, 0, 5);
        }
        here(30.0, 120.0);

        Navigator.openNavGuide(route);
        Intent started = shadowOf(CallalinConfig.getContext()).getNextStartedActivity();
        assertEquals(NavGuideActivity.class.getName(), started.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(NavGuideActivity.class, started).setup().get();
        View start = guide.findViewById(R.id.startNavTv);
        for (int i = 0; i < 500 && !guide.findViewById(R.id.planPanelLl).isShown(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(guide.findViewById(R.id.planPanelLl).isShown());
        start.performClick();
        idle(600);
        return guide;
    }

    @Test
    public void routeGuideStartsNavigationOnTheMap() throws Exception {
        Activity guide = navigateRoute();
        assertTrue(NavRunChecker.isRunning(7L, 0L));
        assertTrue(guide.isFinishing());
        // Exit, confirmed: the navigation ends.
        activity.findViewById(R.id.exitLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightTv).performClick();
        idle(600);
        assertFalse(NavRunChecker.isNavigating());
    }

    /**
     * Along the route the panel gives the distance left along it and the time at its average speed;
     * off the route, those from its nearest point; at its end the navigation ends.
     */
    @Test
    public void routeNavigationCountsDownToItsEnd() throws Exception {
        navigateRoute();
        TextView distance = activity.findViewById(R.id.remainDistanceTv);
        TextView time = activity.findViewById(R.id.remainTimeTv);
        here(30.005, 120.0);
        TestSupport.await(() -> "剩余1.3公里".contentEquals(distance.getText()));
        assertEquals("26分钟", time.getText().toString());
        here(30.012, 120.0);
        TestSupport.await(() -> "剩余555米".contentEquals(distance.getText()));
        assertEquals("11分钟", time.getText().toString());
        // 1.7 km east of the route's eleventh point.
        here(30.010, 120.018);
        TestSupport.await(() -> "剩余778米".contentEquals(distance.getText()));
        assertEquals("15分钟", time.getText().toString());
        here(30.017, 120.0);
        TestSupport.await(() -> !NavRunChecker.isNavigating());
    }

    @Test
    public void plannedDriveIsNavigatedUntilArrival() {
        EventBus.getDefault().post(new ImageLoaderEvent(new NavParam(new NaviLatLng(30.0, 120.0), new NaviLatLng(30.01, 120.0))));
        idle(600);
        assertTrue(NavRunChecker.isNavigating());
        assertTrue(activity.findViewById(R.id.exitLayout).isShown());

        // The navigator follows the GPS positions (WGS-84) the app hands it; at the end (GCJ-02,
        // as the search gives it) the navigation ends.
        VygLatLng end = CoordinateTransform.toWgs84(120.0, 30.01);
        here(end.lat, end.lng);
        idle(600);
        assertFalse(NavRunChecker.isNavigating());
    }
}
