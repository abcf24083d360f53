package cn.callalin.android.voyager.lib.business.moment.detail;

import static cn.callalin.android.voyager.lib.business.circle.CommunityFeedTest.publish;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.deleteFromMenu;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.login;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.startServer;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.share.ShareTestSupport;
import cn.callalin.android.share.callalin_share_sdk.activity.WXAssistActivity;
import cn.callalin.android.share.callalin_share_sdk.activity.WXAssistActivityTest;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.comment.base.Comment;
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentAddApi;
import cn.callalin.android.voyager.lib.business.feedlist.FeedType;
import cn.callalin.android.voyager.lib.business.moment.model.Moment;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/**
 * Moment detail as MomentDetailActivity.start opens it: the header shows the moment, its author
 * and its comment count, and the comments follow; its poster deletes it from the menu, and a
 * reader follows its author; its share button sends it to WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentDetailTest {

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
    public void detailShowsTheMomentAndItsComments() throws Exception {
        Moment moment = publish("alice", "\"description\":\"雪山脚下\"");
        long momentId = moment.momentId;
        Comment comment = new Comment();
        comment.setObjectType(FeedType.Content.MOMENT.getType());
        comment.setContent("好风景");
        new CommentAddApi().addComment(comment, momentId);

        Activity detail = open(momentId);
        text(detail, moment.author.nickName);
        text(detail, "雪山脚下");
        text(detail, "全部回复(1)");
        RecyclerView list = detail.findViewById(R.id.base_x_recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        text(detail, "好风景");
    }

    private static Activity open(long momentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentDetailActivity.class)
                .putExtra("key.moment.id", momentId);
        return Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();
    }

    /** Opened with the user to reply to but no comment, the page opens no reply box of its own. */
    @Test
    public void replyUserWithoutCommentOpensNoReplyBox() throws Exception {
        Moment moment = publish("alice", "\"description\":\"雪山脚下\"");
        login("bob");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentDetailActivity.class)
                .putExtra("key.moment.id", moment.momentId).putExtra("key.moment.replay.user", moment.author);
        Activity detail = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();
        text(detail, "雪山脚下");
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || latest.findViewById(R.id.contentEt) == null);
    }

    @Test
    public void posterDeletesTheMomentFromItsMenu() throws Exception {
        long momentId = publish("alice", "\"description\":\"雪山脚下\"").momentId;
        Activity detail = open(momentId);
        text(detail, "雪山脚下");
        deleteFromMenu(detail.findViewById(R.id.moreIv));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightTv).performClick();
        until(detail::isFinishing);
        assertTrue(detail.isFinishing());
        assertTrue(FeedEndpoints.of(server).list("moment").isEmpty());
    }

    /** The follow is the reader's account's: signed in again, the reader still follows. */
    @Test
    public void readerFollowsTheAuthor() throws Exception {
        Moment moment = publish("alice", "\"description\":\"雪山脚下\"");
        String bob = login("bob").getCallalinId();
        Activity detail = open(moment.momentId);
        text(detail, "雪山脚下");
        TextView follow = detail.findViewById(R.id.followTv);
        follow.performClick();
        until(() -> "已关注".contentEquals(follow.getText()));
        assertTrue(FeedEndpoints.of(server).follows().contains(bob + ":" + moment.author.uid));
        login("bob");
        TextView again = open(moment.momentId).findViewById(R.id.followTv);
        until(() -> "已关注".contentEquals(again.getText()));
        assertEquals("已关注", again.getText().toString());
    }

    /** A moment without a picture is shared with the app's icon as its image. */
    @Test
    public void shareSendsTheMomentToWeChat() throws Exception {
        long momentId = publish("alice", "\"description\":\"雪山脚下\"").momentId;
        TestSupport.post(server, "/api/open/new-share/set-share.htm", "placeKey=mars-outdoors-momentdetail&shareWords="
                + URLEncoder.encode("{title}", "UTF-8") + "&url=" + URLEncoder.encode("http://share.example/moment/{momentId}", "UTF-8"));
        Application app = RuntimeEnvironment.getApplication();
        WXAssistActivityTest.installWeChat(app);
        Activity detail = open(momentId);
        text(detail, "雪山脚下");
        detail.findViewById(R.id.shareTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx).performClick();

        Intent bridge = ShareTestSupport.awaitStartedActivity(app);
        assertEquals(WXAssistActivity.class.getName(), bridge.getComponent().getClassName());
        Robolectric.buildActivity(WXAssistActivity.class, bridge).create();
        SendMessageToWX.Req req = new SendMessageToWX.Req(shadowOf(app).getNextStartedActivity().getExtras());
        assertEquals("雪山脚下", req.message.title);
        assertEquals("http://share.example/moment/" + momentId, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }
}
