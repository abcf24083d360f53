package cn.callalin.android.voyager.lib.business.circle;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.click;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.login;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.page;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.startServer;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleHomeFragment;
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi;
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity;
import cn.callalin.android.voyager.lib.business.moment.model.Moment;
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowApi;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The community home as the first page of the main screen shows it: a published moment is on the
 * recommend tab, on the follow tab once its author is followed, and a tap opens its detail; the
 * road-book tab shows its cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityFeedTest {

    private Server server;

    @Before
    public void start() throws Exception {
        server = startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A moment with one photo and these fields, as the publish screen sends it once the photo is uploaded. */
    public static Moment publish(String uid, String fields) throws Exception {
        login(uid);
        return new MomentApi().createMoment(JSON.parseObject("{\"author\":{\"uid\":\"" + uid + "\",\"nickName\":\""
                + uid.toUpperCase() + "\"},\"images\":[{\"url\":\"http://img/1.jpg\"}]," + fields + "}", Moment.class));
    }

    @Test
    public void recommendAndFollowTabsShowPublishedMoments() throws Exception {
        Moment moment = publish("alice", "\"description\":\"山顶日出\"");
        login("bob");
        FollowApi.follow(moment.author);

        Activity home = page(CircleHomeFragment.class, null);
        text(home, "山顶日出");
        ((ViewPager) home.findViewById(R.id.circleVp)).setCurrentItem(0);
        text(home, "ALICE");
        click(home, "山顶日出");
        text(started(MomentDetailActivity.class), "山顶日出");
    }
    @Test
    public void roadBookTabShowsItsCards() throws Exception {
        FeedEndpoints.of(server).put("roadBook", JSON.parseObject("{\"style\":\"normal\",\"contentType\":\"route\",\"title\":\"川西路书\"}"));
        Activity home = page(CircleHomeFragment.class, null);
        ((ViewPager) home.findViewById(R.id.circleVp)).setCurrentItem(4);
        text(home, "川西路书");
    }
}
