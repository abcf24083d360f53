package cn.callalin.android.download.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import cn.callalin.android.download.DownloadEntity;
import cn.callalin.android.download.client.Callback;
import cn.callalin.android.download.client.DownloadManager;

import java.util.List;

/**
 * Started with DownloadManager: resumes the tasks that a former process left unfinished (waiting,
 * waiting for a network, running, stopped by the system), and the tasks that wait for a network
 * whenever the connection changes.
 */
public class DownloadMonitorService extends Service {

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resumeTasks(4);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // 1 waiting, 2 waiting to retry, 4 waiting for a network, 8 running, 256 stopped by the system
        resumeTasks(1 | 2 | 4 | 8 | 256);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void resumeTasks(int statusMask) {
        DownloadManager.getInstance().query(new DownloadManager.Query().setStatusMask(statusMask),
                new Callback<List<DownloadEntity>>() {
                    @Override
                    public void onResult(List<DownloadEntity> entities) {
                        for (DownloadEntity entity : entities) {
                            DownloadManager.getInstance().resume(entity.getId());
                        }
                    }
                });
    }
}
