/*
 * Downloads the tiles of an offline map into the tile cache, skipping tiles whose cache file
 * already exists, and mirrors each state change onto the OfflineMap record saved through
 * OfflineMapDao. Progress is counted in the tiles' file sizes against the size stored on the map.
 * Running, error, complete and stop each set the status field before saving, and stop also keeps
 * the furthest progress reached.
 */
package cn.callalin.android.voyager.lib.framework.task.download;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.business.map.tile.TileKey;
import cn.callalin.android.voyager.lib.business.offline.model.OfflineMap;
import cn.callalin.android.voyager.lib.framework.db.dao.OfflineMapDao;
import cn.callalin.android.voyager.lib.framework.route.TileCacheFiles;
import cn.callalin.android.voyager.lib.framework.task.core.FileDownloader;
import cn.callalin.android.voyager.lib.framework.task.core.StringPair;
import cn.callalin.android.voyager.lib.framework.task.core.TaskCallback;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

import java.io.File;
import java.util.List;

public class OfflineMapDownloadTask extends DownloadTask {
    private static final String LOG_TAG = OfflineMapDownloadTask.class.getSimpleName();

    private OfflineMap offlineMap;
    private List<TileKey> tiles;

    public OfflineMapDownloadTask(long taskId, TaskCallback callback, OfflineMap offlineMap, List<TileKey> tiles) {
        super(taskId, callback);
        this.offlineMap = offlineMap;
        this.tiles = tiles;
        // totalSize comes from the map record and is not recomputed from the tile list.
        this.totalSize = offlineMap.size;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void execute() throws Exception {
        LogUtils.error(LOG_TAG, "run start");
        super.execute();
        checkPaused();
        notifyRunning();

        // Size is added before the cache check, so tiles already on disk count toward progress.
        // For example, tiles of 10, 20 and 30 bytes with the first one cached still reach 60 at
        // the end.
        downloadedSize = 0;
        for (TileKey tileKey : tiles) {
            checkPaused();
            downloadedSize += tileKey.getFileSize();
            LogUtils.error(LOG_TAG, "progress: " + downloadedSize + " totalSize: " + totalSize);
            File localFile = TileCacheFiles.getGoogleTileFile(tileKey.getX(), tileKey.getY(), tileKey.getZoom());
            LogUtils.error(LOG_TAG, "localFile: " + localFile);
            if (!localFile.exists()) {
                String tileUrl = tileKey.getFilePath();
                LogUtils.error(LOG_TAG, "tileUrl: " + tileUrl);
                StringPair request = newRequest(tileUrl, localFile);
                try {
                    new FileDownloader(request).download();
                } catch (Exception e) {
                    // A failed tile ends the whole task: pause is checked again first, then the
                    // error is reported and no later tile is tried.
                    checkPaused();
                    notifyError(e);
                    return;
                }
                checkPaused();
            }
            reportProgress();
        }
        notifyComplete();
    }

    private void reportProgress() {
        if (shouldReportProgress()) {
            notifyProgress(downloadedSize, totalSize);
        }
    }

    @Override
    protected void notifyRunning() {
        super.notifyRunning();
        // Each status change writes the whole record through saveOrUpdate, so the stored status
        // follows the task's lifecycle.
        offlineMap.downloadStatus = TaskStatus.Running;
        OfflineMapDao.getInstance().saveOrUpdate(offlineMap);
    }

    @Override
    protected void notifyProgress(long progress, long total) {
        super.notifyProgress(progress, total);
    }

    @Override
    public void stop(boolean override) {
        super.stop(override);
        if (!override) {
            offlineMap.downloadStatus = TaskStatus.Pausing;
        } else {
            offlineMap.downloadStatus = TaskStatus.Fail;
        }
        // Saved progress only moves forward. A rerun that resets downloadedSize to 0 and stops
        // early does not overwrite a larger saved value.
        if (downloadedSize > offlineMap.progress) {
            offlineMap.progress = downloadedSize;
        }
        OfflineMapDao.getInstance().saveOrUpdate(offlineMap);
    }

    @Override
    protected void notifyError(Exception error) {
        super.notifyError(error);
        offlineMap.downloadStatus = TaskStatus.Fail;
        OfflineMapDao.getInstance().saveOrUpdate(offlineMap);
    }

    @Override
    protected void notifyComplete() {
        super.notifyComplete();
        offlineMap.downloadStatus = TaskStatus.Complete;
        OfflineMapDao.getInstance().saveOrUpdate(offlineMap);
    }

}
