package cn.callalin.android.voyager.lib.business.ucenter.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.server.UcenterEndpoints;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.util.DateUtils;

import com.alibaba.fastjson.JSON;
import com.meicam.sdk.NvsStreamingContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The story video from its link: a user without route photos gets the story template nearest to
 * no photos, filled with the app's default pictures, and played; saving asks the engine to compile,
 * which the stand-in refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class UserStoryTest {

    @Test
    public void storyPlaysAndSavingReportsTheFailure() throws Exception {
        Server server = AccountTestSupport.server();
        UcenterEndpoints.of(server).put("storyTemplate", JSON.parseObject("{\"templateId\":51,\"templateData\":{\"version\":1,\"type\":1,"
                + "\"photo\":{\"segments\":[{\"duration\":2.0},{\"duration\":2.0},{\"duration\":2.0}]}}}"));
        UcenterEndpoints.of(server).put("storyTemplate", JSON.parseObject("{\"templateId\":52,\"templateData\":{\"version\":1,\"type\":1,"
                + "\"photo\":{\"segments\":[{},{},{},{},{}]}}}"));

        // The link is opened over the home screen, as from a message or a banner there.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the home screen itself opened
        }
        RouterFacade.openUrl("https://voyager.nav.callalin.cn/user/story");
        FragmentContainerActivity story = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TestSupport.await(() -> NvsStreamingContext.getInstance().getStreamingEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK);
        // The template of three photos, three clips of 2 s: every segment got a picture.
        assertEquals(DateUtils.formatDuration(6, false), ((TextView) story.findViewById(R.id.timeTv)).getText().toString());

        story.findViewById(R.id.saveTv).performClick();
        assertEquals("生成视频失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
