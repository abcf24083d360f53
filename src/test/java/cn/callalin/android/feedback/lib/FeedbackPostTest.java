package cn.callalin.android.feedback.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import cn.callalin.android.album.library.activity.SelectImageActivity;
import cn.callalin.android.core.utils.SharedPrefsUtils;
import cn.callalin.android.feedback.lib.apis.FeedbackDetailApi;
import cn.callalin.android.feedback.lib.apis.FeedbackListApi;
import cn.callalin.android.feedback.lib.apis.beans.FeedbackBean;
import cn.callalin.android.feedback.lib.feedbackpost.FeedbackPostActivity;
import cn.callalin.android.feedback.lib.feedbackpost.view.FeedbackPostFragmentView;
import cn.callalin.android.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Posting a feedback from the post page, as settings opens it (postFeedbackDefault).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPostTest {

    private Server server;
    private FeedbackPostActivity activity;
    private FeedbackPostFragmentView form;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        FeedbackManager.getInstance().postFeedbackDefault();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(FeedbackPostActivity.class, intent).setup().get();
        TestSupport.await(() -> activity.findViewById(R.id.content_view) != null);
        form = (FeedbackPostFragmentView) activity.findViewById(R.id.content_view);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postsTheTextContactAndAPickedPhoto() throws Exception {
        // The grid's first tile opens the photo picker.
        TestSupport.await(() -> form.getFeedbackPostImageLayout().getRecycleView().getChildCount() > 0);
        form.getFeedbackPostImageLayout().getRecycleView().getChildAt(0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(5, pick.getIntExtra("image_select_count", 0));

        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo().getAbsolutePath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_selected", picked));

        form.getFeedbackPostAdviceEdt().setText("轨迹记录时地图不动");
        form.getFeedbackPostContactEdt().setText("13800000000");
        form.getFeedbackPostSubmitBtn().performClick();
        TestSupport.await(() -> new FeedbackListApi().fetchList().size() == 1
                && SharedPrefsUtils.getBoolean("_feedback", "hasData", false));

        List<FeedbackBean> list = new FeedbackListApi().fetchList();
        assertEquals("轨迹记录时地图不动", list.get(0).getContent());
        assertEquals("13800000000", list.get(0).getContact());
        assertEquals("yijianfankui", list.get(0).getCategory());
        FeedbackDetailApi detail = new FeedbackDetailApi();
        detail.setFeedbackId(list.get(0).getId());
        assertTrue(detail.fetchDetail().getImages().contains(server.baseUrl() + "/files/"));
    }

    @Test
    public void textShorterThanFourCharactersIsNotSent() throws Exception {
        form.getFeedbackPostAdviceEdt().setText(" ab  ");
        form.getFeedbackPostSubmitBtn().performClick();
        assertEquals(activity.getString(R.string.feedback_post_advice_error_info), ShadowToast.getTextOfLatestToast());
        assertTrue(form.getFeedbackPostSubmitBtn().isEnabled());
        assertEquals(0, new FeedbackListApi().fetchList().size());
    }

    @Test
    public void theCounterTurnsRedAtFiveHundredCharacters() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 500; i++) {
            text.append('字');
        }
        form.getFeedbackPostAdviceEdt().setText(text);
        assertEquals("500/500", form.getFeedbackPostTextCount().getText().toString());
        assertEquals(Color.RED, form.getFeedbackPostTextCount().getCurrentTextColor());
    }

    private File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
