package cn.callalin.android.voyager.lib.business.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentImage;
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentNone;
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentRoute;
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentText;
import cn.callalin.android.voyager.lib.business.article.model.ArticleDetailModel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Article detail as ArticleDetailFragment loads it: each content block becomes the model its
 * type names, and an unknown type shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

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
    public void contentBlocksBecomeTheirModels() throws Exception {
        JSONObject article = JSON.parseObject("{\"title\":\"秋日库布其\",\"contentList\":["
                + "{\"type\":10,\"data\":{\"text\":\"出发\"}},"
                + "{\"type\":20,\"data\":{\"url\":\"http://img/1.jpg\",\"width\":800,\"height\":600}},"
                + "{\"type\":40,\"data\":{\"rid\":7,\"title\":\"沙漠线\",\"distance\":12340}},"
                + "{\"type\":99,\"data\":{}}]}");
        long articleId = FeedEndpoints.of(server).put("article", article).getLongValue("articleId");

        ArticleDetailModel detail = new ArticleDetailLoader().fetchArticleDetail(articleId);
        assertEquals("秋日库布其", detail.getTitle());
        assertEquals(4, detail.getParsedContentList().size());
        assertEquals("出发", ((ArticleContentText) detail.getParsedContentList().get(0).getData()).getText());
        assertEquals(800, ((ArticleContentImage) detail.getParsedContentList().get(1).getData()).getWidth());
        assertEquals(7L, ((ArticleContentRoute) detail.getParsedContentList().get(2).getData()).getRid());
        assertTrue(detail.getParsedContentList().get(3).getData() instanceof ArticleContentNone);
    }
}
