package cn.callalin.android.voyager.lib.business.feedlist.banner;

import static cn.callalin.android.voyager.lib.business.circle.CommunityFeedTest.publish;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.page;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.startServer;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.until;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleHomeFragment;
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The banner at the head of the recommend tab: its pages come from the banner card, and a tapped
 * page opens the item it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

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
    public void bannerPageOpensItsItem() throws Exception {
        long momentId = publish("alice", "\"description\":\"冰川徒步\"").momentId;
        FeedEndpoints.of(server).put("homePage", JSON.parseObject("{\"style\":\"bannerList\",\"content\":\"{\\\"itemList\\\":["
                + "{\\\"contentType\\\":\\\"moment\\\",\\\"contentId\\\":" + momentId + ",\\\"cover\\\":\\\"http://img/b.jpg\\\"}]}\"}"));
        Activity home = page(CircleHomeFragment.class, null);
        ViewPager[] banner = new ViewPager[1];
        until(() -> (banner[0] = home.findViewById(R.id.view_pager)) != null && banner[0].getChildCount() > 0);
        banner[0].getChildAt(0).performClick();
        text(started(MomentDetailActivity.class), "冰川徒步");
    }
}
