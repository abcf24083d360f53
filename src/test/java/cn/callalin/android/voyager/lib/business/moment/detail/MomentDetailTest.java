package cn.callalin.android.voyager.lib.business.moment.detail;

import static cn.callalin.android.voyager.lib.business.circle.CommunityFeedTest.publish;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.startServer;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.comment.base.Comment;
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentAddApi;
import cn.callalin.android.voyager.lib.business.feedlist.FeedType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Moment detail as MomentDetailActivity.start opens it: the header shows the moment, its author
 * and its comment count, and the comments follow.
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
        long momentId = publish("alice", "\"description\":\"雪山脚下\"").momentId;
        Comment comment = new Comment();
        comment.setObjectType(FeedType.Content.MOMENT.getType());
        comment.setContent("好风景");
        new CommentAddApi().addComment(comment, momentId);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentDetailActivity.class)
                .putExtra("key.moment.id", momentId);
        Activity detail = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();
        text(detail, "ALICE");
        text(detail, "雪山脚下");
        text(detail, "全部回复(1)");
        RecyclerView list = detail.findViewById(R.id.base_x_recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        text(detail, "好风景");
    }
}
