package cn.callalin.android.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A task's new status, passed to listeners and, in Bundles, to bound clients.
 */
public class DownloadStatusChange implements Parcelable {

    public static final Parcelable.Creator<DownloadStatusChange> CREATOR = new Parcelable.Creator<DownloadStatusChange>() {
        @Override
        public DownloadStatusChange createFromParcel(Parcel in) {
            return new DownloadStatusChange(in.readLong(), in.readInt());
        }

        @Override
        public DownloadStatusChange[] newArray(int size) {
            return new DownloadStatusChange[size];
        }
    };

    public long taskId;
    public int status;

    public DownloadStatusChange(long taskId, int status) {
        this.taskId = taskId;
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskId);
        dest.writeInt(status);
    }
}
