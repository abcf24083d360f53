package cn.callalin.android.download.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.callalin.android.core.db.SqlQuery;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.download.DownloadDatabase;
import cn.callalin.android.download.DownloadEntity;
import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;
import cn.callalin.android.download.client.DownloadManager;
import cn.callalin.android.download.notification.DownloadNotifier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the download tasks that DownloadManager stores: start commands (ACTION_ENQUEUE, _PAUSE,
 * _RESUME, _REMOVE, _RESTART with PARAM_TASK_ID) drive them; progress and status changes go to
 * DownloadManager's listeners and, as messages 3, 4 and 5, to every bound client that registered
 * its reply messenger (message 1; message 2 unregisters).
 * Statuses: 1 waiting, 4 waiting for an allowed network, 8 running, 16 paused, 32 done, 64 failed,
 * 128 internal error.
 */
public class DownloadService extends Service {

    private final List<Messenger> clients = new CopyOnWriteArrayList<>();
    private final Map<Long, Integer> stopRequests = new ConcurrentHashMap<>();
    private final Map<Long, Boolean> running = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService commands;
    private ExecutorService executor;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.replyTo != null) {
                clients.add(msg.replyTo);
            } else if (msg.what == 2) {
                clients.remove(msg.replyTo);
            }
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        commands = Executors.newSingleThreadExecutor();
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void onDestroy() {
        commands.shutdownNow();
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        final String action = intent.getAction();
        final long taskId = intent.getLongExtra("PARAM_TASK_ID", 0);
        commands.execute(new Runnable() {
            @Override
            public void run() {
                handle(action, taskId);
            }
        });
        return START_NOT_STICKY;
    }

    private void handle(String action, long taskId) {
        DownloadEntity entity = load(taskId);
        if (entity == null) {
            return;
        }
        switch (action) {
            case "ACTION_ENQUEUE":
            case "ACTION_RESUME":
                start(entity);
                break;
            case "ACTION_PAUSE":
                if (running.containsKey(taskId)) {
                    stopRequests.put(taskId, 16);
                } else if (entity.getDownloadStatus() != 32) {
                    changeStatus(entity, 16);
                }
                break;
            case "ACTION_REMOVE":
                if (running.containsKey(taskId)) {
                    stopRequests.put(taskId, -1);
                } else {
                    remove(entity);
                }
                break;
            case "ACTION_RESTART":
                if (!running.containsKey(taskId)) {
                    new File(entity.getStorePath()).delete();
                    entity.setDownloadedLength(0);
                    entity.setDownloadStatus(0);
                    start(entity);
                }
                break;
            default:
                break;
        }
    }

    private DownloadEntity load(long taskId) {
        return DownloadDatabase.getInstance().queryFirst(DownloadEntity.class,
                SqlQuery.create("select * from t_download where _id = ?", String.valueOf(taskId)));
    }

    private void start(final DownloadEntity entity) {
        if (running.containsKey(entity.getId()) || entity.getDownloadStatus() == 32) {
            return;
        }
        if (!isNetworkAllowed(entity.getAllowNetworkType())) {
            changeStatus(entity, 4);
            return;
        }
        stopRequests.remove(entity.getId());
        running.put(entity.getId(), true);
        changeStatus(entity, 1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(entity);
                } finally {
                    running.remove(entity.getId());
                }
            }
        });
    }

    private boolean isNetworkAllowed(int allowNetworkType) {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // 1 allows the mobile network, 2 Wi-Fi.
        int type = info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
        return (allowNetworkType & type) != 0;
    }

    private void download(DownloadEntity entity) {
        File file = new File(entity.getStorePath());
        long offset = file.exists() ? Math.min(file.length(), entity.getDownloadedLength()) : 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(entity.getUrl()).openConnection();
            if (entity.getHeaders() != null) {
                for (Object header : JSON.parseArray(entity.getHeaders())) {
                    connection.setRequestProperty(((JSONObject) header).getString("name"), ((JSONObject) header).getString("value"));
                }
            }
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                changeStatus(entity, 64);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            }
            long length = connection.getContentLength();
            entity.setContentLength(length < 0 ? -1 : offset + length);
            entity.setEtag(connection.getHeaderField("ETag"));
            entity.setDownloadedLength(offset);
            changeStatus(entity, 8);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, offset > 0)) {
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    Integer stop = stopRequests.remove(entity.getId());
                    if (stop != null) {
                        stopped(entity, stop);
                        return;
                    }
                    out.write(buffer, 0, n);
                    entity.setDownloadedLength(entity.getDownloadedLength() + n);
                    long now = System.currentTimeMillis();
                    if (now - lastReport > 500) {
                        lastReport = now;
                        DownloadDatabase.getInstance().update(entity);
                        reportProgress(entity);
                    }
                }
            }
            if (entity.getContentLength() < 0) {
                entity.setContentLength(entity.getDownloadedLength());
            }
            reportProgress(entity);
            entity.setFinishTime(System.currentTimeMillis());
            changeStatus(entity, 32);
        } catch (IOException e) {
            LogUtils.debug("DownloadService", e);
            changeStatus(entity, 64);
        } catch (Exception e) {
            LogUtils.debug("DownloadService", e);
            changeStatus(entity, 128);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void stopped(DownloadEntity entity, int request) {
        if (request == -1) {
            remove(entity);
        } else {
            changeStatus(entity, request);
        }
    }

    private void remove(final DownloadEntity entity) {
        DownloadDatabase.getInstance().delete(DownloadEntity.class, entity.getId());
        if (entity.getDownloadStatus() != 32) {
            new File(entity.getStorePath()).delete();
        }
        Bundle data = new Bundle();
        data.putLong("MSG_DATA_REMOVED", entity.getId());
        send(5, data);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadNotifier.getInstance().cancel(entity.getId());
            }
        });
    }

    private void changeStatus(DownloadEntity entity, int status) {
        entity.setDownloadStatus(status);
        DownloadDatabase.getInstance().update(entity);
        final DownloadStatusChange change = new DownloadStatusChange(entity.getId(), status);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadManager.getInstance().notifyStatusChange(change);
                if (change.status == 32) {
                    DownloadManager.getInstance().notifyTaskFinished(change.taskId);
                }
            }
        });
        Bundle data = new Bundle();
        data.putParcelable("MSG_DATA_STATUS_CHANGE", change);
        send(4, data);
    }

    private void reportProgress(DownloadEntity entity) {
        final ArrayList<DownloadProgress> list = new ArrayList<>();
        list.add(new DownloadProgress(entity));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadManager.getInstance().notifyProgress(list);
            }
        });
        Bundle data = new Bundle();
        data.putParcelableArrayList("MSG_DATA_PROGRESS", list);
        send(3, data);
    }

    private void send(int what, Bundle data) {
        for (Messenger client : clients) {
            Message msg = Message.obtain(null, what);
            msg.setData(data);
            try {
                client.send(msg);
            } catch (RemoteException e) {
                clients.remove(client);
            }
        }
    }
}
