package cn.callalin.android.feedback.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.feedback.lib.feedbacklist.FeedbackListActivity;
import cn.callalin.android.feedback.lib.feedbacklist.FeedbackListPagePresenter;
import cn.callalin.android.feedback.lib.feedbackpost.FeedbackPostActivity;
import cn.callalin.android.feedback.lib.feedbackpost.model.PostExtraModel;
import cn.callalin.android.feedback.lib.feedbackpostdialog.FeedbackPostDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The three feedback URLs that the app's start registers (FeedbackManager.init in VygApplication).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackManagerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The list and reply routes open from the current activity.
        Robolectric.buildActivity(FeedbackListActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
    }

    private boolean open(String url) {
        return RouterFacade.openUrl(url);
    }

    @Test
    public void sendFeedbackOpensThePostPageWithTheUrlsData() {
        assertTrue(open("http://feedback.nav.callalin.cn/send-feedback?category=map&dataId=42&otherInfo=x"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackPostActivity.class.getName(), intent.getComponent().getClassName());
        PostExtraModel model = (PostExtraModel) intent.getSerializableExtra(FeedbackPostActivity.extraModelKey);
        assertEquals(42L, model.getDataId().longValue());
        assertEquals("map", model.getCategory());
        assertEquals("x", model.getOtherInfo());
        assertFalse(model.getApplication().isEmpty());
        assertEquals("map", FeedbackManager.getInstance().getCategory());
    }

    @Test
    public void sendFeedbackTakesAnUnreadableDataIdAsZero() {
        assertTrue(open("http://feedback.nav.callalin.cn/send-feedback?dataId=abc"));
        PostExtraModel model = (PostExtraModel) shadowOf(app).getNextStartedActivity()
                .getSerializableExtra(FeedbackPostActivity.extraModelKey);
        assertEquals(0L, model.getDataId().longValue());
    }

    @Test
    public void dialogOpensTheQuickDialogButRefusesAnUnreadableDataId() {
        assertTrue(open("http://feedback.nav.callalin.cn/dialog/send-feedback?dataId=7"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackPostDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(7L, ((PostExtraModel) intent.getSerializableExtra("extra_model")).getDataId().longValue());

        assertFalse(open("http://feedback.nav.callalin.cn/dialog/send-feedback?dataId=abc"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void replyOpensTheListForThatFeedbackAndNeedsBothIds() {
        assertTrue(open("http://feedback.nav.callalin.cn/reply?feedbackId=5&replyId=6"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackListActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackListPagePresenter presenter = (FeedbackListPagePresenter) intent.getSerializableExtra("presenter");
        assertEquals(5L, presenter.getFeedbackId());
        assertEquals(6L, presenter.getReplyId());

        assertFalse(open("http://feedback.nav.callalin.cn/reply?feedbackId=5"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
