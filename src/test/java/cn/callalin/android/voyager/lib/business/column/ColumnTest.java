package cn.callalin.android.voyager.lib.business.column;

import static org.junit.Assert.assertEquals;

import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.business.column.home.ColumnHomeApi;
import cn.callalin.android.voyager.lib.business.column.list.ColumnListViewModel;
import cn.callalin.android.voyager.lib.business.column.video.api.ColumnVideoApi;
import cn.callalin.android.voyager.lib.business.column.video.model.ColumnVideo;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The column pages: the category page's tabs, a category's videos, and the player's list of the
 * other videos of the same column.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void categoriesVideosAndPlayList() throws Exception {
        FeedEndpoints feed = FeedEndpoints.of(server);
        feed.put("columnCategory", JSON.parseObject("{\"categoryId\":1,\"title\":\"入门\"}"));
        feed.put("columnCategory", JSON.parseObject("{\"categoryId\":2,\"title\":\"进阶\"}"));
        feed.put("columnVideo", JSON.parseObject("{\"videoId\":11,\"columnId\":5,\"categoryId\":1,\"title\":\"搭帐篷\"}"));
        feed.put("columnVideo", JSON.parseObject("{\"videoId\":12,\"columnId\":5,\"categoryId\":1,\"title\":\"生火\"}"));
        feed.put("columnVideo", JSON.parseObject("{\"videoId\":21,\"columnId\":6,\"categoryId\":2,\"title\":\"攀冰\"}"));

        assertEquals(2, new ColumnHomeApi().getCategories().size());
        List<VygBaseItemViewModel> basics = new ColumnHomeApi().listByCategory(1, 1, 20);
        assertEquals(2, basics.size());
        assertEquals(11L, ((ColumnListViewModel) basics.get(0)).getColumnListModel().getVideoId());

        ColumnVideo video = new ColumnVideoApi().fetchColumnVideo(12, 5);
        assertEquals("生火", video.title);
        assertEquals(2, video.playList.size());
    }
}
