/*
 * Parcelable extension data that holds one string and exposes it read-only. Its only constructor
 * reads from a Parcel and it has no setter, so the value is filled only when an instance is
 * rebuilt through CREATOR.
 */
package cn.callalin.android.share.callalin_share_sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.callalin.android.share.callalin_share_sdk.contract.ShareExtraData;

/**
 * 媒体分享的扩展数据
 */
public class MediaExtraData implements ShareExtraData {

    private String data;

    public String getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single string is the only thing the Parcel constructor reads back, so the write and
        // the read must stay in step.
        dest.writeString(this.data);
    }

    /**
     * Reads the string written by writeToParcel; an empty or short parcel yields a null data
     * value.
     */
    protected MediaExtraData(Parcel in) {
        this.data = in.readString();
    }

    public static Parcelable.Creator<MediaExtraData> CREATOR = new Parcelable.Creator<MediaExtraData>() {
        @Override
        public MediaExtraData createFromParcel(Parcel source) {
            return new MediaExtraData(source);
        }

        @Override
        public MediaExtraData[] newArray(int size) {
            return new MediaExtraData[size];
        }
    };
}
