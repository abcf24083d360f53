/*
 * Describes one media album: a bucket id, a cover path, a display name, an item count and an
 * optional time span. Two sentinel bucket ids mark the virtual all-media album and the date-range
 * album; isAll and isDateRange compare against them, and AlbumCursorLoader picks its query shape
 * from that result. Instances come from a cursor row or a Parcel. fromCursor leaves dateStart and
 * dateEnd at 0, so a date-range album needs them assigned through the public fields.
 */
package cn.callalin.android.voyager.lib.business.album.internal.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体的相册信息
 */
public class Album implements Parcelable {

    /**
     * Sentinel ids are the strings "-1" and "-2" and are compared with equals, so a null bucketId
     * matches neither.
     */
    public static final String ALL_ID = String.valueOf(-1);
    public static final String DATE_RANGE_ID = String.valueOf(-2);

    private final String bucketId;
    private final String displayName;
    private String path;
    private long count;

    /**
     * Milliseconds; AlbumCursorLoader divides both by 1000 before comparing them with the
     * seconds-based date_added column, so 5999 becomes 5.
     */
    public long dateStart;
    public long dateEnd;

    public Album(String bucketId, String path, String displayName, long count) {
        this.bucketId = bucketId;
        this.path = path;
        this.displayName = displayName;
        this.count = count;
    }

    public static Album fromCursor(Cursor cursor) {
        return new Album(cursor.getString(cursor.getColumnIndex("bucket_id")),
                cursor.getString(cursor.getColumnIndex("_data")),
                cursor.getString(cursor.getColumnIndex("bucket_display_name")),
                cursor.getLong(cursor.getColumnIndex("count")));
    }

    public Album(Parcel source) {
        // Reads fields in exactly the order writeToParcel writes them; a change on one side must
        // be mirrored on the other.
        bucketId = source.readString();
        path = source.readString();
        displayName = source.readString();
        count = source.readLong();
        dateStart = source.readLong();
        dateEnd = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketId);
        dest.writeString(path);
        dest.writeString(displayName);
        dest.writeLong(count);
        dest.writeLong(dateStart);
        dest.writeLong(dateEnd);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public String getBucketId() {
        return bucketId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void incrementCount() {
        this.count++;
    }

    public String getDisplayName() {
        // The all-media album shows a fixed label instead of whatever name it was built with.
        return isAll() ? "相册" : displayName;
    }

    public boolean isAll() {
        return ALL_ID.equals(bucketId);
    }

    public boolean isDateRange() {
        return DATE_RANGE_ID.equals(bucketId);
    }
}
