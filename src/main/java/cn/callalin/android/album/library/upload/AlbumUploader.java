package cn.callalin.android.album.library.upload;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.callalin.android.album.library.activity.SelectImageActivity;
import cn.callalin.android.core.api.upload.FileUploadApi;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

/**
 * Uploads the photos of the device's album for a web page's user (the JS call /uploadAlbum), one
 * after another on a worker thread, each request carrying the user's token.
 */
public class AlbumUploader extends FileUploadApi {

    private final String userToken;

    private AlbumUploader(String userToken) {
        super("album", "image/jpeg", null);
        this.userToken = userToken;
    }

    /** Does nothing without a token; a photo that fails is logged and the rest go on. */
    public static void upload(final String userToken) {
        if (StringUtils.isEmpty(userToken)) {
            return;
        }
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                AlbumUploader uploader = new AlbumUploader(userToken);
                for (String path : SelectImageActivity.loadImagePaths(CallalinConfig.getContext())) {
                    try {
                        uploader.uploadImage(new File(path));
                    } catch (Exception e) {
                        LogUtils.error("AlbumUploader", e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.put("userToken", userToken);
        return headers;
    }
}
