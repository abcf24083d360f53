package cn.callalin.android.voyager.lib.business.column;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.login;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.page;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.startServer;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.EditText;

import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.column.category.ColumnCategoryFragment;
import cn.callalin.android.voyager.lib.business.column.home.ColumnHomeFragment;
import cn.callalin.android.voyager.lib.business.column.video.VideoDetailActivity;
import cn.callalin.android.voyager.lib.business.media.list.MediaListTest;
import cn.callalin.android.voyager.lib.framework.task.network.NetworkChangeMonitor;

import com.alibaba.fastjson.JSON;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

/**
 * The column pages: the column tab's categories, a category's videos, and the player with the
 * other videos of its column, which takes a like and a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnTest {

    private Server server;

    @Before
    public void start() throws Exception {
        server = startServer();
        FeedEndpoints feed = FeedEndpoints.of(server);
        feed.put("columnHome", JSON.parseObject("{\"categories\":[{\"title\":\"入门\",\"itemList\":[{\"title\":\"搭帐篷\"}]}]}"));
        feed.put("columnCategory", JSON.parseObject("{\"categoryId\":1,\"title\":\"入门\"}"));
        feed.put("columnVideo", JSON.parseObject("{\"videoId\":11,\"columnId\":5,\"categoryId\":1,\"title\":\"搭帐篷\"}"));
        feed.put("columnVideo", JSON.parseObject("{\"videoId\":12,\"columnId\":5,\"categoryId\":1,\"title\":\"生火\"}"));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void columnTabShowsCategories() throws Exception {
        text(page(ColumnHomeFragment.class, null), "入门");
    }

    @Test
    public void categoryPageShowsItsVideos() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("KEY_CATEGORY_ID", 1);
        Activity category = page(ColumnCategoryFragment.class, extras);
        text(category, "入门");
        text(category, "生火");
    }

    private static Activity player(long videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("key_entity_id", videoId).putExtra("key_column_id", 5L);
        return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
    }

    @Test
    public void playerShowsTheVideoAndItsColumn() throws Exception {
        text(player(12L), "生火");
    }

    @Test
    public void playerTakesALikeAndAComment() throws Exception {
        login("bob");
        Activity player = player(12L);
        text(player, "生火");
        player.findViewById(R.id.likeLayout).performClick();
        text(player, "已喜欢");
        assertEquals(1, FeedEndpoints.of(server).list("columnVideo").get(0).getJSONObject("count").getIntValue("likeCnt"));

        player.findViewById(R.id.postCommentTv).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.contentEt)).setText("学到了");
        input.findViewById(R.id.postTv).performClick();
        text(player, "全部回复(1)");
        text(player, "学到了");
        assertEquals("学到了", FeedEndpoints.of(server).list("comment").get(0).getString("content"));
    }

    @Test
    public void aVideoPlayingOnWifiPausesAndAsksWhenTheNetworkTurnsMobile() throws Exception {
        FeedEndpoints.of(server).put("columnVideo", JSON.parseObject("{\"videoId\":13,\"columnId\":5,\"title\":\"过河\",\"url\":\"http://v/1.mp4\"}"));
        MediaListTest.connect(ConnectivityManager.TYPE_WIFI);
        NetworkChangeMonitor monitor = new NetworkChangeMonitor();
        monitor.registerNetworkReceiver();
        Activity player = player(13L);
        text(player, "过河");
        PlayerView video = player.findViewById(R.id.playerView);
        assertTrue(video.getPlayer().getPlayWhenReady());

        MediaListTest.connect(ConnectivityManager.TYPE_MOBILE);
        monitor.unregisterNetworkReceiver();
        assertFalse(video.getPlayer().getPlayWhenReady());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
