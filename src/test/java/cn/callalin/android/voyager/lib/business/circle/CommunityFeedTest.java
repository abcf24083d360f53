package cn.callalin.android.voyager.lib.business.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel;
import cn.callalin.android.voyager.lib.business.circle.api.CircleFeedApi;
import cn.callalin.android.voyager.lib.business.feedlist.FeedParser;
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel;
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel;
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedItem;
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi;
import cn.callalin.android.voyager.lib.business.moment.model.Moment;
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowApi;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The community tabs as their fragments fetch them: a published moment reaches the recommended
 * feed at once, and the follow feed only once its author is followed.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityFeedTest {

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

    static VygUserInfo login(String id, String name) {
        AuthUser user = new AuthUser();
        user.setCallalinId(id);
        user.setNickname(name);
        user.setAuthToken("token-of-" + id);
        AccountManager.getInstance().login(user);
        VygUserInfo info = new VygUserInfo();
        info.uid = id;
        info.nickName = name;
        return info;
    }

    static Moment publish(VygUserInfo author, String text) throws Exception {
        Moment moment = new Moment();
        moment.author = author;
        moment.description = text;
        Moment created = new MomentApi().createMoment(moment);
        assertNotNull(created);
        assertTrue(created.momentId > 0);
        return created;
    }

    @Test
    public void recommendedAndFollowFeedsShowPublishedMoments() throws Exception {
        VygUserInfo alice = login("alice", "Alice");
        Moment moment = publish(alice, "山顶日出");

        List<FeedItem> recommended = new CircleFeedApi().getHomePageFeeds(new PageModel());
        List<FeedBaseViewModel> cards = FeedParser.toViewModels(recommended, false);
        assertEquals(1, cards.size());
        FeedMomentViewModel card = (FeedMomentViewModel) cards.get(0);
        assertEquals(moment.momentId, card.getMoment().momentId);
        assertEquals("山顶日出", card.getMoment().description);

        login("bob", "Bob");
        assertTrue(new CircleFeedApi().getFeedContent(new PageModel()).getFeedItems().isEmpty());
        assertTrue(FollowApi.follow(alice));
        List<FeedItem> followed = new CircleFeedApi().getFeedContent(new PageModel()).getFeedItems();
        assertEquals(1, followed.size());
        assertEquals(moment.momentId, followed.get(0).contentId);
        assertTrue(followed.get(0).user.followed);
    }
}
