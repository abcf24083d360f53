/*
 * Holds the content of one share: title, text, image, link and thumbnail URLs, a ShareType that
 * defaults to a web page, optional extension data, and three more strings. It crosses process or
 * component boundaries as a Parcelable. Every setter returns this, so a share can be built in one
 * chained expression. writeToParcel and the Parcel constructor walk the fields in the same fixed
 * order; the type travels as its integer code and is mapped back through ShareType.parseType.
 */
package cn.callalin.android.share.callalin_share_sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.callalin.android.share.callalin_share_sdk.contract.ShareExtraData;
import cn.callalin.android.share.refactor.ShareType;

/**
 * 分享的内容
 */
public class ShareData implements Parcelable {

    private String title; // 标题
    private String text; // 正文内容
    private String imageUrl; // 主图
    private String url;
    private String thumbUrl;//分享的缩略图
    /**
     * Must be non-null by the time the object is parcelled, because writeToParcel calls getType()
     * on it.
     */
    private ShareType type = ShareType.SHARE_WEBPAGE; // 分享类型
    private ShareExtraData extraData;// 个性化扩展数据

    /**
     * These three are written after the extension data and read back in that same position, so new
     * fields must be added at the same place on both sides.
     */
    private String userName;
    private String path;
    private String programId;


    /**
     * Leaves every field null except type, which keeps its web-page default.
     */
    public ShareData() {

    }

    public String getTitle() {
        return title;
    }

    public ShareData setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getText() {
        return text;
    }

    public ShareData setText(String text) {
        this.text = text;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ShareData setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ShareData setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public ShareData setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
        return this;
    }

    public ShareType getShareType() {
        return type;
    }

    public ShareData setType(ShareType type) {
        this.type = type;
        return this;
    }

    public ShareExtraData getExtra() {
        return extraData;
    }

    public ShareData setExtraData(ShareExtraData extraData) {
        this.extraData = extraData;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public ShareData setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getPath() {
        return path;
    }

    public ShareData setPath(String path) {
        this.path = path;
        return this;
    }

    public String getProgramId() {
        return programId;
    }

    public ShareData setProgramId(String programId) {
        this.programId = programId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.imageUrl);
        dest.writeString(this.url);
        dest.writeString(this.thumbUrl);
        // Only the integer code is stored; the constructor rebuilds the enum value with
        // ShareType.parseType.
        dest.writeInt(this.type.getType());
        // writeParcelable stores the concrete class name ahead of the object, so the reader can
        // find the matching CREATOR; a null extra is written as null and comes back as null.
        dest.writeParcelable(this.extraData, 0);

        dest.writeString(this.userName);
        dest.writeString(this.path);
        dest.writeString(this.programId);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change in order on either
     * side shifts and corrupts every field after it.
     */
    protected ShareData(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.imageUrl = in.readString();
        this.url = in.readString();
        this.thumbUrl = in.readString();
        this.type = ShareType.parseType(in.readInt());
        // The extension data's concrete class is resolved with ShareData's own class loader.
        this.extraData = in.readParcelable(getClass().getClassLoader());
        this.userName = in.readString();
        this.path = in.readString();
        this.programId = in.readString();
    }

    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel source) {
            return new ShareData(source);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };
}
