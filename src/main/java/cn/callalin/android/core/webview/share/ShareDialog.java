package cn.callalin.android.core.webview.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.listener.DefaultShareListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of a web page: the share channels the page allows, then copy link and refresh.
 * url is the page's share key (the share scene). Results come back as -1 failed, 0 shared,
 * 1 otherwise.
 */
public class ShareDialog {

    public interface ShareActionListener {
        void onCopy();

        void onRefresh();
    }

    public interface ShareResultCallback {
        void onResult(String channel, int type);
    }

    public static class Builder {
        private final Activity activity;
        private List<String> buttons;
        private String url;
        private String shareType;
        private String channels;
        private boolean shareImage;
        private String jsonData;
        private ShareChannelInterceptor interceptor;
        private String description;
        private String subject;
        private ShareActionListener actionListener;
        private ShareResultCallback resultCallback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setButtons(List<String> buttons) {
            this.buttons = buttons;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setShareType(String shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setChannels(String channels) {
            this.channels = channels;
            return this;
        }

        public Builder setShareImage(boolean shareImage) {
            this.shareImage = shareImage;
            return this;
        }

        public Builder setJsonData(String jsonData) {
            this.jsonData = jsonData;
            return this;
        }

        public Builder setInterceptor(ShareChannelInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setActionListener(ShareActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public Builder setResultCallback(ShareResultCallback resultCallback) {
            this.resultCallback = resultCallback;
            return this;
        }

        public void show() {
            final List<String> items = new ArrayList<>();
            if (StringUtils.isNotEmpty(channels)) {
                for (String channel : channels.split(",")) {
                    if (StringUtils.isNotEmpty(channel.trim())) {
                        items.add(channel.trim());
                    }
                }
            }
            final int channelCount = items.size();
            if (buttons != null) {
                items.addAll(buttons);
            }
            items.add("copy");
            items.add("refresh");
            new AlertDialog.Builder(activity)
                    .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String item = items.get(which);
                            if (which < channelCount) {
                                share(item);
                            } else if ("copy".equals(item) && actionListener != null) {
                                actionListener.onCopy();
                            } else if ("refresh".equals(item) && actionListener != null) {
                                actionListener.onRefresh();
                            }
                        }
                    })
                    .show();
        }

        private void share(final String channel) {
            if (interceptor != null && interceptor.intercept(channel)) {
                return;
            }
            ShareManager.Params params = new ShareManager.Params(url);
            params.setChannel(ShareChannel.parseByChannel(channel.toLowerCase()));
            params.setShareWords(subject);
            params.setDescription(description);
            params.setExtraJson(jsonData);
            H5ShareHelper.share(jsonData, params);
            ShareManager.getInstance().share(params, new DefaultShareListener() {
                @Override
                public void onShareComplete(ShareChannel2 channel2) {
                    report(0);
                }

                @Override
                public void onShareError(ShareChannel2 channel2, int code, Throwable throwable) {
                    report(-1);
                }

                @Override
                public void onShareStart(ShareChannel2 channel2) {
                    report(1);
                }

                private void report(int type) {
                    if (resultCallback != null) {
                        resultCallback.onResult(channel, type);
                    }
                }
            });
        }
    }
}
