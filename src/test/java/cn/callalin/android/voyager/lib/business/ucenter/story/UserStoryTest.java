package cn.callalin.android.voyager.lib.business.ucenter.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import cn.callalin.android.voyager.lib.business.album.model.RichVideo;
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel;
import cn.callalin.android.voyager.lib.business.moment.publish.PublishMomentFragment;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygImage;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The story video from its link: a user with one route photo gets the story template nearest to
 * one photo, filled with that photo, and played; saving compiles the video to the album, and
 * publishing opens the publish screen with the compiled video.
 */
@RunWith(RobolectricTestRunner.class)
public class UserStoryTest {

    @Test
    public void storyPlaysSavesAndPublishes() throws Exception {
        Server server = AccountTestSupport.server();
        UcenterEndpoints.of(server).put("storyTemplate", JSON.parseObject("{\"templateId\":51,\"templateData\":{\"version\":1,\"type\":1,"
                + "\"photo\":{\"segments\":[{\"duration\":2.0},{\"duration\":2.0},{\"duration\":2.0}]}}}"));
        UcenterEndpoints.of(server).put("storyTemplate", JSON.parseObject("{\"templateId\":52,\"templateData\":{\"version\":1,\"type\":1,"
                + "\"photo\":{\"segments\":[{},{},{},{},{}]}}}"));
        File photo = File.createTempFile("summit", ".jpg");
        Files.write(photo.toPath(), "summit".getBytes(StandardCharsets.UTF_8));
        VygRoute route = RouteTestSupport.storeLocalRoute("山顶");
        VygPoint point = new VygPoint();
        point.style = VygPoint.TYPE_PIC;
        point.imageList = Collections.singletonList(new VygImage());
        point.imageList.get(0).detail = photo.getPath();
        route.points = Collections.singletonList(point);
        RouteDao.getInstance().updateRouteWithPoints(route);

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
        // The template of three photos, three clips of 2 s: every segment got the photo.
        assertEquals(DateUtils.formatDuration(6, false), ((TextView) story.findViewById(R.id.timeTv)).getText().toString());

        story.findViewById(R.id.saveTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频已保存至相册", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        story.findViewById(R.id.publishTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent publish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishMomentFragment.class.getName(), publish.getStringExtra("key_fragment_class"));
        RichVideo video = ((RichVideoViewModel) publish.getBundleExtra("key_extra_bundle").getSerializable("KEY_VIDEO")).richVideo;
        // The stand-in engine's video: the template's three clips, each the photo's file.
        assertEquals("summitsummitsummit", new String(Files.readAllBytes(new File(video.url).toPath()), StandardCharsets.UTF_8));
        assertEquals(51, video.templateId);
    }
}
