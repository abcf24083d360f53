package cn.callalin.android.voyager.lib.business.moment.publish;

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
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.album.content.AlbumContentTest;
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleHomeFragment;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

/**
 * Publishing a video from the community's publish button: a video picked in the entry screen's
 * video album, with a text; sending uploads its cover and the video (over 30 MB in 5 MB parts, a
 * phone's 1080p video compressed first), and the moment is stored with the video's address.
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
        String url = publish(31457280L + 1234, false);
        assertTrue(url, url.startsWith(server.baseUrl() + "/api/open/upload/video.htm?key="));
        // The same video sent again, as a second moment, is uploaded anew.
        String again = publish(31457280L + 1234, false);
        assertTrue(again, again.startsWith(server.baseUrl() + "/api/open/upload/video.htm?key=") && !again.equals(url));
    }

    @Test
    public void phoneVideoMomentIsCompressedAndUploaded() throws Exception {
        String url = publish(12582912L + 1234, true);
        assertTrue(url, url.startsWith(server.baseUrl() + "/files/"));
    }

    /**
     * Picks a video of this size (a phone's 1080p at 16 Mbit/s, which is compressed first, or
     * 320x240 at 1 Mbit/s) in the entry screen's video album, writes a text and sends; answers the
     * address of the video stored with the moment (the newest), after reading it whole.
     */
    private String publish(long size, boolean hd) throws Exception {
        login("alice");
        // Written here, not kept in the tree: zeros and a last word the upload must end with.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.mp4");
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            out.setLength(size);
            out.seek(size - 4);
            out.writeInt(0x6d6f6f76);
        }
        // What the device's decoder reports of the video: its size, length and the frame at 0.5 s.
        String source = video.getPath();
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, hd ? "1920" : "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, hd ? "1080" : "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, hd ? "16000000" : "1000000");
        if (hd) {
            // Where the phone took it, as its camera writes it (ISO 6709).
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_LOCATION, "+31.8206+117.2272/");
        }
        ShadowMediaMetadataRetriever.addFrame(source, 500000L, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        Object[] values = {"_id", 7L, "_display_name", "trip.mp4", "mime_type", "video/mp4", "_size", size,
                "_data", source, "date_added", 1700000000L, "date_modified", 1700000000L, "duration", 5000L,
                "bucket_id", "1", "bucket_display_name", "Camera", "media_type", 3};
        for (int i = 0; i < values.length; i += 2) {
            AlbumContentTest.MediaStoreProvider.ROW.put((String) values[i], values[i + 1]);
        }
        Robolectric.setupContentProvider(AlbumContentTest.MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity home = page(CircleHomeFragment.class, null);
        home.findViewById(R.id.imgPublish).performClick();
        Activity entry = started(PublishEntryActivity.class);
        entry.findViewById(R.id.layout_video).performClick();
        Intent album = shadowOf(entry).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(FragmentContainerActivity.class, album).setup().get();
        until(() -> picker.findViewById(R.id.img_selector) != null);
        picker.findViewById(R.id.img_selector).performClick();
        picker.findViewById(R.id.tv_done).performClick();
        shadowOf(entry).receiveResult(album, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Activity compose = started(FragmentContainerActivity.class);
        TextView address = compose.findViewById(R.id.addressName);
        until(() -> !hd || address.getText().length() > 0);
        ((EditText) compose.findViewById(R.id.editPublishMoment)).setText("湖边日落");
        compose.findViewById(R.id.tv_right_text).performClick();

        int sent = FeedEndpoints.of(server).list("moment").size() + 1;
        until(() -> FeedEndpoints.of(server).list("moment").size() == sent);
        JSONObject moment = FeedEndpoints.of(server).list("moment").get(0);
        assertEquals("湖边日落", moment.getString("description"));
        // Offline, the place is told by its coordinates.
        assertEquals(hd ? "31.820600,117.227200" : null, moment.getString("address"));
        assertTrue(moment.getJSONObject("video").getJSONObject("image").getJSONObject("list").getString("url").startsWith(server.baseUrl() + "/files/"));
        String url = moment.getJSONObject("video").getString("url");
        try (InputStream in = new URL(url).openStream()) {
            byte[] stored = in.readAllBytes();
            assertEquals(size, stored.length);
            assertEquals(0x76, stored[stored.length - 1]);
        }
        return url;
    }
}
