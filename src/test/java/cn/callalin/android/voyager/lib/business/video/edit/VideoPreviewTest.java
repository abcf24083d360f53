package cn.callalin.android.voyager.lib.business.video.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.server.UcenterEndpoints;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.album.model.RichVideo;
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel;
import cn.callalin.android.voyager.lib.business.moment.publish.PublishMomentFragment;
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper;
import cn.callalin.android.voyager.lib.business.video.material.MediaDataItem;
import cn.callalin.android.voyager.lib.business.video.template.Template;

import com.alibaba.fastjson.JSON;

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

/**
 * The preview of a filled photo template, as the material page opens it: the template's music and
 * sticker come from the server, the video plays, the edited photo plays anew, and publishing
 * compiles the video to the album and opens the publish screen with it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {

    @Test
    public void previewEditAndPublish() throws Exception {
        Server server = AccountTestSupport.server();
        UcenterEndpoints endpoints = UcenterEndpoints.of(server);
        byte[] music = "sea breeze".getBytes(StandardCharsets.UTF_8);
        String song = server.baseUrl() + endpoints.putResource("breeze.mp3", music);
        String sticker = server.baseUrl() + endpoints.putResource("logo.animatedsticker", new byte[]{1, 2});
        String licence = server.baseUrl() + endpoints.putResource("logo.lic", new byte[]{3});
        Template template = JSON.parseObject("{\"templateId\":41,\"version\":1,\"type\":1,\"photo\":{\"segments\":[{\"duration\":2.0}]},"
                + "\"audio\":{\"segments\":[{\"name\":\"海风\",\"resourceUri\":\"" + song + "\"}]},"
                + "\"paster\":{\"segments\":[{\"duration\":2.0,\"paster\":{\"resourceUri\":\"" + sticker + "\",\"resourceLic\":\"" + licence
                + "\",\"location\":{\"width\":100,\"height\":50}}}]}}", Template.class);
        MediaDataItem photo = new MediaDataItem();
        File picture = File.createTempFile("sea", ".jpg");
        Files.write(picture.toPath(), "sea".getBytes(StandardCharsets.UTF_8));
        photo.setPath(picture.getPath());
        photo.setWidth(1600);
        photo.setHeight(900);
        template.getMaterialSegment().get(0).setMediaDataItem(photo);

        VideoPreviewActivity.Companion.start(template, null, true);
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TestSupport.await(() -> preview.getSupportFragmentManager().findFragmentById(R.id.videoFragment) instanceof VideoPlayFragment);
        assertArrayEquals(music, Files.readAllBytes(RouteMediaHelper.getLocalFile(song).toPath()));
        assertEquals("海风", ((TextView) preview.findViewById(R.id.musicNameTv)).getText().toString());
        assertFalse(preview.findViewById(R.id.clipTv).isEnabled());

        preview.findViewById(R.id.editImageTv).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivityForResult().intent;
        FragmentContainerActivity editor = Robolectric.buildActivity(FragmentContainerActivity.class, edit).setup().get();
        TestSupport.await(() -> editor.findViewById(R.id.confirmTv).hasOnClickListeners());
        editor.findViewById(R.id.confirmTv).performClick();
        assertTrue(editor.isFinishing());
        Fragment played = preview.getSupportFragmentManager().findFragmentById(R.id.videoFragment);
        shadowOf(preview).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The edited photo plays in a new player.
        assertNotSame(played, preview.getSupportFragmentManager().findFragmentById(R.id.videoFragment));

        preview.findViewById(R.id.saveTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频已保存至相册", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent publish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishMomentFragment.class.getName(), publish.getStringExtra("key_fragment_class"));
        RichVideo video = ((RichVideoViewModel) publish.getBundleExtra("key_extra_bundle").getSerializable("KEY_VIDEO")).richVideo;
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(video.url).toPath()));
    }
}
