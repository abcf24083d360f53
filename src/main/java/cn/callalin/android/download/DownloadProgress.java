/*
 * Parcelable snapshot of one task's id and byte counts, copied from a DownloadEntity so progress
 * can be sent through Bundles and across processes.
 */
package cn.callalin.android.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadProgress implements Parcelable {

    public static final Parcelable.Creator<DownloadProgress> CREATOR = new Parcelable.Creator<DownloadProgress>() {
        @Override
        public DownloadProgress createFromParcel(Parcel in) {
            return new DownloadProgress(in);
        }

        @Override
        public DownloadProgress[] newArray(int size) {
            return new DownloadProgress[size];
        }
    };

    public long taskId; // 任务id
    public long contentLength; // 下载内容总大小（字节）
    public long downloadedLength; // 已下载内容大小（字节）

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three longs are written in the order taskId, contentLength, downloadedLength, and the
        // private Parcel constructor must read them back in exactly this order.
        dest.writeLong(taskId);
        dest.writeLong(contentLength);
        dest.writeLong(downloadedLength);
    }

    public DownloadProgress(DownloadEntity entity) {
        // Values are copied at construction, so later updates to the entity don't show up in this
        // snapshot.
        this.taskId = entity.getId();
        this.contentLength = entity.getContentLength();
        this.downloadedLength = entity.getDownloadedLength();
    }

    private DownloadProgress(Parcel in) {
        this.taskId = in.readLong();
        this.contentLength = in.readLong();
        this.downloadedLength = in.readLong();
    }

}
