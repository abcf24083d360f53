/*
 * Downloads the media of synced points into local files on a background task. synchronize
 * schedules one CallalinConfig task that walks the list in order. cacheMedia picks the URL by
 * point style: every image detail URL for picture points, audioUrl for audio points and mediaCover
 * for video points. A URL is fetched only when it is a network URL and its file from
 * RouteMediaHelper does not exist yet, so repeated syncs skip files already cached.
 */
package cn.callalin.android.voyager.lib.business.sync.point;

import android.webkit.URLUtil;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.task.core.FileDownloader;
import cn.callalin.android.voyager.lib.framework.task.core.StringPair;

import java.io.File;
import java.util.List;

public class PointSynchronizer {

    /**
     * 多媒体点，需要在同步到服务端之后，缓存多媒体到本地
     * <p>
     * 打点主动缓存到本地
     */
    public void synchronize(final List<VygPoint> list) {
        // An empty list schedules nothing; the task reads the same list object later on a worker
        // thread.
        if (!CollectionUtils.isEmpty(list)) {
            LogUtils.error("PSynchronizer", "synchronize() list size: " + list.size());
            CallalinConfig.executeTask(
                    () -> {
                        for (int i = 0; i < list.size(); i++) {
                            cacheMedia(list.get(i));
                        }
                    }
            );
        }
    }

    private void cacheMedia(VygPoint item) {
        // Null entries and styles other than picture, audio and video are skipped.
        if (item != null) {
            if (item.style == VygPoint.TYPE_PIC) {
                if (CollectionUtils.isNotEmpty(item.imageList)) {
                    for (int i = 0; i < item.imageList.size(); i++) {
                        String url = item.imageList.get(i).detail;
                        if (URLUtil.isNetworkUrl(url)) {
                            File imageFile = RouteMediaHelper.getMediaFile(url);
                            if (!imageFile.exists()) {
                                FileDownloader downloader = new FileDownloader(new StringPair(url, imageFile.getAbsolutePath()));
                                // A failed download is only printed, so one bad URL does not stop
                                // the remaining images or points.
                                try {
                                    downloader.download();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else if (item.style == VygPoint.TYPE_AUDIO) {//打点音频
                String url = item.audioUrl;
                if (URLUtil.isNetworkUrl(url)) {
                    File audioFile = RouteMediaHelper.getMediaFile(url);
                    if (!audioFile.exists()) {
                        FileDownloader downloader = new FileDownloader(new StringPair(url, audioFile.getAbsolutePath()));
                        try {
                            downloader.download();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (item.style == VygPoint.TYPE_VIDEO) {
                // 打点视频
                String url = item.mediaCover;
                // For video points, the only URL checked and fetched is mediaCover.
                if (URLUtil.isNetworkUrl(url)) {
                    File videoFile = RouteMediaHelper.getMediaFile(url);
                    if (!videoFile.exists()) {
                        FileDownloader downloader = new FileDownloader(new StringPair(url, videoFile.getAbsolutePath()));
                        try {
                            downloader.download();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
