package cn.callalin.android.voyager.lib.business.ucenter.profile.api;

import cn.callalin.android.core.api.ImageUploadClient;

/**
 * Uploads a clipped avatar image to the image service (the avatar bucket); the answer carries the
 * image's URL.
 */
public class AvatarUploadApi extends ImageUploadClient {

    public AvatarUploadApi() {
        super("vyg-avatar", "YOUR_UPLOAD_KEY");
    }
}
