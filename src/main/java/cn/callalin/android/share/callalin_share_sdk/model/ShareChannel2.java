package cn.callalin.android.share.callalin_share_sdk.model;

import android.graphics.Bitmap;

import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.share.callalin_share_sdk.cache.CallbackCache;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareDataListener;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareListener;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareSession;
import cn.callalin.android.share.callalin_share_sdk.data.ShareData;
import cn.callalin.android.share.callalin_share_sdk.resource.Resource;
import cn.callalin.android.share.callalin_share_sdk.resource.ResourceType;
import cn.callalin.android.share.callalin_share_sdk.stats.ShareImageUtils;
import cn.callalin.android.share.callalin_share_sdk.stats.ShareStatReporter;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareType;

import java.util.Random;

/**
 * 分享渠道
 */
public abstract class ShareChannel2 {

    /**
     * Package-private, so only channels in this package can extend it.
     */
    ShareChannel2() {
        // package-private
    }

    /**
     * 获取授权
     */
    public abstract void authorize(ShareDataListener listener);

    /**
     * 注销
     */
    public abstract void logout();

    /**
     * 直接分享
     *
     * @param params   分享参数
     * @param listener 分享回调
     */
    public final void share(ShareManager.Params params, ShareListener listener) {
        // The click is reported before the install and type checks, so it counts attempts that
        // fail later too.
        ShareStatReporter.reportClick(params.getImageUrl(), params.getScene(), params.getChannel().getChannelString());
        doShare(params, listener);
    }

    protected abstract void doShare(ShareManager.Params params, ShareListener listener);

    /**
     * 是否支持分享类型
     *
     * @param shareType 分享类型
     * @return true表示支持分享类型
     */
    public abstract boolean supports(ShareType shareType);

    /**
     * 构造分享数据
     */
    protected ShareData buildShareData(ShareManager.Params params) throws Exception {
        ShareData data = new ShareData();
        data.setExtraData(params.getExtraData());

        // copied variables
        data.setThumbUrl(params.getUrl())
                .setText(params.getDescription())
                .setType(params.getType())
                .setTitle(params.getShareWords())
                .setUserName(params.getScene())
                .setPath(params.getImageUrl())
                .setProgramId(params.getChannel().getChannelString());

        // The resource can add to the data: FILE and BITMAP set imageUrl, and URL sets url.
        fillResource(data, params.getResource());
        return data;
    }

    /**
     * 注册分享结果回调
     *
     * @param listener 分享回调
     * @return listenerId
     */
    protected long registerCallback(final ShareListener listener) {
        ShareSession session = new ShareSession() {
            @Override
            public ShareListener getListener() {
                return listener;
            }

            @Override
            public ShareChannel2 getContent() {
                return ShareChannel2.this;
            }
        };

        // The id is current millis plus a random offset in [0, 2017082811). Ids are not guaranteed
        // unique, and register replaces any session already under the same id.
        Random random = new Random();
        long listenerId = System.currentTimeMillis() + random.nextInt(2017082811);
        CallbackCache.getInstance().register(listenerId, session);
        return listenerId;
    }

    protected void checkSupported(ShareType type) throws Exception {
        if (!supports(type)) {
            throw new UnsupportedOperationException("shareType not available : " + type.name());
        }
    }

    /**
     * The meta-data key is "<channel>_share_appKey", for example "qq_share_appKey". A leading
     * "mc_" is stripped, so "mc_123" becomes "123".
     */
    public final String getAppKey() {
        String appKey = String.valueOf(DeviceUtils.getAppMetaData().get(
                String.format("%s_share_appKey", getChannelName())));
        if (appKey.startsWith("mc_")) {
            return appKey.substring(3);
        }
        return appKey;
    }

    public abstract String getChannelName();

    private void fillResource(ShareData data, Resource resource) throws Exception {
        if (resource == null) {
            return;
        }

        ResourceType type = resource.getType();
        switch (type) {
            case FILE:
                data.setImageUrl(resource.getValue().toString());
                break;
            case BITMAP:
                Object value = resource.getValue();
                // A BITMAP resource must hold a Bitmap. It is saved to a file, and that file's
                // path becomes imageUrl.
                if (!(value instanceof Bitmap)) {
                    throw new IllegalArgumentException("Bitmap ShareResource must return Bitmap type");
                }
                String path = ShareImageUtils.saveBitmap((Bitmap) value, 100);
                data.setImageUrl(path);
                break;
            case URL:
                data.setUrl(resource.getValue().toString());
                break;
            // Other resource types leave the data unchanged.
            default:
        }
    }
}
