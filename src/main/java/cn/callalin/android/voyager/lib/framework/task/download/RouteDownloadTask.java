/*
 * Downloads what a route needs offline: optionally its cover and point media, then the map tiles
 * around its track. execute calls collectDownloads to build a list of url-to-file requests,
 * fetches them one by one and reports progress as a count of files. Each lifecycle hook also
 * writes the route's downloadStatus through RouteDao, so the stored route shows waiting, running,
 * paused, failed or complete. A supplied tile list is used as it is, and an empty one is computed
 * from the route's points.
 */
package cn.callalin.android.voyager.lib.framework.task.download;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.business.map.tile.TileKey;
import cn.callalin.android.voyager.lib.business.map.tile.TileLevel;
import cn.callalin.android.voyager.lib.business.map.tile.TileLevels;
import cn.callalin.android.voyager.lib.business.map.tile.TileUtils;
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper;
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygImage;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.TileCacheFiles;
import cn.callalin.android.voyager.lib.framework.task.core.FileDownloader;
import cn.callalin.android.voyager.lib.framework.task.core.PauseException;
import cn.callalin.android.voyager.lib.framework.task.core.StringPair;
import cn.callalin.android.voyager.lib.framework.task.core.TaskCallback;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;
import cn.callalin.android.voyager.lib.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RouteDownloadTask extends DownloadTask {
    private static final String LOG_TAG = RouteDownloadTask.class.getSimpleName();

    private VygRoute route;
    /**
     * Rebuilt by each collectDownloads call; holds the requests that execute walks in order.
     */
    private List<StringPair> downloadTasks = new ArrayList<>();
    /**
     * Replaced with the computed tiles when it is empty, so a later run reuses them.
     */
    private List<TileKey> tileList;

    public RouteDownloadTask(long taskId, TaskCallback callback, VygRoute route, List<TileKey> tileList) {
        super(taskId, callback);
        this.route = route;
        this.tileList = tileList;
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
        // Any failure while collecting, including an empty tile list, is reported as an error and
        // nothing is downloaded.
        try {
            collectDownloads();
        } catch (Exception e) {
            notifyError(e);
            return;
        }

        checkPaused();
        for (StringPair request : downloadTasks) {
            checkPaused();
            // Progress counts files and is incremented before each download. For example, 2 media
            // files plus 98 tiles give totalSize 100, and downloadedSize is 1 while the first file
            // is fetched.
            downloadedSize += 1;
            try {
                LogUtils.error(LOG_TAG, "run download file url: " + request.url);
                new FileDownloader(request).download();
            } catch (Exception e) {
                // A failed file ends the task: pause is checked again first, then the error is
                // reported and no later file is tried.
                checkPaused();

                LogUtils.error(LOG_TAG, e.getMessage());
                notifyError(e);
                return;
            }
            checkPaused();
            reportProgress();
        }
        notifyComplete();
    }

    private void collectDownloads() throws Exception {
        checkPaused();
        // Clearing the list and resetting the count here makes a repeated execute start from an
        // empty list and zero progress.
        downloadTasks.clear();
        downloadedSize = 0;
        // Media is fetched only when the route asks for it, and only for network URLs whose local
        // file is missing.
        if (route.downloadMedia) {
            // 下载封面
            if (UriUtils.isNetworkUrl(route.cover)) {
                File localFile = RouteMediaHelper.getMediaFile(route.cover);
                if (!localFile.exists()) {
                    downloadTasks.add(newRequest(route.cover, localFile));
                }
            }

            // 下载路点
            if (CollectionUtils.isNotEmpty(route.points)) {
                for (VygPoint point : route.points) {
                    checkPaused();
                    // Picture points add each image's detail URL, audio points their audio URL and
                    // video points only their cover image. Other styles add nothing.
                    if (point.style == VygPoint.TYPE_PIC) {
                        if (CollectionUtils.isNotEmpty(point.imageList)) {
                            for (VygImage image : point.imageList) {
                                checkPaused();
                                if (UriUtils.isNetworkUrl(image.detail)) {
                                    File localFile = RouteMediaHelper.getMediaFile(image.detail);
                                    if (!localFile.exists()) {
                                        downloadTasks.add(newRequest(image.detail, localFile));
                                    }
                                }
                            }
                        }
                    } else if (point.style == VygPoint.TYPE_AUDIO) {
                        if (UriUtils.isNetworkUrl(point.audioUrl)) {
                            File localFile = RouteMediaHelper.getMediaFile(point.audioUrl);
                            if (!localFile.exists()) {
                                downloadTasks.add(newRequest(point.audioUrl, localFile));
                            }
                        }
                    } else if (point.style == VygPoint.TYPE_VIDEO) {
                        if (UriUtils.isNetworkUrl(point.mediaCover)) {
                            File localFile = RouteMediaHelper.getMediaFile(point.mediaCover);
                            if (!localFile.exists()) {
                                downloadTasks.add(newRequest(point.mediaCover, localFile));
                            }
                        }
                    }
                }
            }
        }

        // 计算地图
        if (CollectionUtils.isEmpty(tileList)) {
            List<VygLatLng> routePoints = RouteUtils.routePoints(route);
            if (CollectionUtils.isNotEmpty(routePoints)) {
                checkPaused();
                // Tiles are built for zoom levels 1 through route.downloadTileLevel over the
                // route's points. Null levels and levels without tiles are skipped.
                TileLevels tileLevels = TileUtils.buildTileLevelsInRange(routePoints, 1, route.downloadTileLevel);
                if (tileLevels != null && CollectionUtils.isNotEmpty(tileLevels.levels)) {
                    List<TileKey> newTileList = new ArrayList<>();
                    for (TileLevel tileLevel : tileLevels.levels) {
                        checkPaused();
                        if (tileLevel != null && CollectionUtils.isNotEmpty(tileLevel.tiles)) {
                            newTileList.addAll(tileLevel.tiles);
                        }
                    }
                    tileList = newTileList;
                }
            }
        }

        // Reached when neither a supplied nor a computed tile list exists, for example a route
        // with no points, so collection fails and execute reports the error.
        if (!CollectionUtils.isNotEmpty(tileList)) {
            throw new Exception("GPS点读取异常");
        }

        LogUtils.error(LOG_TAG, "init() tileUrlList size: " + tileList.size());
        for (TileKey tile : tileList) {
            checkPaused();
            // Unlike media, tiles are queued even when their cache file exists, so every tile is
            // fetched again.
            File localFile = TileCacheFiles.getGoogleTileFile(tile.getX(), tile.getY(), tile.getZoom());
            String tileUrl = tile.getFilePath();
            LogUtils.error(LOG_TAG, "init() tileUrl: " + tileUrl);
            downloadTasks.add(newRequest(tileUrl, localFile));
        }
        // totalSize is a file count here, not bytes, matching the per-file increments in execute.
        totalSize = downloadTasks.size();
    }

    private void reportProgress() {
        if (shouldReportProgress()) {
            // Logging happens only when a report passes the throttle, not for every file.
            LogUtils.error(LOG_TAG, "progress: " + downloadedSize + " totalSize: " + totalSize);
            notifyProgress(downloadedSize, totalSize);
        }
    }

    @Override
    protected void notifyWaiting() {
        super.notifyWaiting();
        // Waiting is the one state this class records that OfflineMapDownloadTask does not.
        route.downloadStatus = TaskStatus.Waiting;
        RouteDao.getInstance().updateDownloadStatus(route);
    }

    @Override
    protected void notifyRunning() {
        super.notifyRunning();
        route.downloadStatus = TaskStatus.Running;
        RouteDao.getInstance().updateDownloadStatus(route);
    }

    @Override
    protected void notifyProgress(long progress, long total) {
        super.notifyProgress(progress, total);
    }

    @Override
    public void stop(boolean override) {
        super.stop(override);

        // An override stop marks the route failed. A plain stop marks it paused, as notifyError
        // does for a PauseException.
        if (!override) {
            route.downloadStatus = TaskStatus.Pausing;
        } else {
            route.downloadStatus = TaskStatus.Fail;
        }
        RouteDao.getInstance().updateDownloadStatus(route);
    }

    @Override
    protected void notifyError(Exception error) {
        super.notifyError(error);
        // A PauseException passed in records the route as paused instead of failed.
        if (error instanceof PauseException) {
            route.downloadStatus = TaskStatus.Pausing;
        } else {
            route.downloadStatus = TaskStatus.Fail;
        }
        RouteDao.getInstance().updateDownloadStatus(route);
    }

    @Override
    protected void notifyComplete() {
        super.notifyComplete();
        route.downloadStatus = TaskStatus.Complete;
        RouteDao.getInstance().updateDownloadStatus(route);
    }

}
