package cn.callalin.android.feedback.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.android.core.utils.SharedPrefsUtils;
import cn.callalin.android.feedback.lib.apis.CreateFeedbackApi;
import cn.callalin.android.feedback.lib.apis.ReplyListApi;
import cn.callalin.android.feedback.lib.feedbacklist.FeedbackListActivity;
import cn.callalin.android.feedback.lib.feedbacklist.view.FeedbackListItemLayoutView;
import cn.callalin.android.feedback.lib.feedbackpost.FeedbackPostActivity;
import cn.callalin.android.feedback.lib.feedbackpost.listener.PostListenerManager;
import cn.callalin.android.feedback.lib.feedbackpost.model.PostExtraModel;
import cn.callalin.android.feedback.lib.feedbackpost.view.FeedbackPostFragmentView;
import cn.callalin.android.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "My feedback": the post page's top-bar button opens the list once something was sent; the list
 * reloads after a post; a row's reply icon continues that feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackListTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void create(String content) throws Exception {
        CreateFeedbackApi api = new CreateFeedbackApi();
        api.setApplication("voyager");
        api.setContent(content);
        api.createFeedback();
    }

    private static ListView listOf(FeedbackListActivity activity) {
        return findList(activity.getWindow().getDecorView());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static int rows(ListView list) {
        int rows = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) != null) {
                rows++;
            }
        }
        return rows;
    }

    @Test
    public void showsTheFeedbacksAndReloadsAfterAPost() throws Exception {
        create("第一条");
        SharedPrefsUtils.putBoolean("_feedback", "hasData", true);
        FeedbackManager.getInstance().postFeedbackDefault();
        FeedbackPostActivity post = Robolectric.buildActivity(FeedbackPostActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TestSupport.await(() -> post.getSupportFragmentManager().getFragments().size() > 0);
        // The "my feedback" text in the top bar.
        TextView myFeedback = (TextView) ((android.view.ViewGroup) post.findViewById(R.id.ui_framework__title_right)).getChildAt(0);
        assertEquals(post.getString(R.string.feedback_topbar_right_btn_text), myFeedback.getText().toString());
        myFeedback.performClick();
        Intent intent = shadowOf(post).getNextStartedActivity();
        assertEquals(FeedbackListActivity.class.getName(), intent.getComponent().getClassName());

        FeedbackListActivity activity = Robolectric.buildActivity(FeedbackListActivity.class, intent).setup().get();
        TestSupport.await(() -> listOf(activity) != null && rows(listOf(activity)) == 1);

        create("第二条");
        PostListenerManager.getInstance().notifyListeners();
        TestSupport.await(() -> rows(listOf(activity)) == 2);
    }

    @Test
    public void showsItsOwnTitleOnceStarted() {
        FeedbackListActivity activity = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        assertEquals("意见反馈", ((TextView) activity.findViewById(R.id.ui_framework__title_text)).getText().toString());
    }

    @Test
    public void theReplyIconContinuesThatFeedback() throws Exception {
        create("第一条");
        FeedbackListActivity activity = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        TestSupport.await(() -> listOf(activity) != null && listOf(activity).getChildCount() > 0
                && findItem(listOf(activity)) != null);
        FeedbackListItemLayoutView item = findItem(listOf(activity));
        assertEquals("第一条", item.getFeedbackMyQuestion().getText().toString());
        item.getFeedbackListItemIvReply().performClick();

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PostExtraModel model = (PostExtraModel) intent.getSerializableExtra(FeedbackPostActivity.extraModelKey);
        assertTrue(model.isContinueFeedback());
        FeedbackPostActivity post = Robolectric.buildActivity(FeedbackPostActivity.class, intent).setup().get();
        TestSupport.await(() -> post.findViewById(R.id.content_view) != null);
        FeedbackPostFragmentView form = (FeedbackPostFragmentView) post.findViewById(R.id.content_view);
        assertEquals(View.GONE, form.getFeedbackPostRlContact().getVisibility());
        form.getFeedbackPostAdviceEdt().setText("补充一下细节");
        form.getFeedbackPostSubmitBtn().performClick();
        TestSupport.await(() -> SharedPrefsUtils.getBoolean("_feedback", "hasData", false));

        ReplyListApi replies = new ReplyListApi();
        replies.setFeedbackId(model.getFeedbackId());
        assertEquals("补充一下细节", replies.fetchReplies().get(0).getContent());
    }

    private static FeedbackListItemLayoutView findItem(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof FeedbackListItemLayoutView) {
                return (FeedbackListItemLayoutView) list.getChildAt(i);
            }
        }
        return null;
    }
}
