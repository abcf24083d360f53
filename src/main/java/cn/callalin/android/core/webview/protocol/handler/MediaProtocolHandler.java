package cn.callalin.android.core.webview.protocol.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import cn.callalin.android.album.library.upload.AlbumUploader;
import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.api.upload.FileUploadApi;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.upload.CompressConfig;
import cn.callalin.android.core.upload.ImageUploader;
import cn.callalin.android.core.permission.PermissionRequester;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NumberUtils;
import cn.callalin.android.core.utils.PermissionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.webview.WebViewEventBus;
import cn.callalin.android.core.webview.core.JsBridge;
import cn.callalin.android.core.webview.core.CallalinWebView;
import cn.callalin.android.core.webview.protocol.media.MediaPicker;
import cn.callalin.android.core.webview.protocol.media.MediaProtocol;
import cn.callalin.android.core.webview.protocol.urls.UrlHelper;
import cn.callalin.android.share.callalin_share_sdk.contract.ShareListener;
import cn.callalin.android.share.callalin_share_sdk.data.WXSubscribeMessage;
import cn.callalin.android.share.callalin_share_sdk.model.ShareChannel2;
import cn.callalin.android.share.refactor.ShareManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MediaProtocolHandler extends BaseBridgeProtocol {

    public MediaProtocolHandler(CallalinWebView webView, JsBridge bridge) {
        super(webView, bridge);
    }

    private void saveImage(final Map<String, String> params) {
        final Activity activity = CallalinConfig.getCurrentActivity();
        if (activity == null) {
            return;
        }
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                PermissionRequester.request(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onGranted(String permission) {
                                CallalinConfig.executeTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        MediaPicker.saveImage(params.get("data"),
                                                new MediaPicker.SaveCallback() {
                                                    @Override
                                                    public void onResult(boolean status) {
                                                        sendBooleanResult(status,
                                                                params.get("callbackName"),
                                                                params.get("___key_web_view_tag"));
                                                    }
                                                });
                                    }
                                });
                            }

                            @Override
                            public void onDenied(String permission) {
                                ToastUtils.showToast("为了正常运行，请授予读写手机存储的权限");
                            }

                            @Override
                            public void onPermanentlyDenied(String permission) {
                                new AlertDialog.Builder(activity)
                                        .setMessage("为了正常运行，请授予读写手机存储的权限")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int witch) {
                                                PermissionUtils.openPermissionSettings(activity);
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                            }
                        });
            }
        });
    }

    /**
     * 选取图片并控制数量，压缩后回调给页面
     *
     * @param params 参数
     */
    private void pickPhotos(Map<String, String> params) {
        Context context = webView.getContext();
        if (context instanceof MediaProtocol.ImageSelectHost) {
            MediaProtocol.ImageSelectCallback callback = new MediaProtocol.ImageSelectCallback() {
                @Override
                public void onResult(final List<String> imagePaths) {
                    CallalinConfig.executeTask(new Runnable() {
                        @Override
                        public void run() {
                            int size = NumberUtils.toInt(params.get("size"), 10000);

                            MediaPicker.compressImages(imagePaths, size, new MediaPicker.ListCallback() {
                                @Override
                                public void onCompressed(List<JSONObject> list) {
                                    sendImageResults(params.get("___key_web_view_tag"),
                                            params.get("callbackName"),
                                            list, 2);
                                }
                            });
                        }
                    });
                }
            };

            int number = NumberUtils.toInt(params.get("number"), 1);
            ((MediaProtocol.ImageSelectHost) context).selectImages(callback, number);
        }
    }

    private void pickAlbum(final Map<String, String> params) {
        Context context = webView.getContext();
        if (context instanceof MediaProtocol.ImageSelectHost) {
            MediaProtocol.ImageSelectCallback callback = new MediaProtocol.ImageSelectCallback() {
                @Override
                public void onResult(final List<String> imagePaths) {
                    CallalinConfig.executeTask(new Runnable() {
                        @Override
                        public void run() {
                            int size = NumberUtils.toInt(params.get("size"), 10000);
                            int format = NumberUtils.toInt(params.get("format"), 0);

                            MediaPicker.compressAlbumImages(imagePaths, webView, size, format, new MediaPicker.ListCallback() {
                                @Override
                                public void onCompressed(List<JSONObject> list) {
                                    sendImageResults(params.get("___key_web_view_tag"),
                                            params.get("callbackName"),
                                            list,
                                            format);
                                }
                            });
                        }
                    });
                }
            };

            int number = NumberUtils.toInt(params.get("number"), 1);
            ((MediaProtocol.ImageSelectHost) context).selectImages(callback, number);
        }
    }

    private void selectVideo(final String callbackName) {
        Context context = webView.getContext();
        if (context instanceof MediaProtocol.VideoSelectHost) {
            MediaProtocol.VideoSelectCallback callback = new MediaProtocol.VideoSelectCallback() {
                @Override
                public void onResult(String path, boolean isCompressed) {
                    sendFlagResult(callbackName, path, isCompressed);
                }
            };
            ((MediaProtocol.VideoSelectHost) context).selectVideo(callback);
        }
    }

    /**
     * 图片上传相关
     */
    private String uploadImage(Map<String, String> params) {
        String data = params.get("data");
        JSONObject json = new JSONObject();
        if (StringUtils.isEmpty(data)) {
            fillResult(json, "", false, 0, "");
            return json.toString();
        }
        int size = NumberUtils.toInt(params.get("size"), 300);
        if (size > 2048) {
            size = 2048;
        }
        String bucket = params.get("bucket");
        String sign = params.get("sign");
        //旧版兼容，如果map数据不带上bucket,sign的话，用默认的
        if (StringUtils.isEmpty(bucket)) {
            bucket = "mcweb-image";
        }
        if (StringUtils.isEmpty(sign)) {
            sign = "YOUR_UPLOAD_SIGN";
        }
        boolean fromByte = false;
        File newFile = null;
        try {
            fromByte = MediaPicker.isEncodedData(data);
            // 这里需要区分一下传过来的对象是编码数据还是路径
            if (fromByte) {
                data = data.replace("\"", "");
                newFile = MediaPicker.decodeToFile(data);
            } else {
                // 这里需要区分一下传过来的是本地路径还是url
                if (data.startsWith("http")) {
                    Uri uri = Uri.parse(data);
                    data = uri.getPath();
                }
                newFile = new File(data);
            }
            if (newFile == null) {
                fillResult(json, "", false, 0, "");
                return json.toString();
            } else {
                ImageUploader imageUploader = new ImageUploader(bucket, sign);
                CompressConfig config = imageUploader.getConfig();
                config.setMaxHeight(size * 1024);
                imageUploader.setConfig(config);
                ImageUploadResult uploadResult = imageUploader.upload(newFile);
                if (uploadResult != null) {
                    JSONObject urlsObject = new JSONObject();
                    urlsObject.put("url", uploadResult.getUrl());
                    fillResult(json, urlsObject, true, 0, "");
                    return json.toString();
                }
            }
        } catch (Exception e) {
            LogUtils.debug("e", e);
        } finally {
            if (fromByte && newFile != null && newFile.exists()) {
                newFile.delete();
            }
        }
        fillResult(json, "", false, 0, "");
        return json.toString();
    }

    private void uploadFile(final String callbackName, final String url, final String bucket, final String contentType, final String sign, final File file) {
        CallalinConfig.executeTask(() -> {
            try {
                Uri uri = Uri.parse(url);
                String finalUrl = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
                String path = url.replace(finalUrl, "");

                FileUploadApi fileUploadApi = new FileUploadApi(finalUrl, path, bucket, contentType, sign);
                JSONObject apiResult = fileUploadApi.uploadFile(file, (completedCount, totalCount, completion) -> {
                    JSONObject object = new JSONObject();
                    object.put("completedCount", completedCount);
                    object.put("totalCount", totalCount);
                    webView.getProtocolHandler().addCallbackData(callbackName,
                            JsBridge.buildSuccessResponse(object, null));
                });

                webView.getProtocolHandler().addCallbackData(callbackName,
                        JsBridge.buildSuccessResponse(apiResult, null));
            } catch (Exception e) {
                webView.getProtocolHandler().addCallbackData(callbackName,
                        JsBridge.buildErrorResponse("error", 0));
            }
        });
    }

    private void sendBooleanResult(boolean status, String callback, String WebViewTag) {
        try {
            JSONObject json = new JSONObject();
            fillResult(json, status, true, 0, "");
            WebViewEventBus.getInstance().send(NumberUtils.toInt(WebViewTag), callback, json.toJSONString());
            webView.getProtocolHandler().addCallbackData(callback, json.toString());
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
    }

    private void sendImageResults(String webViewTag, String callbackName, List<JSONObject> list, int format) {
        try {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (JSONObject object : list) {
                if (format == 1) {
                    jsonArray.add(object);
                } else {
                    JSONObject src = new JSONObject();
                    src.put("url", object.get("data"));
                    jsonArray.add(src);
                }
            }

            fillResult(json, jsonArray, true, 0, "");
            WebViewEventBus.getInstance().send(NumberUtils.toInt(webViewTag), callbackName, json.toJSONString());
            webView.getProtocolHandler().addCallbackData(callbackName, json.toString());
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
    }

    private void sendFlagResult(String callbackName, String data, boolean status) {
        try {
            JSONObject json = new JSONObject();
            fillResult(json, data, !status, 0, "");
            webView.getProtocolHandler().addCallbackData(callbackName, json.toString());
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
    }

    private void sendStatus(String callback, boolean status) {
        try {
            JSONObject json = new JSONObject();
            fillResult(json, "", status, 0, "");
            webView.getProtocolHandler().addCallbackData(callback, json.toString());
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
    }

    @Override
    protected void registerHandlers() {
        bridge.registerFunction("/native/album", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> map) {
                pickAlbum(map);
                return null;
            }
        });
        bridge.registerFunction("/native/photo", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> map) {
                pickPhotos(map);
                return null;
            }
        });
        bridge.registerFunction("/native/saveImage", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> map) {
                saveImage(map);
                return null;
            }
        });
        bridge.registerFunction("/native/uploadImage", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> map) {
                return uploadImage(map);
            }
        });
        bridge.registerFunction("/native/selectVideo", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> map) {
                String callbackName = map.get("callbackName");
                selectVideo(callbackName);
                return null;
            }
        });
        bridge.registerFunction("/uploadAlbum", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> map) {
                String userToken = map.get("userToken");
                AlbumUploader.upload(userToken);
                return null;
            }
        });
        bridge.registerFunction("/openApp", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> map) {
                String errorMsg = map.get("errorMsg");
                String successMsg = map.get("successMsg");
                boolean success = ActivityUtils.openApp(map.get("package"));
                String result;
                if (success) {
                    if (StringUtils.isNotEmpty(successMsg)) {
                        ToastUtils.showToast(successMsg);
                    }
                    result = JsBridge.buildMessageResponse("");
                } else {
                    if (StringUtils.isNotEmpty(errorMsg)) {
                        ToastUtils.showToast(errorMsg);
                    }
                    result = JsBridge.buildErrorResponse("", 0);
                }
                return result;
            }
        });
        bridge.registerFunction("/checkApp", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> map) {
                boolean success = ActivityUtils.isAppInstalled(map.get("package"));
                String result;
                if (success) {
                    result = JsBridge.buildMessageResponse("");
                } else {
                    result = JsBridge.buildErrorResponse("", 0);
                }
                return result;
            }
        });
        bridge.registerFunction("/wxSubscribe", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> map) {
                String title = map.get("title");
                String content = map.get("content");
                String url = map.get("url");
                if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(content) && !StringUtils.isEmpty(url)) {
                    WXSubscribeMessage subscribeMessage = new WXSubscribeMessage(title, content, url);
                    ShareManager.getInstance().subscribeMessage(subscribeMessage, new ShareListener() {
                        @Override
                        public void onShareComplete(ShareChannel2 channel2) {
                            sendStatus(map.get("callbackName"), true);
                        }

                        @Override
                        public void onShareError(ShareChannel2 channel2, int code, Throwable throwable) {
                            sendStatus(map.get("callbackName"), false);
                        }

                        @Override
                        public void onShareStart(ShareChannel2 channel2) {
                            sendStatus(map.get("callbackName"), false);
                        }
                    });
                    return null;
                }
                return JsBridge.buildErrorResponse("", 0);
            }
        });
        bridge.registerFunction("/native/startRecord", map -> {
            final Activity activity = CallalinConfig.getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                return JsBridge.buildErrorResponse("page finished", 0);
            }
            ToastUtils.runOnUiThread(() -> PermissionUtils.requestPermissions(
                    activity,
                    result -> {
                        if (result.getGrantedAll()) {
                            webView.getRecordHelper().start((status -> {
                                sendStatus(map.get("callbackName"), status);
                            }), (average, peak) -> {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("average", average);
                                jsonObject.put("peak", peak);

                                webView.getProtocolHandler().addCallbackData(map.get("callbackName"),
                                        JsBridge.buildSuccessResponse(jsonObject, null));
                            });
                        } else {
                            sendStatus(map.get("callbackName"), false);
                        }
                    }, new String[]{Manifest.permission.RECORD_AUDIO}));
            return null;
        });
        bridge.registerFunction("/native/endRecord", map -> {
            webView.getRecordHelper().stop((success, path, maxAmplitude, recordTime) -> {
                JSONObject json = new JSONObject();
                json.put("maxDecibel", (double) maxAmplitude);
                json.put("duration", recordTime / 1000f);
                json.put("file", UrlHelper.toWebUrl(path));
                webView.getProtocolHandler().addCallbackData(map.get("callbackName"),
                        JsBridge.buildSuccessResponse(json, ""));
            });
            return null;
        });
        bridge.registerFunction("/native/uploadFile", (map) -> {
            String bucket = map.get("bucket");
            String contentType = map.get("contentType");
            String sign = map.get("sign");
            String url = map.get("server");
            String filePath = map.get("path");
            if (StringUtils.isEmpty(bucket)
                    || StringUtils.isEmpty(contentType)
                    || StringUtils.isEmpty(sign)
                    || StringUtils.isEmpty(filePath)) {
                return JsBridge.buildErrorResponse("参数错误", 0);
            }
            File file = new File(UrlHelper.toLocalPath(filePath));
            if (!file.exists()) {
                return JsBridge.buildErrorResponse("文件未找到", 0);
            }
            uploadFile(map.get("callbackName"), url, bucket, contentType, sign, file);
            return null;
        });
    }
}
