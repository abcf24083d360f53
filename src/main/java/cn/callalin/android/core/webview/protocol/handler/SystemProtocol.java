/*
 * Exposes device-level operations to page JavaScript by registering handlers on the shared
 * JsBridge under /system/ paths, each receiving the call's arguments as a string map. Some
 * handlers return a string at once (version, info, setcache, getcache). The rest return null and
 * either only act, or deliver a result later by pushing JSON into the web view's protocol handler
 * under the caller's callbackName, as the confirm dialog and the clipboard read do. Dialog
 * handlers move onto the main thread before they touch the host Activity. Cache entries are stored
 * through SharedPrefsUtils under the single fixed name "__js_cache_path", and the static
 * putCache/getCache pair reaches the same entries from outside the bridge.
 */
package cn.callalin.android.core.webview.protocol.handler;

import android.app.Activity;
import android.content.Intent;

import cn.callalin.android.core.CoreLogger;
import cn.callalin.android.core.api.params.CommonParamsProvider;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.EncodingUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NumberUtils;
import cn.callalin.android.core.utils.SharedPrefsUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.webview.WebViewEventBus;
import cn.callalin.android.core.webview.core.JsBridge;
import cn.callalin.android.core.webview.core.CallalinWebView;
import cn.callalin.android.core.webview.helper.DialogHelper;
import cn.callalin.android.core.webview.helper.NativeCallHelper;
import cn.callalin.android.core.webview.protocol.ProtocolConstants;
import cn.callalin.android.core.webview.protocol.urls.UrlHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SystemProtocol extends BaseBridgeProtocol {

	public SystemProtocol(CallalinWebView webView, JsBridge bridge) {
		super(webView, bridge);
	}

	/**
	 * Each registration maps a path string to a JsFunction; a null return means the page gets no
	 * synchronous result from that call.
	 */
	@Override
	protected void registerHandlers() {
		bridge.registerFunction("/system/call", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				handleCall(args);
				return null;
			}
		});
		bridge.registerFunction("/system/log", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				handleLog(args);
				return null;
			}
		});
		bridge.registerFunction("/system/open", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				handleOpen(args);
				return null;
			}
		});
		bridge.registerFunction("/system/toast", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				handleToast(args);
				return null;
			}
		});
		bridge.registerFunction("/system/alert", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> args) {
                // Android dialogs must be built on the UI thread, so an off-main call is deferred
                // through ToastUtils.post and the handler returns null at once, without waiting
                // for the dialog.
                if (!ToastUtils.isMainThread()) {
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            showAlert(args);
                        }
                    });
                } else {
                    showAlert(args);
                }
                return null;
            }
        });
        bridge.registerFunction("/system/confirm", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> args) {
                if (!ToastUtils.isMainThread()) {
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            showConfirm(args);
                        }
                    });
                } else {
                    showConfirm(args);
                }
                return null;
            }
        });
		bridge.registerFunction("/system/version", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				// Returned as the raw version string, not wrapped in a JSON response like the
				// cache handlers.
				return ProtocolConstants.VERSION;
			}
		});
		bridge.registerFunction("/system/copy", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				handleCopy(args);
				return null;
			}
		});
		bridge.registerFunction("/system/info", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				return getSystemInfo();
			}
		});
		bridge.registerFunction("/system/stat", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				handleStat(args);
				return null;
			}
		});

		/**
		 * 保存数据
		 *
		 * 参数：
		 * key: required
		 * value: optional
		 **/
		bridge.registerFunction("/system/setcache", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				String key = args.get("key");
				String value = args.get("value");

				// A missing or empty key is rejected with code 0. A missing value is stored as "",
				// and getCache also defaults to "", so a page cannot tell a key set to empty from
				// one never set.
				if (StringUtils.isEmpty(key)) {
					return JsBridge.buildErrorResponse("key不能为空",0);
				} else {
					if (StringUtils.isEmpty(value)) {
						putCache(key, "");
					} else {
						putCache(key, value);
					}
				}
				return JsBridge.buildMessageResponse("储存成功");
			}
		});

		/**
		 * 获取存储的数据
		 *
		 * 参数：
		 * key: required
		 **/
		bridge.registerFunction("/system/getcache", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				// The key is not checked here; it is echoed back beside its stored value, and an
				// unknown key gives value "".
				String key = args.get("key");

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("key", key);
				jsonObject.put("value", getCache(key));

				return JsBridge.buildSuccessResponse(jsonObject, "");
			}
		});
	}

	private void handleCall(Map<String, String> args) {
	    NativeCallHelper.invoke(args, this.webView.getProtocolContext());
	}

	private void handleLog(Map<String, String> args) {
		LogUtils.info(args.get("tag"), args.get("message"));
	}

	private void handleOpen(Map<String, String> args) {
		// The "pack" argument is URL-decoded as UTF-8 first. If no launchable activity exists for
		// it, the launch intent is null, nothing starts and the page gets no error.
		String packageName = EncodingUtils.decode(args.get("pack"), "UTF-8");
		if (StringUtils.isNotEmpty(packageName)) {
			Intent launchIntent = CallalinConfig.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
			if (launchIntent != null) {
				this.webView.getContext().startActivity(launchIntent);
			}
		}
	}

	private void handleToast(Map<String, String> args) {
		String message = args.get("message");
		ToastUtils.showToast(message);
	}

	private void showAlert(final Map<String, String> args) {
		String content = args.get("message");
		String title = args.get("title");
		// Only the title gets a default. The dialog is shown only while the host Activity exists
		// and is not finishing; otherwise the request is silently dropped.
		if (StringUtils.isEmpty(title)) {
			title = "提示";
		}
		Activity hostActivity = ActivityUtils.getActivity(webView);
		if (hostActivity != null && !hostActivity.isFinishing()) {
			DialogHelper.create(hostActivity, content, title, null).show();
		}
	}

	private void showConfirm(final Map<String, String> args) {
		String content = args.get("message");
		String title = args.get("title");
		String action = args.get("action");
		String cancel = args.get("cancel");
		// Empty or missing button labels fall back to the default texts. Unlike showAlert, an
		// empty title is passed through unchanged.
		if (StringUtils.isEmptyOrNull(action)) {
			action = "确定";
		}
		if (StringUtils.isEmptyOrNull(cancel)) {
			cancel = "取消";
		}
		Activity hostActivity = ActivityUtils.getActivity(webView);
		if (hostActivity != null && !hostActivity.isFinishing()) {
			// The two buttons differ only in buildResult's first argument: true for confirm, false
			// for cancel. Each result goes out twice: as callback data under callbackName, and
			// over WebViewEventBus keyed by the number parsed from "___key_web_view_tag".
			DialogHelper.create(hostActivity, content, title, action, cancel, false, new DialogHelper.ButtonCallback() {

				@Override
				public void onConfirm() {
					// Any exception while delivering the result is logged at debug level and
					// swallowed, so a failed callback does not propagate out of the button click.
					try {
						JSONObject jsonObject = buildResult(true, true, 0, "");
						webView.getProtocolHandler().addCallbackData(args.get("callbackName"), jsonObject.toString());

						WebViewEventBus.getInstance().send(NumberUtils.toInt(args.get("___key_web_view_tag")),
								args.get("callbackName"), jsonObject.toString());
					} catch (Exception e) {
						LogUtils.debug("默认替换", e);
					}
				}

				@Override
				public void onCancel() {
					try {
						JSONObject jsonObject = buildResult(false, true, 0, "");
						webView.getProtocolHandler().addCallbackData(args.get("callbackName"), jsonObject.toString());

						WebViewEventBus.getInstance().send(NumberUtils.toInt(args.get("___key_web_view_tag")),
								args.get("callbackName"), jsonObject.toString());
					} catch (Exception e) {
						LogUtils.debug("默认替换", e);
					}
				}
			}).show();
		}
	}

	private void handleCopy(final Map<String, String> args) {
		// The same path serves copy and paste. Non-empty "text" is written to the clipboard with
		// no callback. Empty or missing text reads the clipboard instead and returns its content
		// as callback data.
		ToastUtils.post(new Runnable() {
			@Override
			public void run() {
				String text = args.get("text");
				if (StringUtils.isNotEmpty(text)) {
					setClipboardText(text);
					return;
				}
				text = getClipboardText();

				JSONObject jsonObject = new JSONObject();
				fillResult(jsonObject, text, true, 0, "");

				webView.getProtocolHandler().addCallbackData(args.get("callbackName"), jsonObject.toString());
			}
		});
	}

	private String getClipboardText() {
		return UrlHelper.getClipboardText();
	}

	private void setClipboardText(String text) {
		UrlHelper.copyToClipboard(text);
	}

	private String getSystemInfo() {
		String currentUrl = webView.getProtocolContext().getCurrentUrl();
		if (UrlHelper.isUrlWhitelisted(currentUrl)) {
			// Whitelisted pages get the common parameters serialised through org.json and embedded
			// as a string in the result. Other pages still get success true and code 0, but with
			// empty data and the "非白名单域名" message.
			return buildResult(new org.json.JSONObject(CommonParamsProvider.getInfo(ProtocolConstants.VERSION)).toString(), true, 0, "")
					.toJSONString();
		}
		return buildResult("", true, 0, "非白名单域名").toJSONString();
	}

	private void handleStat(Map<String, String> args) {
		try {
			String eventId = args.get("eventId");
			String eventName = args.get("eventName");
			String properties = args.get("properties");
			String commonStr = args.get("needCommon");
			boolean needCommon = true;
			// needCommon is on unless the argument is exactly "1". Example: properties
			// {"common":{"a":1}} with needCommon absent logs {a=1}; with "1", the whole object is
			// used, so the logged map is {common={a:1}}.
			if ("1".equals(commonStr)) {
				needCommon = false;
			}
			// Nothing is logged unless both eventId and eventName are non-empty.
			if (StringUtils.isNotEmpty(eventId) && StringUtils.isNotEmpty(eventName)) {
				if (StringUtils.isNotEmpty(properties)) {
					try {
						JSONObject jsonObject = JSON.parseObject(properties);
						JSONObject job;
						if (needCommon) {
							job = jsonObject.getJSONObject("common");
						} else {
							job = jsonObject;
						}
						Map<String, Object> param = new HashMap<>();
						for (Map.Entry<String, Object> entry : job.entrySet()) {
							param.put(entry.getKey(), entry.getValue());
						}
						CoreLogger.logEvent(eventId, eventName, param);
					} catch (Exception e) {
						CoreLogger.logEvent(eventId, eventName);
					}
				} else {
					CoreLogger.logEvent(eventId, eventName);
				}
			}
		} catch (Exception e) {
			LogUtils.debug("默认替换", e);
		}
	}

	/**
	 * Static, so every instance and any outside caller share the same entries.
	 */
	public static void putCache(String key, String value) {
		SharedPrefsUtils.putString("__js_cache_path", key, value);
	}

	public static String getCache(String key) {
		return SharedPrefsUtils.getString("__js_cache_path", key, "");
	}
}
