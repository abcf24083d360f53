/*
 * Runs a share in two stages through a replaceable ShareExecutor held by one process-wide
 * instance. share shows a progress dialog and asks the executor to fill Params from server data.
 * On success it asks the executor again, this time with the listener, to launch the chosen
 * channel, and then dismisses the dialog. On failure it dismisses the dialog and forwards the
 * error to the listener. Params carries everything both stages read and write, and it can cross a
 * Parcel. Subscribe-message and mini-program calls skip the executor and go straight to a new
 * WechatShareChannel.
 */
package cn.callalin.android.share.refactor;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareExtraData;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareMessageListener;
import cn.callalin.android.share.callalin_share_sdk.data.WXLaunchProgramData;
import cn.callalin.android.share.callalin_share_sdk.data.WXSubscribeMessage;
import cn.callalin.android.share.callalin_share_sdk.model.WechatShareChannel;
import cn.callalin.android.share.callalin_share_sdk.resource.Resource;
import cn.callalin.android.share.refactor.listener.ShareCallback;
import cn.callalin.android.share.refactor.listener.ShareExecutor;
import cn.callalin.android.share.refactor.listener.ShareListener;
import cn.callalin.android.share.refactor.executor.DefaultShareExecutor;
import cn.callalin.android.share.refactor.exceptions.IllegalParamsException;
import cn.callalin.android.share.refactor.view.ShareProgressDialog;

/**
 * 分享管理类,负责各个分享的逻辑
 * 单例模式
 */
public class ShareManager {

    /**
     * Only attach sets this, and nothing shown here resets it to false.
     */
    private boolean initialized;
    /**
     * Starts as DefaultShareExecutor. Each stage reads this field when that stage runs, so an
     * executor swapped in between the two stages handles the second one.
     */
    private ShareExecutor executor = null;

    private ShareManager() {
        setExecutor(new DefaultShareExecutor());
    }

    public static ShareManager getInstance() {
        return Holder.instance;
    }

    /**
     * Holder idiom: the instance is built the first time getInstance touches Holder, and JVM class
     * initialisation makes that happen once.
     */
    private static class Holder {
        private static final ShareManager instance = new ShareManager();
    }

    /**
     * initialize with context
     */
    public void attach(Context context) {
        // The context itself is not kept; a null context leaves the flag as it was.
        if (context != null) {
            initialized = true;
        }
    }

    /**
     * share api
     * @param params  params
     */
    public void share(final Params params, final ShareListener listener) {
        // A null params does nothing: no dialog is shown and the listener is not called.
        if (params != null) {
            if (params.getChannel() == null) {
                // Thrown synchronously to the caller, before any dialog is created.
                throw new IllegalParamsException("shareChannel不能为Null," +
                        "由于是单独的分享逻辑,不存在对话框界面,因此请单独自己设置Params中的shareChannel");
            }

            // Shown before the fetch starts, so it covers the whole first stage.
            final ProgressDialog dialog = createProgressDialog();
            executor.execute(params, new ShareCallback() {
                @Override
                public void onSuccess(final Params params) {
                    // listener's static type is ShareListener, which also extends ShareCallback,
                    // so Java picks the ShareListener overload and this call launches the channel
                    // instead of fetching again.
                    executor.execute(params, listener);
                    // Dismissed only after the launch call returns.
                    dismissDialog(dialog);
                }

                @Override
                public void onError(Params params, Throwable e) {
                    dismissDialog(dialog);
                    if (listener != null) {
                        listener.onError(params, e);
                    }
                }
            });
        }
    }

    /**
     * 订阅消息
     */
    public void subscribeMessage(WXSubscribeMessage data, cn.callalin.android.share.callalin_share_sdk.contract.ShareListener listener) {
        new WechatShareChannel().shareSubscribeMessage(data, listener);
    }

    /**
     * 启动小程序
     */
    public void launchProgram(WXLaunchProgramData data, ShareMessageListener listener) {
        new WechatShareChannel().shareMiniProgram(data, listener);
    }

    // 创建进度条对话框
    private ProgressDialog createProgressDialog() {
        // The dialog is attached to whichever activity CallalinConfig reports as current when
        // share is called.
        ShareProgressDialog dialog = new ShareProgressDialog(CallalinConfig.getCurrentActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(StringUtils.getStringById(R.string.share_manager_loading_text));
        // Back can cancel, but a touch outside cannot. Cancelling only closes the dialog; the
        // pending executor callbacks still run.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    private void dismissDialog(ProgressDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns this for chaining.
     */
    public ShareManager setExecutor(ShareExecutor executor) {
        this.executor = executor;
        return this;
    }

    public ShareExecutor getExecutor() {
        return executor;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 分享参数
     */
    public static class Params implements Parcelable {

        // 默认Scene
        public static String defaultScene = "default";

        private String scene;

        /**
         * Uses the literal, so a changed defaultScene does not reach this constructor.
         */
        public Params() {
            scene = "default";
        }

        public Params(String scene) {
            this.scene = scene;
            // Example: new Params("") ends with scene equal to the current defaultScene.
            if (StringUtils.isEmpty(this.scene)) {
                this.scene = defaultScene;
            }
        }
        /**
         * 分享语句
         */
        private String shareWords;


        /**
         * 分享详情
         */
        private String description;


        /**
         * 分享链接
         */
        private String url;


        /**
         * 选择通过什么方式分享
         */
        private ShareChannel channel;


        /**
         * 分享类型,文字分享,图片分享,H5分享等
         */
        private ShareType type = ShareType.SHARE_WEBPAGE;

        // 额外的Json
        private String extraJson = "{}";

        // 图片或者缩略图
        private Resource resource;
        private String imageUrl;
        private String guideImageUrl;

        private ShareExtraData extraData;

        public void setShareWords(String shareWords) {
            this.shareWords = shareWords;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setChannel(ShareChannel channel) {
            this.channel = channel;
        }

        public void setType(ShareType type) {
            this.type = type;
        }

        public void setExtraJson(String json){
            // An empty json keeps the current value, which starts as "{}"; DefaultShareExecutor
            // sends this value to ShareApi.
            if (!StringUtils.isEmpty(json)){
                extraJson = json;
            }
        }
        public String getExtraJson() {
            return extraJson;
        }

        public String getScene() {
            return scene;
        }

        public String getShareWords() {
            return shareWords;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }

        public ShareChannel getChannel() {
            return channel;
        }

        public ShareType getType() {
            return type;
        }

        public Resource getResource() {
            return resource;
        }

        /**
         * Returns the same Params, so setters can be chained.
         */
        public Params setResource(Resource resource) {
            this.resource = resource;
            return this;
        }

        public ShareExtraData getExtraData(){
            return extraData;
        }

        public Params setExtraData(ShareExtraData extraData){
            this.extraData = extraData;
            return this;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getGuideImageUrl() {
            return guideImageUrl;
        }

        public Params setGuideImageUrl(String guideImageUrl) {
            this.guideImageUrl = guideImageUrl;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(scene);
            dest.writeString(shareWords);
            dest.writeString(description);
            dest.writeString(url);
            // Enums are written as ordinals, with -1 for null, so reordering ShareChannel or
            // ShareType constants changes what a stored ordinal decodes to.
            dest.writeInt(channel == null ? -1 : channel.ordinal());
            dest.writeInt(type != null ? type.ordinal() : -1);
            dest.writeString(extraJson);
            dest.writeParcelable(extraData, 0);
            dest.writeString(imageUrl);
            dest.writeString(guideImageUrl);
        }

        protected Params(Parcel in) {
            scene = in.readString();
            shareWords = in.readString();
            description = in.readString();
            url = in.readString();
            int channelIndex = in.readInt();
            // -1 maps back to null; any other value indexes values(), so 0 becomes the first
            // declared constant.
            channel = channelIndex == -1 ? null : ShareChannel.values()[channelIndex];
            int typeIndex = in.readInt();
            type = typeIndex != -1 ? ShareType.values()[typeIndex] : null;
            extraJson = in.readString();
            // Uses the class loader that loaded Params to find the ShareExtraData class.
            extraData=in.readParcelable(getClass().getClassLoader());
            imageUrl = in.readString();
            guideImageUrl = in.readString();
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
