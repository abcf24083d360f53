package cn.callalin.android.voyager.lib.business.circle;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.click;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.login;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.page;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.startServer;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleHomeFragment;
import cn.callalin.android.voyager.lib.business.comment.base.Comment;
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentAddApi;
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi;
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity;
import cn.callalin.android.voyager.lib.business.moment.model.Moment;
import cn.callalin.android.voyager.lib.business.ucenter.UcenterTestSupport;
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The community home as the first page of the main screen shows it: a published moment is on the
 * recommend tab with its comments, also when opened again after it was posted, on the follow tab
 * once its author is followed, and a tap opens its detail; the road-book tab shows its cards.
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

    /** A moment with one photo and these fields, as the publish screen sends it once the photo is uploaded, by the account of that name. */
    public static Moment publish(String name, String fields) throws Exception {
        UserInfoResponse user = login(name);
        return new MomentApi().createMoment(JSON.parseObject("{\"author\":{\"uid\":\"" + user.getCallalinId() + "\",\"nickName\":\""
                + user.getNickname() + "\"},\"images\":[{\"url\":\"http://img/1.jpg\"}]," + fields + "}", Moment.class));
    }

    @Test
    public void recommendAndFollowTabsShowPublishedMoments() throws Exception {
        Moment moment = publish("alice", "\"description\":\"山顶日出\"");
        // bob, who has posted no moment, opens the tabs, then comments and follows: opened again, they show both.
        String bob = login("bob").getNickname();
        text(page(CircleHomeFragment.class, null), "山顶日出");
        FollowApi.follow(moment.author);
        Comment comment = new Comment();
        comment.setContent("真美");
        new CommentAddApi().addComment(comment, moment.momentId);

        Activity home = page(CircleHomeFragment.class, null);
        text(home, bob + ":");
        ViewPager tabs = home.findViewById(R.id.circleVp);
        Fragment follows = (Fragment) tabs.getAdapter().instantiateItem(tabs, 0);
        tabs.setCurrentItem(0);
        until(() -> UcenterTestSupport.row(follows.getView(), R.id.nameTv, moment.author.nickName) != null);
        assertNotNull(UcenterTestSupport.row(follows.getView(), R.id.nameTv, moment.author.nickName));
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

    @Test
    public void aLikeOnARoadBookCardOfAMomentLikesTheMoment() throws Exception {
        Moment moment = publish("alice", "\"description\":\"湖边\"");
        login("bob");
        FeedEndpoints.of(server).put("roadBook", JSON.parseObject("{\"style\":\"normal\",\"contentType\":\"moment\",\"contentId\":" + moment.momentId + ",\"title\":\"湖边路书\"}"));
        Activity home = page(CircleHomeFragment.class, null);
        ((ViewPager) home.findViewById(R.id.circleVp)).setCurrentItem(4);
        View card = text(home, "湖边路书");
        while (card.findViewById(R.id.likeLayout) == null) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.likeLayout).performClick();
        until(() -> JSONPath.eval(FeedEndpoints.of(server).list("moment").get(0), "$.count.likeCnt") != null);
        assertEquals(1, JSONPath.eval(FeedEndpoints.of(server).list("moment").get(0), "$.count.likeCnt"));
    }
}
