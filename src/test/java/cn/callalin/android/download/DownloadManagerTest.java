package cn.callalin.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import cn.callalin.android.core.db.SqlQuery;
import cn.callalin.android.download.client.DownloadListener2;
import cn.callalin.android.download.client.DownloadManager;
import cn.callalin.android.download.service.DownloadService;
import cn.callalin.android.download.ui.DownloadListActivity;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * The download queue as the app update uses it: DownloadManager stores the task and starts
 * DownloadService, which downloads it and tells the listeners; the downloads screen lists the
 * tasks and sends their commands.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private Server server;
    private Application app;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.useThisTestsApplication();
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // The manager, made once a process, sends its commands through this test's application.
        java.lang.reflect.Field context = DownloadManager.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(DownloadManager.getInstance(), app);
        DownloadDatabase.getInstance().delete(DownloadEntity.class, "1", null);
        service = Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    /** Runs the commands that were sent to DownloadService, as the system would. */
    private void runStartedCommands() {
        int id = 1;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                service.withIntent(intent).startCommand(0, id++);
            }
        }
    }

    @Test
    public void anEnqueuedFileIsDownloadedAndTheListenersHearTheEnd() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        for (int i = 0; i < 3000; i++) {
            png.write(i);
        }
        java.net.HttpURLConnection upload = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/api/open/upload.htm").openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "application/octet-stream");
        upload.getOutputStream().write(png.toByteArray());
        assertEquals(200, upload.getResponseCode());
        String url = com.alibaba.fastjson.JSON.parseObject(new java.util.Scanner(upload.getInputStream(), "UTF-8")
                .useDelimiter("\\A").next()).getJSONObject("data").getString("url");

        final List<Long> finished = new CopyOnWriteArrayList<>();
        DownloadManager.getInstance().addListener(new DownloadListener2() {
            @Override
            public void onTaskFinished(long taskId) {
                finished.add(taskId);
            }

            @Override
            public void onStatusChanged(DownloadStatusChange statusChange) {
            }

            @Override
            public void onProgress(List<DownloadProgress> progress) {
            }
        });
        File file = new File(app.getCacheDir(), "update.png");
        final long[] taskId = {0};
        DownloadManager.getInstance().enqueue(new DownloadManager.Request(url)
                .setDownloadGroup("callalin:updateapp").setStorePath(file), result -> taskId[0] = result);
        TestSupport.await(() -> taskId[0] > 0);
        runStartedCommands();
        TestSupport.await(() -> finished.contains(taskId[0]));

        assertArrayEquals(png.toByteArray(), Files.readAllBytes(file.toPath()));
        final List<DownloadEntity> done = new ArrayList<>();
        DownloadManager.getInstance().query(new DownloadManager.Query().setStatusMask(32).setDownloadGroup("callalin:updateapp"), done::addAll);
        TestSupport.await(() -> !done.isEmpty());
        assertEquals(png.size(), done.get(0).getContentLength());
    }

    @Test
    public void aMissingFileFailsTheTask() throws Exception {
        final List<DownloadStatusChange> changes = new CopyOnWriteArrayList<>();
        DownloadManager.getInstance().addListener(new DownloadListener2() {
            @Override
            public void onTaskFinished(long taskId) {
            }

            @Override
            public void onStatusChanged(DownloadStatusChange statusChange) {
                changes.add(statusChange);
            }

            @Override
            public void onProgress(List<DownloadProgress> progress) {
            }
        });
        final long[] taskId = {0};
        DownloadManager.getInstance().enqueue(new DownloadManager.Request(server.baseUrl() + "/no/such/file.apk")
                .setStorePath(new File(app.getCacheDir(), "x.apk")), result -> taskId[0] = result);
        TestSupport.await(() -> taskId[0] > 0);
        runStartedCommands();
        TestSupport.await(() -> !changes.isEmpty() && changes.get(changes.size() - 1).status == 64);
    }

    @Test
    public void theDownloadsScreenListsBothSectionsAndPausesARunningTask() throws Exception {
        DownloadEntity running = new DownloadEntity();
        running.setTitle("地图包");
        running.setUrl(server.baseUrl() + "/a.zip");
        running.setDownloadStatus(8);
        running.setContentLength(2048);
        running.setDownloadedLength(512);
        DownloadDatabase.getInstance().insert(running);
        DownloadEntity done = new DownloadEntity();
        done.setTitle("安装包");
        done.setDownloadStatus(32);
        DownloadDatabase.getInstance().insert(done);

        // Binding reaches the running service, as on a device.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.get().onBind(new Intent(app, DownloadService.class)));
        DownloadListActivity activity = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(cn.callalin.android.framework.core.R.id.list);
        TestSupport.await(() -> list.getAdapter() != null && list.getChildCount() == 4);
        Button pause = (Button) list.getChildAt(1).findViewById(cn.callalin.android.framework.core.R.id.action);
        assertEquals("暂停", pause.getText().toString());
        assertEquals("打开", ((Button) list.getChildAt(3).findViewById(cn.callalin.android.framework.core.R.id.action)).getText().toString());

        shadowOf(app).clearStartedServices();
        pause.performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals("ACTION_PAUSE", intent.getAction());
        assertEquals(running.getId(), intent.getLongExtra("PARAM_TASK_ID", 0));
        service.withIntent(intent).startCommand(0, 1);
        TestSupport.await(() -> DownloadDatabase.getInstance().queryFirst(DownloadEntity.class,
                SqlQuery.create("select * from t_download where _id = ?", String.valueOf(running.getId()))).getDownloadStatus() == 16);
    }

    @Test
    public void pausingThenRemovingANotifiedTaskEndsItsDownloadingNotification() throws Exception {
        // A server that sends the file a byte at a time, so the task is still running when paused.
        ServerSocket slow = new ServerSocket(0);
        new Thread(() -> {
            try (Socket socket = slow.accept()) {
                socket.getInputStream().read(new byte[4096]);
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 20000\r\n\r\n".getBytes());
                for (int i = 0; i < 20000; i++, Thread.sleep(20)) {
                    out.write(0);
                    out.flush();
                }
            } catch (Exception e) {
                // The app closed the connection.
            }
        }).start();
        DownloadManager.Request request = new DownloadManager.Request("http://127.0.0.1:" + slow.getLocalPort() + "/map.zip")
                .setStorePath(new File(app.getCacheDir(), "map.zip"));
        request.notification = true;
        final long[] taskId = {0};
        DownloadManager.getInstance().enqueue(request, result -> taskId[0] = result);
        TestSupport.await(() -> taskId[0] > 0);
        runStartedCommands();
        int id = (int) taskId[0];
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        TestSupport.await(() -> notifications.getNotification(id) != null && String.valueOf(
                notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("正在下载"));

        DownloadManager.getInstance().pause(taskId[0]);
        runStartedCommands();
        TestSupport.await(() -> (notifications.getNotification(id).flags & Notification.FLAG_ONGOING_EVENT) == 0);
        DownloadManager.getInstance().remove(taskId[0]);
        runStartedCommands();
        TestSupport.await(() -> notifications.getNotification(id) == null);
        slow.close();
    }
}
