package cn.callalin.android.voyager.lib.business.comment;

import static cn.callalin.android.voyager.lib.business.circle.CommunityFeedTest.publish;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.click;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.deleteFromMenu;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.login;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.startServer;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.PlaceEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.comment.base.Comment;
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentAddApi;
import cn.callalin.android.voyager.lib.business.comment.like.LikeListApi;
import cn.callalin.android.voyager.lib.business.feedlist.FeedType;
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity;
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailActivity;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Comments and likes on a moment's detail page: a reply typed into the input dialog is stored and
 * listed, a like is counted and taken back, and the reply's menu deletes it; a reply to a comment
 * names the comment's author. A place's star is kept with the likes, shown when the place is opened
 * again, and taken back.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentAndLikeTest {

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
    public void replyAndLikeOnMomentDetail() throws Exception {
        long momentId = publish("alice", "\"description\":\"溪边露营\"").momentId;
        login("bob");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentDetailActivity.class)
                .putExtra("key.moment.id", momentId);
        Activity detail = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();

        click(detail, "说点什么…");
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.contentEt)).setText("真美");
        input.findViewById(R.id.postTv).performClick();
        text(detail, "真美");
        text(detail, "全部回复(1)");

        detail.findViewById(R.id.likeLl).performClick();
        text(detail, "已喜欢");
        assertEquals(1, FeedEndpoints.of(server).list("moment").get(0).getJSONObject("count").getIntValue("likeCnt"));
        detail.findViewById(R.id.likeLl).performClick();
        text(detail, "共有0人喜欢");
        assertEquals(0, FeedEndpoints.of(server).list("moment").get(0).getJSONObject("count").getIntValue("likeCnt"));

        View row = text(detail, "真美");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        deleteFromMenu(row.findViewById(R.id.moreIv));
        text(detail, "全部回复(0)");
        assertTrue(FeedEndpoints.of(server).list("comment").isEmpty());
    }

    /** bob, who has posted no moment, comments; the author replies to him from the comment's row. */
    @Test
    public void aReplyNamesTheCommentsAuthor() throws Exception {
        long momentId = publish("alice", "\"description\":\"溪边露营\"").momentId;
        String bob = login("bob").getNickname();
        Comment comment = new Comment();
        comment.setContent("真美");
        new CommentAddApi().addComment(comment, momentId);
        login("alice");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentDetailActivity.class)
                .putExtra("key.moment.id", momentId);
        Activity detail = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();
        text(detail, "全部回复(1)");
        RecyclerView list = detail.findViewById(R.id.base_x_recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);

        View row = text(detail, "真美");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.replyTv).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.contentEt)).setText("谢谢");
        input.findViewById(R.id.postTv).performClick();
        text(detail, "回复 " + bob + " 谢谢");
    }

    @Test
    public void placeStarIsKeptAndTakenBack() throws Exception {
        long siteId = PlaceEndpoints.of(server).put("site", JSON.parseObject("{title:'香山公园'}")).getLongValue("siteId");
        String bob = login("bob").getAuthToken();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceDetailActivity.class).putExtra("key_entity_id", siteId);
        Activity detail = Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup().get();
        text(detail, "香山公园");
        detail.findViewById(R.id.layoutStar).performClick();
        until(() -> FeedEndpoints.of(server).liked(FeedType.Content.PLACE.getType(), siteId, bob));
        assertEquals(1, new LikeListApi().listPlaces(1, 20).size());

        // Opened again, the place shows as starred: a tap takes the star back.
        Activity again = Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup().get();
        text(again, "香山公园");
        again.findViewById(R.id.layoutStar).performClick();
        until(() -> !FeedEndpoints.of(server).liked(FeedType.Content.PLACE.getType(), siteId, bob));
        assertFalse(FeedEndpoints.of(server).liked(FeedType.Content.PLACE.getType(), siteId, bob));
    }
}
