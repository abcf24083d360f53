/*
 * Does the work behind ShareManager's two stages. The ShareCallback overload fetches ShareData for
 * the scene, channel and extra json through ShareApi inside a task given to
 * CallalinConfig.executeTask. It fills only the blank fields of Params from that data and posts
 * success or error back through ToastUtils.post. The ShareListener overload checks state and
 * parameters, confirms the target client package and hands Params to a new per-channel
 * ShareChannel2. Its failures come back through the listener as not-installed or share errors.
 */
package cn.callalin.android.share.refactor.executor;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.share.callalin_share_sdk.model.QqShareChannel;
import cn.callalin.android.share.callalin_share_sdk.model.QzoneShareChannel;
import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;
import cn.callalin.android.share.callalin_share_sdk.model.SinaShareChannel;
import cn.callalin.android.share.callalin_share_sdk.model.WechatMomentsShareChannel;
import cn.callalin.android.share.callalin_share_sdk.model.WechatShareChannel;
import cn.callalin.android.share.callalin_share_sdk.resource.Resource;
import cn.callalin.android.share.callalin_share_sdk.resource.ResourceFactory;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareType;
import cn.callalin.android.share.refactor.listener.DefaultShareListener;
import cn.callalin.android.share.refactor.listener.ShareCallback;
import cn.callalin.android.share.refactor.listener.ShareExecutor;
import cn.callalin.android.share.refactor.listener.ShareListener;
import cn.callalin.android.share.refactor.check.ShareAppChecker;
import cn.callalin.android.share.refactor.exceptions.IllegalParamsException;
import cn.callalin.android.share.refactor.exceptions.UnInstallSpecifiedPackageException;
import cn.callalin.android.share.refactor.http.ShareApi;
import cn.callalin.android.share.refactor.http.response.data.ShareData;

public class DefaultShareExecutor implements ShareExecutor {

    @Override
    public void execute(final ShareManager.Params params, final ShareCallback callback) {
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null channel throws NullPointerException here, which the catch below turns
                    // into onError.
                    ShareData data = new ShareApi().getShareData(params.getScene(),
                            params.getChannel().getChannelString(), params.getExtraJson());
                    // Turns a missing response into an exception so it takes the same onError
                    // path.
                    if (data == null) {
                        throw new NullPointerException("ShareData is null");
                    }
                    // Changes the caller's Params in place; ShareManager passes this same object
                    // to the second stage.
                    fillShareData(params, data);
                    if (callback != null) {
                        // Both outcomes are posted through ToastUtils.post instead of being called
                        // from inside the task.
                        ToastUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(params);
                            }
                        });
                    }
                } catch (final Exception e) {
                    if (callback != null) {
                        ToastUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(params, e);
                            }
                        });
                    }
                }
            }
        });
    }

    private void fillShareData(ShareManager.Params params, ShareData data) {
        // Values the caller set take priority, and server values only fill gaps; for example,
        // shareWords "hi" stays, while a blank description takes data.getDescription().
        if (StringUtils.isEmpty(params.getShareWords())) {
            params.setShareWords(data.getShareWords());
        }
        if (StringUtils.isEmpty(params.getDescription())) {
            params.setDescription(data.getDescription());
        }
        if (StringUtils.isEmpty(params.getUrl())) {
            params.setUrl(data.getUrl());
        }
        // Resolved only when the caller set no resource; it can stay null if the server sent no
        // usable URL.
        if (params.getResource() == null) {
            Resource resource = resolveImage(params.getType(), params.getChannel(), data);
            params.setResource(resource);
        }
        if (StringUtils.isEmpty(params.getGuideImageUrl())) {
            params.setGuideImageUrl(data.getGuideImageUrl());
        }
    }

    private Resource resolveImage(ShareType type, ShareChannel channel, ShareData data) {
        // Example: SHARE_WEBPAGE on WEIXIN with both URLs uses the icon, while SHARE_IMAGE or SINA
        // uses imageUrl when it is present and otherwise falls back to the icon.
        if ((type == ShareType.SHARE_IMAGE || channel == ShareChannel.SINA) &&
                StringUtils.isNotEmpty(data.getImageUrl())) {
            return ResourceFactory.ofUrl(data.getImageUrl());
        }

        if (StringUtils.isNotEmpty(data.getIconUrl())) {
            return ResourceFactory.ofUrl(data.getIconUrl());
        }
        return null;
    }

    @Override
    public void execute(ShareManager.Params params, ShareListener callback) {
        ShareChannel2 shareChannel = null;
        try {
            // Runs before onStart, so if it throws, the listener gets no start event.
            ShareAppChecker.checkState();

            // 开始分享
            if (callback != null) {
                callback.onStart(params);
            }
            // Only a listener passed in by the caller sees onStart. From this point a null
            // listener becomes DefaultShareListener, whose callbacks show toasts.
            if (callback == null) {
                callback = new DefaultShareListener();
            }

            // 分享渠道检验
            ShareAppChecker.checkParams(params);

            // A null channel makes this switch throw NullPointerException, which lands in the
            // generic catch.
            switch (params.getChannel()) {
                case WEIXIN_MOMENT:
                    // If this check throws UnInstallSpecifiedPackageException, no channel object
                    // is created and the listener gets onNotInstalled.
                    ShareAppChecker.checkInstalled("com.tencent.mm");
                    shareChannel = new WechatMomentsShareChannel();
                    shareChannel.share(params, callback);
                    break;
                case WEIXIN:
                    ShareAppChecker.checkInstalled("com.tencent.mm");
                    shareChannel = new WechatShareChannel();
                    shareChannel.share(params, callback);
                    break;
                case SINA:
                    ShareAppChecker.checkInstalled("com.sina.weibo");
                    shareChannel = new SinaShareChannel();
                    shareChannel.share(params, callback);
                    break;
                case QQ:
                    // QQ and QQ_ZONE pass two package names to the same check.
                    ShareAppChecker.checkInstalled("com.tencent.mobileqq", "com.tencent.tim");
                    shareChannel = new QqShareChannel();
                    shareChannel.share(params, callback);
                    break;
                case QQ_ZONE:
                    ShareAppChecker.checkInstalled("com.tencent.mobileqq", "com.tencent.tim");
                    shareChannel = new QzoneShareChannel();
                    shareChannel.share(params, callback);
                    break;
                default:
                    throw new IllegalParamsException("未知的ShareChannel");
            }
        } catch (UnInstallSpecifiedPackageException unInstall) {
            unInstall.printStackTrace();
            callback.onNotInstalled(params, unInstall);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // shareChannel is still null when the failure came before a channel was created;
                // 888 is the code passed for every error caught here.
                callback.onShareError(shareChannel, 888, e);
            } else {
                ToastUtils.showToast("客户端没有安装！");
            }
        }
    }
}
