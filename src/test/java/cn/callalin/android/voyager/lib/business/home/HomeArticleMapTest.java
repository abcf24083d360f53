package cn.callalin.android.voyager.lib.business.home;

import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.map;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.open;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.click;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.startServer;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.home.article.ArticleMapFragment;
import cn.callalin.android.voyager.lib.business.map.ShadowAMap;
import cn.callalin.android.voyager.lib.business.map.ShadowGeocodeSearch;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home map's articles: once the map comes to rest, the province under its centre is looked up
 * and that province's articles show over the map; tapping one opens the province's article map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAMap.class, ShadowGeocodeSearch.class},
        instrumentedPackages = {"com.amap.api.maps.AMap", "com.amap.api.services.geocoder.GeocodeSearch"})
public class HomeArticleMapTest {

    private Server server;

    @Before
    public void start() throws Exception {
        server = startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void movingIntoAProvinceShowsItsArticlesAndOpensTheirMap() throws Exception {
        FeedEndpoints.of(server).put("article", JSON.parseObject("{\"title\":\"西湖秋色\",\"provinceCode\":\"330000\"}"));
        ShadowGeocodeSearch.addProvince(27.0, 118.0, 31.2, 123.0, "330100", "浙江省");
        Activity main = open();

        // The presenter drops a camera move within 500 ms (wall clock) of the last one it took,
        // here the start-up zoom.
        Thread.sleep(600);
        map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.25, 120.15), 10));
        click(main, "西湖秋色");

        Activity page = started(FragmentContainerActivity.class);
        Fragment fragment = ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment instanceof ArticleMapFragment);
        assertEquals("330000", fragment.getArguments().getString("key.provinceCode"));
        text(page, "西湖秋色");
    }
}
