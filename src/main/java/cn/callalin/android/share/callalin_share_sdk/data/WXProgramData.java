/*
 * Extension data for a WeChat mini-program share: a user name, a page path and an extra string,
 * sent through a Parcel as three strings in a fixed order.
 */
package cn.callalin.android.share.callalin_share_sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.callalin.android.share.callalin_share_sdk.contract.ShareExtraData;

/**
 * 微信小程序
 */
public class WXProgramData implements ShareExtraData {

    private String userName;
    private String path;
    private String extra;

    public WXProgramData() {
    }

    /**
     * Reads userName, path and extra in the same order writeToParcel writes them; a parcel that
     * holds fewer strings leaves the later fields null.
     */
    protected WXProgramData(Parcel in) {
        this.userName = in.readString();
        this.path = in.readString();
        this.extra = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order written here must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeString(this.path);
        dest.writeString(this.extra);
    }

    public static final Parcelable.Creator<WXProgramData> CREATOR = new Parcelable.Creator<WXProgramData>() {
        @Override
        public WXProgramData createFromParcel(Parcel source) {
            return new WXProgramData(source);
        }

        @Override
        public WXProgramData[] newArray(int size) {
            return new WXProgramData[size];
        }
    };

    public String getUserName() {
        return userName;
    }

    public String getPath() {
        return path;
    }

    /**
     * setPath and setExtra return this, so they can be chained directly after new WXProgramData().
     */
    public WXProgramData setPath(String path) {
        this.path = path;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public WXProgramData setExtra(String extra) {
        this.extra = extra;
        return this;
    }
}
