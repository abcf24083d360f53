package cn.callalin.android.voyager.lib.business.moment.publish;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.login;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.page;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.startServer;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.album.model.RichVideo;
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel;
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleHomeFragment;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

/**
 * Publishing a video from the community's publish button: the entry screen's video album returns
 * a video over 30 MB, sending uploads its cover and the video in 5 MB parts, and the moment is
 * stored with the joined video's address.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoMomentTest {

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
    public void publishedVideoMomentIsUploadedInParts() throws Exception {
        login("alice");
        // Written here, not kept in the tree: zeros and a last word the joined upload must end with.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.mp4");
        long size = 31457280L + 1234;
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            out.setLength(size);
            out.seek(size - 4);
            out.writeInt(0x6d6f6f76);
        }
        // What the device's decoder reports of the video: its size, length and the frame at 0.5 s.
        String source = video.getPath();
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "1000000");
        ShadowMediaMetadataRetriever.addFrame(source, 500000L, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        RichVideo picked = new RichVideo();
        picked.url = video.getPath();
        picked.duration = 5;

        Activity home = page(CircleHomeFragment.class, null);
        home.findViewById(R.id.imgPublish).performClick();
        Activity entry = started(PublishEntryActivity.class);
        entry.findViewById(R.id.layout_video).performClick();
        Intent album = shadowOf(entry).getNextStartedActivityForResult().intent;
        shadowOf(entry).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("AlbumSelectVideo", new RichVideoViewModel(picked)));
        Activity compose = started(FragmentContainerActivity.class);
        compose.findViewById(R.id.tv_right_text).performClick();

        until(() -> FeedEndpoints.of(server).list("moment").size() == 1);
        JSONObject moment = FeedEndpoints.of(server).list("moment").get(0);
        String url = moment.getJSONObject("video").getString("url");
        assertTrue(url, url.startsWith(server.baseUrl() + "/api/open/upload/video.htm?key="));
        assertTrue(moment.getJSONObject("video").getJSONObject("image").getJSONObject("list").getString("url").startsWith(server.baseUrl() + "/files/"));
        try (InputStream in = new URL(url).openStream()) {
            byte[] joined = in.readAllBytes();
            assertEquals(size, joined.length);
            assertEquals(0x76, joined[joined.length - 1]);
        }
    }
}
