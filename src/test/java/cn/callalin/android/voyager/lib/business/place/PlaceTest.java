package cn.callalin.android.voyager.lib.business.place;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.click;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.callalin.android.server.PlaceEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailActivity;
import cn.callalin.android.voyager.lib.business.place.list.PlaceListFragment;
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel;
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The places map and list, a place's detail with its occupier and the occupier's share page, and
 * choosing a nearby place for a moment, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    private Server server;
    private long siteId;

    @Before
    public void setUp() throws Exception {
        server = PlaceTestSupport.startServer();
        siteId = PlaceEndpoints.of(server).put("site", JSON.parseObject("{title:'香山公园', description:'红叶与古道',"
                + " geoPoint:{lat:39.99, lng:116.19}, billboard:{title:'占领者', itemList:[{type:1, time:1600000000000,"
                + " user:{uid:'7', nickName:'山友'}, route:{rid:5, title:'香山环线', distance:12340}}]}}")).getLongValue("siteId");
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
    public void detailShowsThePlaceAndSharesItsOccupier() throws Exception {
        Activity detail = openDetail();
        text(detail, "红叶与古道");
        text(detail, "山友");
        click(detail, "分享");
        // The share image needs the map service's reverse geocoding, which is not here: the page
        // holds the occupier's route and place but shows "暂无数据" in place of the image.
        Activity share = started(FragmentContainerActivity.class);
        text(share, "暂无数据");
        assertEquals("香山环线", ((TextView) share.findViewById(R.id.tvRouteName)).getText().toString());
        assertEquals("香山公园", ((TextView) share.findViewById(R.id.tvPlaceName)).getText().toString());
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
