package cn.callalin.android.voyager.lib.business.article;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.click;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.page;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.startServer;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.media.ShowPhotoActivity;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Article detail as ArticleDetailFragment.launch opens it: the page loads the article page, which
 * gets the article's HTML once it asks for it, and the comment footer shows; its places open the
 * article map with its routes; a tapped image opens in the viewer with its description and tags.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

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
    public void articlePageGetsItsContent() throws Exception {
        long articleId = FeedEndpoints.of(server).put("article", JSON.parseObject("{\"title\":\"秋日库布其\","
                + "\"htmlContent\":\"<p>出发</p>\",\"author\":{\"uid\":\"carol\",\"nickName\":\"Carol\"}}")).getLongValue("articleId");
        Bundle extras = new Bundle();
        extras.putLong("VYG__KEY_ARTICLE_ID_", articleId);
        Activity article = page(ArticleDetailFragment.class, extras);
        text(article, "全部回复(0)");

        ShadowWebView web = shadowOf((WebView) article.findViewById(R.id.webView));
        assertEquals("file:///android_asset/article/article.html", web.getLastLoadedUrl());
        Object bridge = web.getJavascriptInterface("voyagerApp");
        bridge.getClass().getMethod("sendMessage", String.class).invoke(bridge, "{\"type\":\"htmlFinishLoad\"}");
        until(() -> web.getLastLoadedUrl().contains("articleContent"));
        assertTrue(web.getLastLoadedUrl().contains("<p>出发</p>"));
    }
    @Test
    public void articleImageOpensInTheViewerWithItsDescriptionAndTag() throws Exception {
        long articleId = FeedEndpoints.of(server).put("article", JSON.parseObject("{\"title\":\"秋日库布其\","
                + "\"imageList\":[{\"url\":\"" + server.baseUrl() + "/files/sand.jpg\",\"description\":\"日出时的沙丘\","
                + "\"routeLink\":{\"routeId\":7,\"title\":\"沙漠线\"}}]}")).getLongValue("articleId");
        Bundle extras = new Bundle();
        extras.putLong("VYG__KEY_ARTICLE_ID_", articleId);
        Activity article = page(ArticleDetailFragment.class, extras);
        text(article, "全部回复(0)");

        // The page's image tap, as article.html sends it.
        Object bridge = shadowOf((WebView) article.findViewById(R.id.webView)).getJavascriptInterface("voyagerApp");
        bridge.getClass().getMethod("sendMessage", String.class).invoke(bridge,
                "{\"type\":\"imgBrowse\",\"content\":\"" + server.baseUrl() + "/files/sand.jpg\"}");
        Activity viewer = started(ShowPhotoActivity.class);
        text(viewer, "日出时的沙丘");
        text(viewer, "沙漠线");
    }

    @Test
    public void placeEntranceOpensTheArticleMap() throws Exception {
        long articleId = FeedEndpoints.of(server).put("article", JSON.parseObject("{\"title\":\"秋日库布其\","
                + "\"relatedSites\":[{\"siteId\":3,\"title\":\"响沙湾\",\"lat\":40.2,\"lng\":109.9}],"
                + "\"relatedRoutes\":[{\"rid\":7,\"title\":\"沙漠线\",\"distance\":12340}]}")).getLongValue("articleId");
        Bundle extras = new Bundle();
        extras.putLong("VYG__KEY_ARTICLE_ID_", articleId);
        click(page(ArticleDetailFragment.class, extras), "场地(1)");
        text(started(FragmentContainerActivity.class), "沙漠线");
    }
}
