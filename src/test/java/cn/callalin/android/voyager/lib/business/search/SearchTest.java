package cn.callalin.android.voyager.lib.business.search;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.click;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.PlaceEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.place.ChoosePlaceFragment;
import cn.callalin.android.voyager.lib.business.place.PlaceTestSupport;
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailActivity;
import cn.callalin.android.voyager.lib.business.place.list.PlaceListFragment;
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteSaveApi;
import cn.callalin.android.voyager.lib.business.ucenter.UcenterTestSupport;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Keyword search with its result tabs (places, routes, articles), the POI search with its history panel, and the lat/lng
 * search, each from the screen that opens it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Server server;
    private long siteId;

    @Before
    public void setUp() throws Exception {
        server = PlaceTestSupport.startServer();
        siteId = PlaceEndpoints.of(server).put("site", JSON.parseObject(
                "{title:'香山公园', geoPoint:{lat:39.99, lng:116.19}}")).getLongValue("siteId");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.searchEt)).setText(keyword);
    }

    /** The places list's 搜索地点, the keyword typed and searched. */
    private static Activity searchFromThePlaceList(String keyword) throws Exception {
        Bundle listMode = new Bundle();
        listMode.putBoolean("key.listMode", true);
        click(PlaceTestSupport.page(PlaceListFragment.class, listMode), "搜索地点");
        Activity search = started(SearchActivity.class);
        type(search, keyword);
        click(search, "搜索");
        return search;
    }

    @Test
    public void keywordSearchListsMatchingPlacesUnderTheSitesTab() throws Exception {
        Activity search = searchFromThePlaceList("香山");
        text(search, "越野场");
        click(search, "香山公园");
        assertEquals(siteId, started(PlaceDetailActivity.class).getIntent().getLongExtra("key_entity_id", 0));
    }

    @Test
    public void keywordSearchListsMatchingOpenRoutesUnderTheRoutesTab() throws Exception {
        VygRoute route = new VygRoute();
        route.title = "香山环线";
        route.open = true;
        route.routeTrace = server.baseUrl() + "/trace/xiangshan.txt";
        new RouteSaveApi().createRoute(route);
        Activity search = searchFromThePlaceList("香山");
        click(search, "路线");
        text(search, "香山环线");
    }

    @Test
    public void theArticlesTabListsTheArticlesThatHoldTheKeyword() throws Exception {
        FeedEndpoints.of(server).put("article", JSON.parseObject("{title:'红叶季', description:'香山十月'}"));
        Activity search = searchFromThePlaceList("香山");
        click(search, "文章");
        ViewPager tabs = search.findViewById(R.id.viewPager);
        View articles = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 3)).getView();
        until(() -> UcenterTestSupport.row(articles, R.id.titleTv, "红叶季") != null);
        assertNotNull(UcenterTestSupport.row(articles, R.id.titleTv, "红叶季"));
    }

    @Test
    public void aPlacePickedInThePoiSearchIsReturnedAndKeptInHistory() throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean("key.in.show.place", true);
        Activity chooser = PlaceTestSupport.page(ChoosePlaceFragment.class, extras);
        click(chooser, "搜索地点");
        Activity search = started(SearchActivity.class);
        type(search, "香山");
        click(search, "香山公园");
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        shadowOf(chooser).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        until(chooser::isFinishing);
        PlaceModel place = (PlaceModel) shadowOf(chooser).getResultIntent().getSerializableExtra("key.out.place");
        assertEquals(siteId, place.getSiteId());

        Activity again = Robolectric.buildActivity(SearchActivity.class, search.getIntent()).setup().get();
        click(again, "香山公园");
        assertEquals(siteId, ((PlaceModel) shadowOf(again).getResultIntent().getSerializableExtra("key_search_result")).getSiteId());
    }

    /** The POI search as the moment's place chooser opens it. */
    private static Activity openPoiSearch() throws Exception {
        click(PlaceTestSupport.page(ChoosePlaceFragment.class, null), "搜索地点");
        return started(SearchActivity.class);
    }

    // The map service's reverse geocoding is not here: a point picked by lat/lng or from my points
    // ends in "解析经纬度地址失败".
    @Test
    public void myPointsPanelListsMyPointsAndLooksThePickedOneUp() throws Exception {
        PlaceTestSupport.login("alice");
        VygPoint point = new VygPoint();
        point.description = "山顶垭口";
        point.style = 0;
        point.isCurrentDevice = true;
        PointDao.getInstance().save(point);
        Activity search = openPoiSearch();
        click(search, "我的标注点");
        Activity points = started(FragmentContainerActivity.class);
        click(points, "山顶垭口");
        shadowOf(search).receiveResult(points.getIntent(), Activity.RESULT_OK, shadowOf(points).getResultIntent());
        until(() -> "解析经纬度地址失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("解析经纬度地址失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myLocationTakesAFixFromASecondAgo() throws Exception {
        VygLocation here = new VygLocation();
        here.lat = 39.99;
        here.lng = 116.19;
        here.time = System.currentTimeMillis() - 1000;
        LocationService.getInstance().setLocation(here);
        click(openPoiSearch(), "我的位置");
        // Looked up (which fails here, as above) rather than "定位失败".
        until(() -> "解析经纬度地址失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("解析经纬度地址失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void latLngSearchChecksTheInputAndLooksThePointUp() throws Exception {
        Activity search = openPoiSearch();
        click(search, "经纬度搜索");
        View lng = search.findViewById(R.id.lngLayout);
        click(search, "确定");
        assertEquals("经度不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) lng.findViewById(R.id.degreeEt1)).setText("116.19");
        ((EditText) search.findViewById(R.id.latLayout).findViewById(R.id.degreeEt1)).setText("39.99");
        click(search, "确定");
        until(() -> "解析经纬度地址失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("解析经纬度地址失败", ShadowToast.getTextOfLatestToast());
    }
}
