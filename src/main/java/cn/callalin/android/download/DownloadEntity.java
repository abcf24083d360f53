/*
 * Database row for one download task, with its id inherited from IdEntity. createFromRequest
 * copies a client Request into a new entity. When no MIME type was given it infers one from the
 * URL extension. It also serialises the headers to JSON and stamps the start time. Status, byte
 * counts, finish time and etag are left at their defaults for the download side to fill through
 * the setters.
 */
package cn.callalin.android.download;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.callalin.android.core.db.IdEntity;
import cn.callalin.android.download.client.DownloadManager;

import com.alibaba.fastjson.JSON;

public class DownloadEntity extends IdEntity {

    private String url; // 下载地址
    private String title; // 下载项标题
    private int allowNetworkType; // 允许使用哪些网络下载
    private String downloadGroup; // 下载项所属分组
    private String mimeType; // MIME类型
    private int downloadStatus; // 下载状态
    private long contentLength; // 下载内容总大小（字节）
    private long downloadedLength; // 已下载内容大小（字节）
    private String storePath; // 文件保存路径
    private String headers; // 请求头信息，JSON数组
    private long startTime; // 开始时间
    private long finishTime; // 完成时间
    private String etag; // 文件Etag信息
    private boolean notification; // 是否需要通知栏提示

    public static DownloadEntity createFromRequest(DownloadManager.Request request) {
        DownloadEntity entity = new DownloadEntity();
        // Taken from the request's networkType, which stays 3 unless setNetworkType was called.
        entity.allowNetworkType = request.networkType;
        entity.title = request.title;
        entity.url = request.url;
        entity.downloadGroup = request.downloadGroup;
        entity.mimeType = request.mimeType;
        entity.notification = request.notification;
        // Example: a request for .../setup.apk with no MIME type yields the extension .apk, and
        // the lookup is done on apk without the dot; an extension the map doesn't know leaves
        // mimeType null.
        if (TextUtils.isEmpty(entity.mimeType)) {
            String extension = DownloadUtils.getExtension(entity.url);
            if (!TextUtils.isEmpty(extension)) {
                entity.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
            }
        }
        // May stay null here; DownloadManager's enqueueEntity then fills in a generated path
        // before insertion.
        entity.storePath = request.storePath;
        // A null or empty header list leaves headers null rather than storing an empty JSON array.
        if (request.headers != null && !request.headers.isEmpty()) {
            entity.headers = JSON.toJSONString(request.headers);
        }
        // Start time is the entity's creation time in epoch milliseconds, not the moment bytes
        // begin to arrive.
        entity.startTime = System.currentTimeMillis();
        return entity;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAllowNetworkType() {
        return allowNetworkType;
    }

    public void setAllowNetworkType(int allowNetworkType) {
        this.allowNetworkType = allowNetworkType;
    }

    public String getDownloadGroup() {
        return downloadGroup;
    }

    public void setDownloadGroup(String downloadGroup) {
        this.downloadGroup = downloadGroup;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }
}
