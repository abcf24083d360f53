package cn.callalin.android.voyager.lib.business.home;

import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.idle;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.map;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.open;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.click;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.map.ShadowAMap;
import cn.callalin.android.voyager.lib.business.map.ShadowGeocodeSearch;
import cn.callalin.android.voyager.lib.business.search.SearchActivity;
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home map's action panel: follow my location, zoom in and out, and a point picked in the
 * search the panel opens, which the map moves to and shows on a card; 规划, which opens the route
 * search with its tip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAMap.class, ShadowGeocodeSearch.class},
        instrumentedPackages = {"com.amap.api.maps.AMap", "com.amap.api.services.geocoder.GeocodeSearch"})
public class MapActionPanelTest {

    static {
        try {
            System.setProperty("callalin.api.base", Server.start(0).baseUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void panelFollowsZoomsAndMovesToTheSearchedPoint() throws Exception {
        ShadowGeocodeSearch.addProvince(39.4, 115.4, 41.1, 117.5, "110000", "北京市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VygLocation here = new VygLocation();
        here.lat = 30.25;
        here.lng = 120.15;
        here.time = System.currentTimeMillis();
        LocationService.getInstance().setLocation(here);
        Activity main = open();
        AMap map = map(main);
        View pointMark = main.findViewById(R.id.pointMarkIv);

        // Following my location hides the centre mark; a zoom by hand ends the follow.
        main.findViewById(R.id.locIv).performClick();
        idle(300);
        assertEquals(View.GONE, pointMark.getVisibility());
        float zoom = map.getCameraPosition().zoom;
        main.findViewById(R.id.zoomInIv).performClick();
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 1e-6);
        assertEquals(View.VISIBLE, pointMark.getVisibility());
        main.findViewById(R.id.zoomOutIv).performClick();
        assertEquals(zoom, map.getCameraPosition().zoom, 1e-6);

        // A point typed in the search's lat/lng page (GPS coordinates) comes back to the map.
        main.findViewById(R.id.searchLayout).performClick();
        Activity search = started(SearchActivity.class);
        click(search, "经纬度搜索");
        ((EditText) search.findViewById(R.id.lngLayout).findViewById(R.id.degreeEt1)).setText("116.19");
        ((EditText) search.findViewById(R.id.latLayout).findViewById(R.id.degreeEt1)).setText("39.99");
        click(search, "确定");
        until(search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(main).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        idle(500);

        // The map shows it in GCJ-02; the card gives the point as typed.
        LatLng target = map.getCameraPosition().target;
        VygLatLng gcj02 = CoordinateTransform.toGcj02(116.19, 39.99);
        assertEquals(gcj02.lat, target.latitude, 1e-5);
        assertEquals(gcj02.lng, target.longitude, 1e-5);
        View card = text(main, "北京市");
        while (card.findViewById(R.id.descTv) == null) {
            card = (View) card.getParent();
        }
        String desc = ((TextView) card.findViewById(R.id.descTv)).getText().toString();
        assertTrue(desc, desc.startsWith("N39.990000°  E116.190000° | 海拔"));
    }

    @Test
    public void aNewGpsLevelRedrawsTheSignalBars() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        View bars = open().findViewById(R.id.gpsSignal);
        shadowOf(bars).clearWasInvalidated();
        VygLocation fix = new VygLocation();
        fix.accuracy = 20f;
        fix.time = System.currentTimeMillis();
        LocationService.getInstance().setLocation(fix);
        idle(100);
        assertTrue(shadowOf(bars).wasInvalidated());
    }

    @Test
    public void planOpensTheRouteSearchWithItsTip() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open().findViewById(R.id.navLayout).performClick();
        started(FragmentContainerActivity.class);
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        tip.getContentView().performClick();
        assertFalse(tip.isShowing());
    }
}
