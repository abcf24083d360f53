package cn.callalin.android.core.webview.protocol.handler;

import cn.callalin.android.core.CoreLogger;
import cn.callalin.android.core.utils.EncodeUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.webview.WebUrlUtils;
import cn.callalin.android.core.webview.core.JsBridge;
import cn.callalin.android.core.webview.core.CallalinWebView;
import cn.callalin.android.core.webview.core.ProtocolContext;
import cn.callalin.android.core.webview.protocol.share.ShareProtocol;
import cn.callalin.android.core.webview.share.H5ShareHelper;
import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;
import cn.callalin.android.share.callalin_share_sdk.resource.ResourceFactory;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareType;
import cn.callalin.android.share.refactor.listener.DefaultShareListener;
import cn.callalin.android.share.refactor.http.response.data.ShareData;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ShareProtocolHandler extends BaseBridgeProtocol {
    private static WeakReference<JsBridge> webViewRef;

    public ShareProtocolHandler(CallalinWebView webView, JsBridge bridge) {
        super(webView, bridge);
        ShareProtocolHandler.webViewRef = new WeakReference<>(this.bridge);
    }

    @Override
    protected void registerHandlers() {
        bridge.registerFunction("/share/open", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> map) {
                if (!ToastUtils.isMainThread()) {
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            openShare(map);
                        }
                    });
                } else {
                    openShare(map);
                }
                return null;
            }
        });
        bridge.registerFunction("/share/setting", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> map) {
                saveShareConfig(map);
                return null;
            }
        });
        bridge.registerFunction("/share/on", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> map) {
                return null;
            }
        });
    }

    private void openShare(final Map<String, String> params) {
        final String channelName = params.get("channel");
        if (StringUtils.isEmpty(channelName)) {
            LogUtils.warn("ShareJsBridge", "channel is null , are you ok?");
            return;
        }
        ProtocolContext protocolContext = webView.getProtocolContext();

        String type = params.get("type");
        if (StringUtils.isEmpty(type)) {
            type = protocolContext.getProtocolHandler().getDefaultType();
        }

        String words = protocolContext.getData();
        if (StringUtils.isEmpty(words)) {
            words = protocolContext.getProtocolHandler().getDefaultWords();
        }

        if (StringUtils.isNotEmpty(words)) {
            CoreLogger.saveData(protocolContext.getData());
        }

        String shareJson = protocolContext.getProtocolHandler().getDefaultShareJson();
        if (StringUtils.isEmpty(shareJson)) {
            shareJson = WebUrlUtils.getShareData(webView.getUrl());
        }

        ShareManager.Params p = new ShareManager.Params(words);
        p.setChannel(ShareChannel.parseByChannel(channelName.toLowerCase()));
        if ("image".equals(type)) {
            ShareData shareData = JSON.parseObject(shareJson, ShareData.class);
            if (shareData != null) {
                try {
                    p.setType(ShareType.SHARE_IMAGE);
                    p.setResource(ResourceFactory.ofUrl(shareData.getImageUrl()));
                    ShareManager.getInstance().getExecutor().execute(p, createShareListener(channelName));
                    notifyShareChannel(channelName);
                    return;
                } catch (Exception e) {
                    LogUtils.debug("e", e);
                    ToastUtils.showToast("分享失败");
                    return;
                }
            }
        }
        p.setExtraJson(shareJson);

        H5ShareHelper.share(shareJson, p);

        ShareManager.getInstance().share(p, createShareListener(channelName));
        notifyShareChannel(channelName);
    }

    private DefaultShareListener createShareListener(final String channelName) {
        return new DefaultShareListener() {
            @Override
            public void onShareComplete(ShareChannel2 channel2) {
                ToastUtils.showToast("分享成功");
                notifyShareResult(channelName, true, "分享成功");
            }

            @Override
            public void onShareStart(ShareChannel2 channel2) {
                ToastUtils.showToast("分享取消");
                notifyShareResult(channelName, false, "分享取消");
            }

            @Override
            public void onShareError(ShareChannel2 channel2, int code, Throwable throwable) {
                ToastUtils.showToast("分享失败");
                notifyShareResult(channelName, false, "分享失败");
            }
        };
    }

    private void saveShareConfig(Map<String, String> params) {
        String shareKey = params.get("shareKey");
        String content = params.get("shareData");
        String channels = params.get("channel");
        String hideChannels = params.get("type");
        String guideImage = params.get("guideImage");

        ShareProtocol protocol = new ShareProtocol(shareKey,
                EncodeUtils.encode(channels, "UTF-8"),
                EncodeUtils.encode(content, "UTF-8"),
                EncodeUtils.encode(hideChannels, "UTF-8"),
                guideImage);
        webView.getProtocolContext().setProtocolHandler(protocol);
    }

    /**
     * 通知页面所选的分享渠道
     *
     * @param channelName 分享渠道
     */
    public static void notifyShareChannel(String channelName) {
        if (webViewRef == null) {
            return;
        }
        JsBridge webView = webViewRef.get();
        if (webView == null) {
            return;
        }
        try {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> data = new HashMap<>();
            map.put("success", true);
            data.put("channel", channelName);
            map.put("data", data);
            webView.registerListener("shareChannel", JSON.toJSONString(map));
        } catch (Exception e) {
            LogUtils.error("ShareJsBridge", "oops...", e);
        }
    }

    public static void notifyShareResult(String channelName, boolean success, String errmsg) {
        if (webViewRef == null) {
            return;
        }
        JsBridge webView = webViewRef.get();
        if (webView == null) {
            return;
        }
        try {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> data = new HashMap<>();
            map.put("success", true);
            data.put("channel", channelName);
            data.put("success", success);
            data.put("message", errmsg);
            map.put("data", data);
            webView.registerListener("share", JSON.toJSONString(map));
        } catch (Exception e) {
            LogUtils.error("ShareJsBridge", "oops...", e);
        }
    }
}
