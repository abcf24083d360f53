package cn.callalin.android.voyager.lib.business.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.business.comment.base.Comment;
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentAddApi;
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentListApi;
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentRemoveApi;
import cn.callalin.android.voyager.lib.business.comment.like.LikeApi;
import cn.callalin.android.voyager.lib.business.feedlist.FeedType;
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi;
import cn.callalin.android.voyager.lib.business.moment.model.Moment;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Comments and likes on a moment as CommentPoster and ZanManager send them: the moment's counts
 * follow, a reply lists first, only its author removes it, and a second like counts once.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentAndLikeTest {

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

    private static void login(String id) {
        AuthUser user = new AuthUser();
        user.setCallalinId(id);
        user.setAuthToken("token-of-" + id);
        AccountManager.getInstance().login(user);
    }

    private static Comment comment(String text) {
        Comment comment = new Comment();
        comment.setObjectType(FeedType.Content.MOMENT.getType());
        comment.setContent(text);
        return comment;
    }

    @Test
    public void commentsAndLikesFollowTheMoment() throws Exception {
        login("alice");
        Moment moment = new Moment();
        moment.author = new VygUserInfo();
        moment.author.uid = "alice";
        moment.description = "溪边露营";
        long momentId = new MomentApi().createMoment(moment).momentId;

        Comment first = new CommentAddApi().addComment(comment("真美"), momentId);
        Comment second = new CommentAddApi().addComment(comment("在哪里？"), momentId);
        assertNotNull(first);
        assertEquals(2, new MomentApi().getMoment(momentId).getCommentCnt());
        assertEquals("在哪里？", new CommentListApi().listMomentComments(momentId, 1).get(0).getContent());

        login("bob");
        assertFalse(new CommentRemoveApi().removeComment(second.getCommentId()));
        assertTrue(new LikeApi().addLike(FeedType.Content.MOMENT.getType(), momentId));
        assertTrue(new LikeApi().addLike(FeedType.Content.MOMENT.getType(), momentId));
        Moment seen = new MomentApi().getMoment(momentId);
        assertTrue(seen.liked);
        assertEquals(1, seen.getLikeCnt());

        login("alice");
        assertTrue(new CommentRemoveApi().removeComment(second.getCommentId()));
        assertEquals(1, new CommentListApi().listMomentComments(momentId, 1).size());
        assertEquals(1, new MomentApi().getMoment(momentId).getCommentCnt());
        assertFalse(new MomentApi().getMoment(momentId).liked);
    }
}
