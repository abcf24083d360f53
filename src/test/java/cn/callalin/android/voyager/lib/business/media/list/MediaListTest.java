package cn.callalin.android.voyager.lib.business.media.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.PlaceEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.media.ShowPhotoActivity;
import cn.callalin.android.voyager.lib.business.media.list.repository.MediaListUrlRepository;
import cn.callalin.android.voyager.lib.framework.media.video.play.VideoSimplePlayerActivity;
import cn.callalin.android.voyager.lib.framework.task.network.NetworkChangeMonitor;

import com.alibaba.fastjson.JSON;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A place's media list, as the place header opens it: the site's images in a grid; tapping the
 * second opens the full-screen viewer on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaListTest {

    private Server server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void placeImagesOpenInTheViewer() throws Exception {
        server = TestSupport.startServer();
        TestSupport.useThisTestsApplication();
        PlaceEndpoints.of(server).put("site", JSON.parseObject(
                "{\"siteId\":7,\"title\":\"老君山\",\"images\":[{\"url\":\"http://img/a.jpg\"},{\"url\":\"http://img/b.jpg\"}]}"));

        Bundle extras = new Bundle();
        extras.putSerializable("key_repository", MediaListUrlRepository.createPlaceImageRepository(7, "老君山"));
        Intent next = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentContainerActivity.PageParam().fragmentClass(MediaListFragment.class.getName()).extras(extras));
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        RecyclerView grid = page.findViewById(R.id.base_x_recycler_view);
        TestSupport.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 3 && grid.getChildCount() >= 3);

        View second = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.coverIv) != null && grid.getChildAdapterPosition(grid.getChildAt(i)) == 2) {
                second = grid.getChildAt(i);
            }
        }
        second.performClick();
        Intent viewer = shadowOf(page).getNextStartedActivity();
        ShowPhotoActivity photos = Robolectric.buildActivity(ShowPhotoActivity.class, viewer).setup().get();
        TestSupport.await(() -> "2/2".contentEquals(((TextView) photos.findViewById(R.id.tv_index)).getText()));
        assertEquals(View.VISIBLE, photos.findViewById(R.id.image_download).getVisibility());
    }

    public static void connect(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(1 - type, null); // the other of TYPE_MOBILE 0 and TYPE_WIFI 1
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(type, info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aVideoPlayingOnWifiPausesAndAsksWhenTheNetworkTurnsMobile() throws Exception {
        server = TestSupport.startServer();
        TestSupport.useThisTestsApplication();
        connect(ConnectivityManager.TYPE_WIFI);
        NetworkChangeMonitor monitor = new NetworkChangeMonitor();
        monitor.registerNetworkReceiver();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSimplePlayerActivity.class).putExtra("key_url", "http://v/1.mp4");
        PlayerView player = Robolectric.buildActivity(VideoSimplePlayerActivity.class, intent).setup().get().findViewById(R.id.purePlayerView);
        assertTrue(player.getPlayer().getPlayWhenReady());

        connect(ConnectivityManager.TYPE_MOBILE);
        monitor.unregisterNetworkReceiver();
        assertFalse(player.getPlayer().getPlayWhenReady());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
