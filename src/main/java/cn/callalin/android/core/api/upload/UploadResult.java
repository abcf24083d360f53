package cn.callalin.android.core.api.upload;

/** Where an uploaded file can be fetched from. */
public class UploadResult {

    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
