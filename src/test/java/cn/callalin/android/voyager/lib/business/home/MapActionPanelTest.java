package cn.callalin.android.voyager.lib.business.home;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.click;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.map.ShadowAMap;
import cn.callalin.android.voyager.lib.business.map.ShadowGeocodeSearch;
import cn.callalin.android.voyager.lib.business.search.SearchActivity;
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The home map's action panel: follow my location, zoom in and out, and a point picked in the
 * search the panel opens, which the map moves to and shows on a card.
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

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MapView mapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MapView found = mapView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_index", 2);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(2000);
        AMap map = mapView(main.getWindow().getDecorView()).getMap();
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
}
