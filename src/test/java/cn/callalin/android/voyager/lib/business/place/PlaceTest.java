package cn.callalin.android.voyager.lib.business.place;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.click;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.server.PlaceEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.map.ShadowAMap;
import cn.callalin.android.voyager.lib.business.map.controller.AMapController;
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType;
import cn.callalin.android.voyager.lib.business.map.ShadowGeocodeSearch;
import cn.callalin.android.voyager.lib.business.moment.publish.PublishMomentFragment;
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailActivity;
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailApi;
import cn.callalin.android.voyager.lib.business.place.list.PlaceListFragment;
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteSaveApi;
import cn.callalin.android.voyager.lib.business.route.track.TraceFileWriter;
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
/**
 * The places map and list, a city picked for the map, a place's detail with its occupier, its
 * linked route and the occupier's share page, and choosing a nearby place for a moment, against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAMap.class, ShadowGeocodeSearch.class},
        instrumentedPackages = {"com.amap.api.maps.AMap", "com.amap.api.services.geocoder.GeocodeSearch"})
public class PlaceTest {

    private Server server;
    private long siteId;

    @Before
    public void setUp() throws Exception {
        server = PlaceTestSupport.startServer();
        // The occupier's route runs west from the park, out of 海淀区 into 门头沟区.
        TraceFileWriter trace = new TraceFileWriter();
        trace.appendPoints(Arrays.asList(new VygLatLng(39.99, 116.19), new VygLatLng(39.99, 116.17)));
        siteId = PlaceEndpoints.of(server).put("site", JSON.parseObject("{title:'香山公园', description:'红叶与古道',"
                + " geoPoint:{lat:39.99, lng:116.19}, billboard:{title:'占领者', itemList:[{type:1, time:1600000000000,"
                + " user:{uid:'7', nickName:'山友'}, route:{rid:5, title:'香山环线', distance:12340, routeTrace:'" + trace.getTracePath() + "'}}]}}")).getLongValue("siteId");
        PlaceEndpoints.of(server).put("site", JSON.parseObject("{title:'外滩', geoPoint:{lat:31.24, lng:121.49}}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The places page, switched to its list, with a place tapped. */
    private Activity openDetail() throws Exception {
        Activity page = PlaceTestSupport.page(PlaceListFragment.class, null);
        click(page, "列表模式");
        text(page, "外滩");
        click(page, "香山公园");
        return started(PlaceDetailActivity.class);
    }

    @Test
    public void listModeShowsPlacesAndOpensOne() throws Exception {
        assertEquals(siteId, openDetail().getIntent().getLongExtra("key_entity_id", 0));
    }

    @Test
    public void aCityPickedForTheMapKeepsItsNameAsTheTitle() throws Exception {
        PlaceEndpoints.of(server).put("site", JSON.parseObject("{title:'天柱山', provinceCode:'340000', cityCode:'340100',"
                + " geoPoint:{lat:31.86, lng:117.28, province:'安徽省', cityName:'合肥市'}}"));
        Activity page = PlaceTestSupport.page(PlaceListFragment.class, null);
        Fragment places = ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0);
        // The map holds the city stats once they are loaded.
        until(() -> !ReflectionHelpers.<Map<?, ?>>getField(ReflectionHelpers.getField(places, "overlay"), "cityMarkers").isEmpty());
        TextView title = ((CommonToolBar) places.getView().findViewById(R.id.common_toolbar)).getTitleView();
        // Robolectric leaves the window's visibility GONE; a popup opens only over a visible window.
        ReflectionHelpers.setField(ReflectionHelpers.getField(title, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
        title.performClick();
        pickFromLatestPopup(R.id.provinceRv, "安徽省");
        pickFromLatestPopup(R.id.cityRv, "合肥市");
        assertEquals("合肥市", title.getText().toString());
    }

    /** The places map's layer button opens the layer dialog, and its 高德卫星 puts the map on that layer. */
    @Test
    public void theMapsLayerButtonSwitchesTheLayer() throws Exception {
        Activity page = PlaceTestSupport.page(PlaceListFragment.class, null);
        Fragment places = ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0);
        page.findViewById(R.id.map_layer_ll).performClick();
        ViewGroup grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_layout);
        View satellite = grid.getChildAt(2);
        assertEquals("高德卫星", ((TextView) satellite.findViewById(R.id.tv_title)).getText().toString());
        satellite.performClick();
        AMapController map = ReflectionHelpers.callInstanceMethod(places, "getMapController");
        assertEquals(MapLayerType.GAODE_EARTH, map.getLayerType());
    }

    private static void pickFromLatestPopup(int list, String name) throws Exception {
        ViewGroup rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(list);
        until(() -> rows != null && RouteTestSupport.row(rows, R.id.areaName, name) != null);
        RouteTestSupport.row(rows, R.id.areaName, name).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    // A screen tall enough to show the detail's linked routes below its header.
    @Config(qualifiers = "w360dp-h1400dp")
    public void aLinkedRouteShowsAsUploadedOnReopening() throws Exception {
        VygRoute route = new VygRoute();
        route.title = "香山夜骑";
        route.distance = 12340;
        route.createTime = 1700049600000L;
        route.routeTrace = server.baseUrl() + "/trace/night.txt";
        assertTrue(new PlaceDetailApi().addRouteToSite(siteId, new RouteSaveApi().createRoute(route).rid));

        Activity detail = openDetail();
        text(detail, "香山夜骑");
        text(detail, "里程12.34km");
        text(detail, "2023.11.15");
    }

    /** The occupier's share page makes its picture, which is saved and posted to the circle. */
    @Test
    public void detailShowsThePlaceAndSharesItsOccupier() throws Exception {
        ShadowGeocodeSearch.addArea(39.9, 116.18, 40.1, 116.4, "110108", "北京市", "", "海淀区");
        ShadowGeocodeSearch.addArea(39.9, 116.0, 40.1, 116.18, "110109", "北京市", "", "门头沟区");
        Activity detail = openDetail();
        text(detail, "红叶与古道");
        text(detail, "山友");
        click(detail, "分享");
        Activity share = started(FragmentContainerActivity.class);
        assertEquals("香山环线", ((TextView) share.findViewById(R.id.tvRouteName)).getText().toString());
        assertEquals("香山公园", ((TextView) share.findViewById(R.id.tvPlaceName)).getText().toString());
        ImageView mask = share.findViewById(R.id.imgMaskBitmap);
        until(() -> mask.getDrawable() != null);
        assertNotNull(mask.getDrawable());

        click(share, "保存");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        ((RecyclerView) share.findViewById(R.id.occupyShareRv)).scrollToPosition(1);
        click(share, "越野圈");
        Intent publish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishMomentFragment.class.getName(), publish.getStringExtra("key_fragment_class"));
        assertTrue(new File(publish.getBundleExtra("key_extra_bundle").getStringArrayList("KEY_PIC_LIST").get(0)).length() > 0);
    }

    @Test
    public void choosingAPlaceReturnsTheNearbyOneSelected() throws Exception {
        PoiAddress poi = new PoiAddress();
        poi.lat = 39.99;
        poi.lng = 116.20;
        poi.name = "香山";
        Bundle extras = new Bundle();
        extras.putSerializable("key.in.choosePoi", poi);
        extras.putBoolean("key.in.show.place", true);
        Activity chooser = PlaceTestSupport.page(ChoosePlaceFragment.class, extras);
        text(chooser, "香山公园");
        click(chooser, "确定");

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        PlaceModel place = (PlaceModel) shadowOf(chooser).getResultIntent().getSerializableExtra("key.out.place");
        assertEquals(siteId, place.getSiteId());
    }
}
