package cn.callalin.android.feedback.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.callalin.android.feedback.lib.apis.CreateFeedbackApi;
import cn.callalin.android.feedback.lib.apis.FeedbackListApi;
import cn.callalin.android.feedback.lib.apis.SubmitReplyApi;
import cn.callalin.android.feedback.lib.feedbackdetail.FeedbackDetailActivity;
import cn.callalin.android.feedback.lib.feedbackdetail.view.FeedbackDetailCommentView;
import cn.callalin.android.feedback.lib.feedbacklist.FeedbackListActivity;
import cn.callalin.android.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The detail page of one feedback with its replies, opened as a list row opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheFeedbackThenEachReply() throws Exception {
        CreateFeedbackApi create = new CreateFeedbackApi();
        create.setApplication("voyager");
        create.setContent("离线地图下载失败");
        create.setImages("[{\"url\":\"http://img.example/a.jpg\",\"width\":4,\"height\":3}]");
        create.createFeedback();
        long id = new FeedbackListApi().fetchList().get(0).getId();
        TestSupport.post(server, "/api/open/v2/feedback/admin-reply.htm", "feedbackId=" + id + "&nickname=客服&content=请重试");
        SubmitReplyApi reply = new SubmitReplyApi();
        reply.setFeedbackId(id);
        reply.setContent("还是不行");
        reply.submitReply();

        Robolectric.buildActivity(FeedbackListActivity.class).setup();
        FeedbackManager.getInstance().openFeedbackDetail(id);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FeedbackDetailActivity activity = Robolectric.buildActivity(FeedbackDetailActivity.class, intent).setup().get();
        TestSupport.await(() -> list(activity) != null && list(activity).getAdapter().getItemCount() == 5);

        RecyclerView list = list(activity);
        // text, photo, divider, two replies
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertEquals(3, list.getAdapter().getItemViewType(2));
        FeedbackDetailCommentView first = (FeedbackDetailCommentView) row(list, 3);
        FeedbackDetailCommentView mine = (FeedbackDetailCommentView) row(list, 4);
        assertEquals("客服", first.getName().getText().toString());
        assertEquals("请重试", first.getContent().getText().toString());
        assertEquals("我", mine.getName().getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static android.view.View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static RecyclerView list(FeedbackDetailActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.feedback_detail_list);
    }
}
