package cn.callalin.android.feedback.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.Server;

import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The stand-in server on a free loopback port, with the app's API hosts pointed at it, and a wait
 * for work that the app does on its worker threads and then posts to the main thread.
 */
public final class TestSupport {

    /**
     * CallalinConfig keeps the first test's application for the whole run (its init works once a
     * process); each test has its own, so the program's context is pointed at this test's.
     */
    public static void useThisTestsApplication() throws Exception {
        java.lang.reflect.Field field = CallalinConfig.class.getDeclaredField("application");
        field.setAccessible(true);
        field.set(null, RuntimeEnvironment.getApplication());
    }

    public static Server startServer() throws Exception {
        Server server = Server.start(0);
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, server.baseUrl());
        return server;
    }

    /** Sends a form (urlencoded) to the server, as its own clients other than the app do. */
    public static void post(Server server, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        if (connection.getResponseCode() != 200) {
            fail(path + " answered " + connection.getResponseCode());
        }
        connection.disconnect();
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
