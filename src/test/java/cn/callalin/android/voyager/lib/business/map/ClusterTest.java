package cn.callalin.android.voyager.lib.business.map;

import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.idle;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.map;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.server.PlaceEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.comment.CommentCallback;
import cn.callalin.android.voyager.lib.business.comment.ZanManager;
import cn.callalin.android.voyager.lib.business.feedlist.FeedType;
import cn.callalin.android.voyager.lib.business.map.mark.cluster.HomePlaceMarker;
import cn.callalin.android.voyager.lib.business.map.mark.cluster.PoiMarker;
import cn.callalin.android.voyager.lib.business.place.PlaceTestSupport;
import cn.callalin.android.voyager.lib.business.point.PointDetailActivity;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.route.MapUtilsKt;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * The points saved on this device on the home map: marks closer than 50 dp on screen are thinned
 * to one, so zoomed out three nearby points show as one marker and zoomed in as three; a tap on a
 * point opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMap.class, instrumentedPackages = "com.amap.api.maps.AMap")
public class ClusterTest {

    static {
        try {
            System.setProperty("callalin.api.base", Server.start(0).baseUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static VygPoint point(double lat, String text) {
        VygPoint point = new VygPoint();
        point.lat = lat;
        point.lng = 120.15;
        point.style = VygPoint.TYPE_TEXT;
        point.description = text;
        point.isCurrentDevice = true;
        PointDao.getInstance().save(point);
        return point;
    }

    /** The point markers on screen once the map has settled at this zoom, about 30.2506, 120.15. */
    private static List<Marker> pointsAt(AMap map, float zoom, int expected) throws InterruptedException {
        // The markers skip a move within 500 ms (wall clock) of the last one they were updated for.
        Thread.sleep(500);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(MapUtilsKt.toMapLatLng(new LatLng(30.2506, 120.15)), zoom));
        List<Marker> shown = new ArrayList<>();
        for (int i = 0; i < 100 && shown.size() != expected; i++) {
            Thread.sleep(20);
            idle(100);
            shown.clear();
            for (Marker marker : map.getMapScreenMarkers()) {
                if (marker.getObject() instanceof PoiMarker) {
                    shown.add(marker);
                }
            }
        }
        return shown;
    }

    @Test
    public void nearbyPointsAreOneMarkerZoomedOutAndSplitZoomedIn() throws Exception {
        // About 67 m apart: under 50 dp at zoom 14 (8 m a pixel), over it at zoom 18 (0.5 m).
        List<VygPoint> points = List.of(point(30.2500, "断桥"), point(30.2506, "白堤"), point(30.2512, "孤山"));
        Activity main = open();
        AMap map = map(main);

        assertEquals(3, pointsAt(map, 18, 3).size());
        List<Marker> zoomedOut = pointsAt(map, 14, 1);
        assertEquals(1, zoomedOut.size());

        Marker marker = zoomedOut.get(0);
        assertTrue(((ShadowAMap) Shadow.extract(map)).tap(marker));
        Intent detail = shadowOf(CallalinConfig.getContext()).getNextStartedActivity();
        assertEquals(PointDetailActivity.class.getName(), detail.getComponent().getClassName());
        VygPoint tapped = points.stream()
                .filter(p -> MapUtilsKt.toMapLatLng(new LatLng(p.lat, p.lng)).equals(marker.getPosition()))
                .findFirst().get();
        assertEquals(tapped.localId, detail.getLongExtra("key.pointLocalId", -1));
    }

    @Test
    public void theShownPlaceIsLikedAfterAnotherPlaceWas() throws Exception {
        Server server = PlaceTestSupport.startServer();
        PlaceEndpoints.of(server).put("site", JSON.parseObject("{title:'孤山', geoPoint:{lat:30.2506, lng:120.15}}"));
        long other = PlaceEndpoints.of(server).put("site", JSON.parseObject("{title:'外滩', geoPoint:{lat:31.24, lng:121.49}}")).getLongValue("siteId");
        PlaceTestSupport.login("carol");
        Activity main = open();
        AMap map = map(main);
        Thread.sleep(500);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(MapUtilsKt.toMapLatLng(new LatLng(30.2506, 120.15)), 14));
        Marker[] place = new Marker[1];
        PlaceTestSupport.until(() -> (place[0] = map.getMapScreenMarkers().stream().filter(m -> m.getObject() instanceof HomePlaceMarker).findFirst().orElse(null)) != null);
        ((ShadowAMap) Shadow.extract(map)).tap(place[0]);
        View card = PlaceTestSupport.text(main, "孤山");
        while (card.findViewById(R.id.placeStarTv) == null) {
            card = (View) card.getParent();
        }
        TextView star = card.findViewById(R.id.placeStarTv);

        boolean[] liked = new boolean[1];
        ZanManager.INSTANCE.zan(other, false, FeedType.Content.PLACE, new CommentCallback() {
            @Override
            public void onCommentUpdated(long id, boolean cancel, boolean success) {
                liked[0] = success;
            }
        });
        PlaceTestSupport.until(() -> liked[0]);
        idle(100);
        star.performClick();
        PlaceTestSupport.until(() -> "已收藏".contentEquals(star.getText()));
        assertEquals("已收藏", star.getText().toString());
    }
}
