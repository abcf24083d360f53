package cn.callalin.android.voyager.lib.business.place;

import static org.junit.Assert.assertEquals;

import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.PlaceEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel;
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailApi;
import cn.callalin.android.voyager.lib.business.place.list.PlaceApi;
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel;
import cn.callalin.android.voyager.lib.business.search.api.SearchApi;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Places near the map centre, a place's detail, and finding a place by keyword, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private long site(String title, double lat, double lng) {
        JSONObject point = new JSONObject();
        point.put("lat", lat);
        point.put("lng", lng);
        JSONObject site = new JSONObject();
        site.put("title", title);
        site.put("geoPoint", point);
        return PlaceEndpoints.of(server).put("site", site).getLongValue("siteId");
    }

    @Test
    public void nearbySearchAndDetailFindStoredPlaces() throws Exception {
        long near = site("香山公园", 39.99, 116.19);
        site("外滩", 31.24, 121.49);

        List<PlaceModel> nearby = new PlaceApi().fetchNearby(116.20, 39.99, 5000, null);
        assertEquals(1, nearby.size());
        assertEquals(near, nearby.get(0).getSiteId());

        List<PlaceModel> found = new SearchApi().searchPlaces(new PageModel(), "外滩");
        assertEquals(1, found.size());
        assertEquals("外滩", found.get(0).getTitle());

        assertEquals("香山公园", new PlaceDetailApi().fetchDetail(near).getTitle());
    }
}
