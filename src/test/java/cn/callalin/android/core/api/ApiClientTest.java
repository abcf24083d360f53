package cn.callalin.android.core.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.core.api.cache.CacheApiBase;
import cn.callalin.android.core.api.cache.CacheConfig;
import cn.callalin.android.core.api.cache.CacheDirs;
import cn.callalin.android.core.api.cache.CacheMode;
import cn.callalin.android.core.api.cache.impl.DefaultCacheKeyGenerator;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.upload.FileUploadApi;
import cn.callalin.android.core.api.upload.UploadImageResult;
import cn.callalin.android.core.api.verify.ErrorAction;
import cn.callalin.android.core.api.verify.SMSVerifyActivity;
import cn.callalin.android.core.api.verify.VerifyCallback;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.Envelope;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The API client over the stand-in server: upload and fetch back, the envelope's failure codes,
 * HTTP failures, the 403 logout, and reads served from the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** A client of the app's own kind, on an example host that the API host setting redirects. */
    static class ExampleApi extends CacheApiBase {
        ExampleApi(CacheConfig config) {
            super(config);
        }

        @Override
        protected String getApiHost() {
            return "http://api.nav.example";
        }

        @Override
        protected String getAppKey() {
            return "*#06#test";
        }

        /** The app's own start reads the config too: a query of its own keeps this cache entry apart. */
        static final String CONFIG = "/api/open/v4/config/get.htm?of=test";

        Map<?, ?> config(CacheConfig config) throws Exception {
            return readData(config, CONFIG, Map.class);
        }

        ApiResponse fetch(String path) throws Exception {
            return super.get(path);
        }
    }

    /** A plain client: its requests pass the response interceptors (AuthChecker first). */
    static class PlainApi extends BaseApiClient {
        @Override
        protected String getApiHost() {
            return "http://api.nav.example";
        }

        @Override
        protected String getAppKey() {
            return "*#06#test";
        }
    }

    @Test
    public void uploadedImageCanBeFetchedFromItsUrl() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
                0, 0, 0, 3, 0, 0, 0, 2, 8, 2, 0, 0, 0};
        File file = File.createTempFile("upload", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        UploadImageResult result = new FileUploadApi("avatar", "image/png", "*#06#test").uploadImage(file);
        assertEquals(3, result.getWidth());
        assertEquals(2, result.getHeight());
        try (InputStream in = ResourceLoader.getInstance().open(result.getUrl())) {
            byte[] read = new byte[png.length];
            assertEquals(png.length, in.read(read));
            assertArrayEquals(png, read);
        }
    }

    @Test
    public void failedEnvelopeThrowsWithItsCodeAndHttpErrorsAreHttpExceptions() throws Exception {
        NewProcessPlugin.server().route("/api/test/refused.htm", r -> Envelope.fail(20011, "验证码错误"));
        ExampleApi api = new ExampleApi(CacheConfig.createDefault());
        try {
            api.fetch("/api/test/refused.htm");
            fail();
        } catch (ApiException e) {
            assertEquals(20011, e.getErrorCode());
            assertEquals("验证码错误", e.getApiResponse().getMessage());
        }
        try {
            api.fetch("/api/test/no-such-endpoint.htm");
            fail();
        } catch (HttpException expected) {
            // 404 from the server
        }
    }

    @Test
    public void aParameterEndingInSignReachesTheServerWhole() throws Exception {
        NewProcessPlugin.server().route("/api/test/design.htm", r -> Envelope.ok(r.param("design")));
        assertEquals("blue", new PlainApi().get("/api/test/design.htm?design=blue").getData(""));
    }

    @Test
    public void answer403LogsTheUserOut() throws Exception {
        AccountTestSupport.login(NewProcessPlugin.server(), "13700000403");
        assertNotNull(AccountManager.getInstance().getUser());
        NewProcessPlugin.server().route("/api/test/forbidden.htm", r -> Envelope.fail(403, "请重新登录"));
        try {
            new PlainApi().get("/api/test/forbidden.htm");
            fail();
        } catch (ApiException e) {
            assertEquals(403, e.getErrorCode());
        }
        assertNull(AccountManager.getInstance().getUser());
    }

    @Test
    public void verificationAnswerOpensTheSmsScreenAndTheRequestIsRetried() throws Exception {
        final int[] calls = {0};
        NewProcessPlugin.server().route("/api/test/needs-sms.htm", r -> {
            if (calls[0]++ == 0) {
                Map<String, Object> data = new java.util.LinkedHashMap<>();
                data.put("action", ErrorAction.VERIFY_SMS.url + "?retry=true&message=verify");
                data.put("minVersion", "1.0");
                Map<String, Object> answer = Envelope.fail(444, "需要短信验证");
                answer.put("data", data);
                return answer;
            }
            return Envelope.ok("passed");
        });
        final String[] result = new String[1];
        Thread caller = new Thread(() -> {
            try {
                result[0] = new PlainApi().get("/api/test/needs-sms.htm").getData("");
            } catch (Exception e) {
                result[0] = e.toString();
            }
        });
        caller.start();
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(CallalinConfig.getContext()).getNextStartedActivity();
        }
        assertEquals(SMSVerifyActivity.class.getName(), started.getComponent().getClassName());
        // The SMS screen reports a passed verification through its URL handler.
        ((VerifyCallback) RouterFacade.getHandler(ErrorAction.VERIFY_SMS.url)).onResult(true, null);
        caller.join(5000);
        assertEquals("passed", result[0]);
        assertEquals(2, calls[0]);
    }

    private static boolean written(File file) {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).containsKey("response");
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void autoModeServesTheCacheUntilItsCheckTime() throws Exception {
        NewProcessPlugin.core().config.put("greeting", "hello");
        ExampleApi api = new ExampleApi(CacheConfig.createDefault());
        CacheConfig auto = new CacheConfig.Builder().setCacheMode(CacheMode.AUTO).build();
        assertEquals("hello", api.config(auto).get("greeting"));
        // The answer is written to the cache in the background. Its file is watched, not read
        // through the cache, whose read drops an entry that it finds half written.
        File entry = new File(CacheDirs.getCacheDirectory(CallalinConfig.getContext()),
                new DefaultCacheKeyGenerator().generateKey(ExampleApi.CONFIG));
        for (int i = 0; i < 500 && !written(entry); i++) {
            Thread.sleep(20);
        }

        NewProcessPlugin.core().config.put("greeting", "changed");
        // Within the check time the cached answer is used, without asking the server.
        assertEquals("hello", api.config(auto).get("greeting"));
        CacheConfig remote = new CacheConfig.Builder().setCacheMode(CacheMode.REMOTE_FIRST).build();
        assertEquals("changed", api.config(remote).get("greeting"));
    }
}
