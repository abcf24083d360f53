package cn.callalin.android.share.refactor;

import android.app.Application;
import android.content.Intent;

import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.Server;
import cn.callalin.android.share.ShareTestSupport;
import cn.callalin.android.share.callalin_share_sdk.activity.WXAssistActivity;
import cn.callalin.android.share.callalin_share_sdk.data.ShareData;
import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;
import cn.callalin.android.share.refactor.exceptions.IllegalParamsException;
import cn.callalin.android.share.refactor.listener.DefaultShareListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import cn.callalin.android.core.config.CallalinConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Share to a channel: ShareManager fetches the place's share data from the server, fills the
 * params and hands them to the channel's bridge screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    private Server server;
    private Application app;
    private final List<String> events = new ArrayList<>();

    private final DefaultShareListener listener = new DefaultShareListener() {
        @Override
        public void onError(ShareManager.Params params, Throwable throwable) {
            events.add("error");
        }

        @Override
        public void onNotInstalled(ShareManager.Params params, Throwable th) {
            events.add("notInstalled");
        }

        @Override
        public void onShareError(ShareChannel2 channel, int code, Throwable throwable) {
            events.add("shareError " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, server.baseUrl());
        app = CallalinConfig.getContext();
        Robolectric.buildActivity(ShareTestSupport.Host.class).setup();
    }

    @After
    public void tearDown() {
        System.clearProperty(ResourceLoader.API_BASE_PROPERTY);
        server.stop();
    }

    private void setShareConfig(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/api/open/new-share/set-share.htm").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }

    private void awaitEvent() throws Exception {
        ShareTestSupport.await(() -> !events.isEmpty());
    }

    @Test
    public void shareToWeChatFillsParamsFromServerAndOpensTheWeChatBridge() throws Exception {
        ShareTestSupport.install(app, "com.tencent.mm");
        setShareConfig("placeKey=route-detail&shareWords=" + URLEncoder.encode("{title} on Voyager", "UTF-8")
                + "&url=" + URLEncoder.encode("http://share.example/route/{id}", "UTF-8"));
        ShareManager.Params params = new ShareManager.Params("route-detail");
        params.setChannel(ShareChannel.WEIXIN);
        params.setDescription("my own words");
        params.setExtraJson("{\"title\":\"Lake loop\",\"id\":\"42\"}");

        ShareManager.getInstance().share(params, listener);

        Intent intent = ShareTestSupport.awaitStartedActivity(app);
        assertNotNull(intent);
        assertEquals(WXAssistActivity.class.getName(), intent.getComponent().getClassName());
        ShareData data = intent.getParcelableExtra("BaseAssistActivity.shareData");
        assertEquals("Lake loop on Voyager", data.getTitle());
        assertEquals("http://share.example/route/42", data.getThumbUrl());
        assertEquals("my own words", data.getText());
        assertEquals(1, intent.getIntExtra("BaseAssistActivity.share_type", 0));
        assertTrue(events.isEmpty());
    }

    @Test
    public void missingClientAndMissingServerDataReachTheListener() throws Exception {
        ShareManager.Params params = new ShareManager.Params("route-detail");
        params.setChannel(ShareChannel.QQ);
        params.setExtraJson("{\"title\":\"Lake loop\"}");
        ShareManager.getInstance().share(params, listener);
        awaitEvent();
        assertEquals("notInstalled", events.get(0));

        events.clear();
        ShareManager.Params unknown = new ShareManager.Params("nothing-set");
        unknown.setChannel(ShareChannel.WEIXIN);
        ShareManager.getInstance().share(unknown, listener);
        awaitEvent();
        assertEquals("error", events.get(0));
    }

    @Test(expected = IllegalParamsException.class)
    public void shareWithoutChannelThrows() {
        ShareManager.getInstance().share(new ShareManager.Params("route-detail"), listener);
    }
}
