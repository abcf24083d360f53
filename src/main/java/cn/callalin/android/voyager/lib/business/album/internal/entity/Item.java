/*
 * Immutable record of one media file as read from MediaStore: id, name, MIME type, size, path,
 * extra info, date added and a content URI. The constructor classifies the MIME type with isImage
 * and isVideo to choose the images, video or generic files collection, then appends the id to it.
 * The object round-trips through a Parcel, where the stored URI is restored as written rather than
 * recomputed.
 */
package cn.callalin.android.voyager.lib.business.album.internal.entity;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.album.config.MimeType;

public class Item implements Parcelable {

    public final long id;
    public final String extraInfo;
    public final String displayName;
    public final String mimeType;
    public final long size;
    public final long dateAdded;
    public final String filePath;
    public final Uri contentUri;

    public Item(long id, String displayName, String mimeType, long size, String filePath, String extraInfo, long dateAdded) {
        this.id = id;
        this.displayName = displayName;
        this.mimeType = mimeType;
        // Needs mimeType assigned first, since isImage and isVideo read it here; an unmatched or
        // null type falls back to the external files collection. For example, id 42 with the MP4
        // type gets the video collection URI ending in 42.
        this.contentUri = ContentUris.withAppendedId(
                isImage() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI :
                        isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external")
                , id);
        this.size = size;
        this.filePath = filePath;
        this.extraInfo = extraInfo;
        this.dateAdded = dateAdded;
    }

    protected Item(Parcel in) {
        id = in.readLong();
        displayName = in.readString();
        mimeType = in.readString();
        // Taken from the parcel, not rebuilt from mimeType, so it matches whatever URI the sender
        // held.
        contentUri = in.readParcelable(Uri.class.getClassLoader());
        size = in.readLong();
        filePath = in.readString();
        extraInfo = in.readString();
        dateAdded = in.readLong();
    }

    private boolean isJpeg() {
        // Prefix match, so any type that begins with the JPEG string counts; empty or null returns
        // false before startsWith is reached.
        return StringUtils.isNotEmpty(mimeType) && mimeType.startsWith(MimeType.JPEG.toString());
    }

    public boolean isImage() {
        // Exact matches against the MimeType constants plus the JPEG prefix check; a null type
        // matches nothing and yields false.
        return MimeType.JPEG.toString().equals(mimeType) ||
                MimeType.PNG.toString().equals(mimeType) ||
                MimeType.GIF.toString().equals(mimeType) ||
                MimeType.BMP.toString().equals(mimeType) ||
                MimeType.WEBP.toString().equals(mimeType) ||
                isJpeg();
    }

    public boolean isVideo() {
        return MimeType.MPEG.toString().equals(mimeType) ||
                MimeType.MP4.toString().equals(mimeType) ||
                MimeType.QUICKTIME.toString().equals(mimeType) ||
                MimeType.THREEGPP.toString().equals(mimeType) ||
                MimeType.THREEGPP2.toString().equals(mimeType) ||
                MimeType.MKV.toString().equals(mimeType) ||
                MimeType.WEBM.toString().equals(mimeType) ||
                MimeType.TS.toString().equals(mimeType) ||
                MimeType.AVI.toString().equals(mimeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must stay in step with the Parcel constructor.
        dest.writeLong(id);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeParcelable(contentUri, 0);
        dest.writeLong(size);
        dest.writeString(filePath);
        dest.writeString(extraInfo);
        dest.writeLong(dateAdded);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
