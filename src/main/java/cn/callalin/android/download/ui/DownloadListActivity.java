/*
 * Lists download tasks in two sections, ongoing and finished, and keeps the ongoing rows current
 * while the screen is visible. onCreate sends two status-mask queries. Each query callback stores
 * its list and calls bindAdapter, which builds the adapter only once both lists have arrived.
 * Between onResume and onPause the progressListener is bound to the download service. Its
 * callbacks edit entities in the ongoing list in place and ask the adapter to redraw, which works
 * because the adapter holds these same list objects.
 */
package cn.callalin.android.download.ui;

import android.os.Bundle;
import android.widget.ListView;

import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.download.DownloadEntity;
import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;
import cn.callalin.android.download.client.Callback;
import cn.callalin.android.download.client.DownloadManager;
import cn.callalin.android.download.client.DownloadServiceConnection;
import cn.callalin.android.framework.core.R;

import java.util.List;

public class DownloadListActivity extends StatusBarActivity {

    private ListView listView;

    /**
     * Both stay null until their query callback runs, and bindAdapter treats null as not loaded
     * yet.
     */
    private List<DownloadEntity> ongoingEntities;
    private List<DownloadEntity> finishedEntities;
    /**
     * Stays null until both lists are loaded. The listener callbacks return early while it is
     * null, so service events that arrive before then are dropped.
     */
    private DownloadListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dm__download_list_activity);
        listView = (ListView) findViewById(R.id.list);
        // ongoing statuses: 1 | 2 | 4 | 8 | 16 | 256
        DownloadManager.getInstance().query(
                new DownloadManager.Query().setStatusMask(287),
                new Callback<List<DownloadEntity>>() {
                    @Override public void onResult(List<DownloadEntity> entities) {
                        ongoingEntities = entities;
                        bindAdapter();
                    }
                });
        // finished statuses: 32 | 64 | 128
        DownloadManager.getInstance().query(
                new DownloadManager.Query().setStatusMask(224),
                new Callback<List<DownloadEntity>>() {
                    @Override public void onResult(List<DownloadEntity> entities) {
                        finishedEntities = entities;
                        bindAdapter();
                    }
                });
    }

    /**
     * Called from both query callbacks in whichever order they complete. Only the call that finds
     * both lists present creates the adapter.
     */
    private void bindAdapter() {
        if (ongoingEntities != null && finishedEntities != null) {
            adapter = new DownloadListAdapter(this, ongoingEntities, finishedEntities);
            listView.setAdapter(adapter);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Binding here and unbinding in onPause with the same listener object means service events
        // are only applied while the activity is in the foreground.
        DownloadManager.getInstance().bindService(progressListener);
    }

    @Override protected void onPause() {
        super.onPause();
        DownloadManager.getInstance().unbindService(progressListener);
    }

    /**
     * Each callback searches only ongoingEntities, so finished entities are never updated here. A
     * matched entity keeps its row in the ongoing section and only its fields change.
     */
    private DownloadServiceConnection progressListener = new DownloadServiceConnection() {

        @Override
        public void onProgress(List<DownloadProgress> list) {
            super.onProgress(list);
            if (adapter == null) {
                return;
            }
            for (DownloadProgress progress : list) {
                for (DownloadEntity entity : ongoingEntities) {
                    if (entity.getId() == progress.taskId) {
                        entity.setDownloadedLength(progress.downloadedLength);
                        break;
                    }
                }
            }
            // One redraw after the whole batch, rather than one per progress entry.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onStatusChanged(DownloadStatusChange statusChange) {
            super.onStatusChanged(statusChange);
            if (adapter == null) {
                return;
            }
            for (DownloadEntity entity : ongoingEntities) {
                if (entity.getId() == statusChange.taskId) {
                    entity.setDownloadStatus(statusChange.status);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override public void onTaskFinished(long taskId) {
            super.onTaskFinished(taskId);
            if (adapter == null) {
                return;
            }
            for (DownloadEntity entity : ongoingEntities) {
                if (entity.getId() == taskId) {
                    // completed
                    entity.setDownloadStatus(32);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public String getStatName() {
        return "下载列表";
    }
}
