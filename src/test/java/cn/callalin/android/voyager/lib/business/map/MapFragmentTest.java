package cn.callalin.android.voyager.lib.business.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.offline.OfflineMapActivity;
import cn.callalin.android.voyager.lib.business.offline.model.OfflineMap;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.route.PageNavigator;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Show an object on a map: the map page opens on what it was given (here an offline map's area,
 * titled with its name); anything it cannot show closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /** Opened from a screen of the app (here the offline map page), as its callers do. */
    private static Activity open(java.io.Serializable object) {
        Activity host = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        PageNavigator.openMapDisplay(object);
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(FragmentContainerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void offlineMapAreaIsShownUnderItsName() {
        OfflineMap map = new OfflineMap();
        map.name = "西湖";
        map.points = Arrays.asList(new VygLatLng(30.26, 120.13), new VygLatLng(30.24, 120.16), new VygLatLng(30.22, 120.12));
        Activity page = open(map);
        View mapView = ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0).getView();
        CommonToolBar toolbar = mapView.findViewById(R.id.common_toolbar);
        assertEquals("西湖", toolbar.getTitleView().getText().toString());
        assertFalse(page.isFinishing());
    }

    @Test
    public void somethingElseClosesThePage() {
        Activity page = open("not a place");
        assertTrue(page.isFinishing());
    }
}
