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
import android.graphics.Bitmap;
import android.content.Intent;
import android.widget.EditText;

import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleHomeFragment;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Publishing from the community's publish button: the entry screen's album returns a photo, the
 * compose screen opens with it, and sending uploads the photo, then stores the moment with the
 * photo's address.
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

    @Test
    public void publishedPhotoMomentReachesTheFeed() throws Exception {
        login("alice");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(photo.getPath());
        Activity home = page(CircleHomeFragment.class, null);
        home.findViewById(R.id.imgPublish).performClick();
        Activity entry = started(PublishEntryActivity.class);
        entry.findViewById(R.id.layout_album).performClick();
        Intent album = shadowOf(entry).getNextStartedActivityForResult().intent;
        shadowOf(entry).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_selected", pictures));
        Activity compose = started(FragmentContainerActivity.class);

        ((EditText) compose.findViewById(R.id.editPublishMoment)).setText("湖边日落");
        compose.findViewById(R.id.tv_right_text).performClick();
        until(() -> FeedEndpoints.of(server).list("moment").size() == 1);
        JSONObject moment = FeedEndpoints.of(server).list("moment").get(0);
        assertEquals("湖边日落", moment.getString("description"));
        assertTrue(moment.getJSONArray("images").getJSONObject(0).getString("url").startsWith(server.baseUrl() + "/files/"));
    }
}
