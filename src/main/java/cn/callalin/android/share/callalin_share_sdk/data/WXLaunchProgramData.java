/*
 * Extension data for a share that opens a WeChat mini program. It carries a user name, a page path
 * and an integer program type, and is sent through a Parcel as two strings followed by one int.
 * Unlike WXProgramData, its setters return void, so they cannot be chained.
 */
package cn.callalin.android.share.callalin_share_sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.callalin.android.share.callalin_share_sdk.contract.ShareExtraData;

/**
 * 微信跳转小程序参数
 */
public class WXLaunchProgramData implements ShareExtraData {
    private String userName;
    private String path;
    /**
     * Passed through unchanged as an integer; it stays 0 when setMiniProgramType is never called.
     */
    private int miniProgramType;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getMiniProgramType() {
        return miniProgramType;
    }

    public void setMiniProgramType(int miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is userName, path, then miniProgramType; the Parcel constructor relies on
     * exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeString(this.path);
        dest.writeInt(this.miniProgramType);
    }

    /**
     * No-arg constructor for building an instance in code and then filling it through the setters.
     */
    public WXLaunchProgramData() {

    }

    /**
     * Reads the two strings and then the int in the order writeToParcel wrote them; swapping any
     * of them would put the path into userName or misread the int.
     */
    protected WXLaunchProgramData(Parcel in) {
        this.userName = in.readString();
        this.path = in.readString();
        this.miniProgramType = in.readInt();
    }

    public static final Parcelable.Creator<WXLaunchProgramData> CREATOR = new Parcelable.Creator<WXLaunchProgramData>() {
        @Override
        public WXLaunchProgramData createFromParcel(Parcel source) {
            return new WXLaunchProgramData(source);
        }

        @Override
        public WXLaunchProgramData[] newArray(int size) {
            return new WXLaunchProgramData[size];
        }
    };
}
