package cn.callalin.android.voyager.lib.business.moment.publish;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.click;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.login;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.page;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.startServer;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.album.content.AlbumContentTest;
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleHomeFragment;
import cn.callalin.android.voyager.lib.business.video.template.list.TemplateListFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

/**
 * Publishing from the community's publish button: a photo picked in the entry screen's album (the
 * photo picker) opens the compose screen with it, and sending uploads the photo, then stores the
 * moment with the photo's address; a topic picked in the compose screen goes with it. The entry's
 * camera is handed a file for its photo, its template button opens the video templates.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishMomentTest {

    private Server server;

    @Before
    public void start() throws Exception {
        server = startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The publish entry screen as the community's publish button opens it. */
    private static Activity entry() throws Exception {
        login("alice");
        Activity home = page(CircleHomeFragment.class, null);
        home.findViewById(R.id.imgPublish).performClick();
        return started(PublishEntryActivity.class);
    }

    private static void writePhoto(File photo) throws Exception {
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The compose screen as the entry screen opens it with a photo picked in the album. */
    private static Activity compose() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        writePhoto(photo);
        Activity entry = entry();
        entry.findViewById(R.id.layout_album).performClick();
        Intent album = shadowOf(entry).getNextStartedActivityForResult().intent;
        shadowOf(entry).receiveResult(album, Activity.RESULT_OK, AlbumContentTest.pickPhoto(album, photo));
        return started(FragmentContainerActivity.class);
    }

    @Test
    public void publishedPhotoMomentReachesTheFeed() throws Exception {
        Activity compose = compose();

        ((EditText) compose.findViewById(R.id.editPublishMoment)).setText("湖边日落");
        compose.findViewById(R.id.tv_right_text).performClick();
        until(() -> FeedEndpoints.of(server).list("moment").size() == 1);
        JSONObject moment = FeedEndpoints.of(server).list("moment").get(0);
        assertEquals("湖边日落", moment.getString("description"));
        assertTrue(moment.getJSONArray("images").getJSONObject(0).getString("url").startsWith(server.baseUrl() + "/files/"));
    }

    @Test
    public void topicPickedInComposeIsPublishedWithTheMoment() throws Exception {
        long topicId = FeedEndpoints.of(server).put("topic", JSON.parseObject("{\"title\":\"徒步\"}")).getLongValue("topicId");
        Activity compose = compose();
        ((EditText) compose.findViewById(R.id.editPublishMoment)).setText("穿越");

        compose.findViewById(R.id.layoutTopic).performClick();
        Intent chooser = shadowOf(compose).getNextStartedActivityForResult().intent;
        Activity topics = Robolectric.buildActivity(FragmentContainerActivity.class, chooser).setup().get();
        click(topics, "徒步");
        shadowOf(compose).receiveResult(chooser, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        assertEquals("徒步", ((TextView) compose.findViewById(R.id.tvTopicName)).getText().toString());

        // The compose screen's buttons share one guard against double taps, which lets no tap through
        // within a second (wall clock) of the last one, the topic row's: a user looks at the topic first.
        Thread.sleep(1000);
        compose.findViewById(R.id.tv_right_text).performClick();
        until(() -> FeedEndpoints.of(server).list("moment").size() == 1);
        JSONObject moment = FeedEndpoints.of(server).list("moment").get(0);
        assertEquals("穿越", moment.getString("description"));
        assertEquals(topicId, moment.getLongValue("topicId"));
    }

    @Test
    public void cameraEntryHandsTheCameraAPhotoFile() throws Exception {
        Activity entry = entry();
        // The device's shared storage, where the camera's photos go.
        Path storage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard").toPath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        entry.findViewById(R.id.layout_take_photo).performClick();
        until(() -> shadowOf(entry).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(entry).getNextStartedActivityForResult().intent;
        // The camera is handed a new file in DCIM/Camera to write its photo to, through the app's
        // file provider. (What follows, the photo put in the gallery and the compose screen, stops
        // here at the host's media store, which takes no file path.)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("voyager", output.getAuthority());
        assertTrue(new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"),
                output.getLastPathSegment()).getParentFile().isDirectory());
    }

    @Test
    public void templateEntryOpensTheTemplateList() throws Exception {
        Activity entry = entry();
        entry.findViewById(R.id.templateIv).performClick();
        Activity templates = started(FragmentContainerActivity.class);
        assertTrue(entry.isFinishing());
        assertEquals(TemplateListFragment.class.getName(), templates.getIntent().getStringExtra("key_fragment_class"));
    }
}
