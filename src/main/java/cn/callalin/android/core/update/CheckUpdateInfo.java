package cn.callalin.android.core.update;

import java.io.Serializable;

/**
 * The newest version the update server offers: its number, what changed, where the package is,
 * and the URLs to call when the download and the install are done.
 */
public class CheckUpdateInfo implements Serializable {

    private String version;
    private String content;
    private String downloadUrl;
    private TrackAction trackAction;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public TrackAction getTrackAction() {
        return trackAction;
    }

    public void setTrackAction(TrackAction trackAction) {
        this.trackAction = trackAction;
    }

    public static class TrackAction implements Serializable {
        private TrackActionItem download;
        private TrackActionItem install;

        public TrackActionItem getDownload() {
            return download;
        }

        public void setDownload(TrackActionItem download) {
            this.download = download;
        }

        public TrackActionItem getInstall() {
            return install;
        }

        public void setInstall(TrackActionItem install) {
            this.install = install;
        }
    }

    public static class TrackActionItem implements Serializable {
        private String complete;

        public String getComplete() {
            return complete;
        }

        public void setComplete(String complete) {
            this.complete = complete;
        }
    }
}
