/*
 * Exposes account operations to page JavaScript under /user/ paths and carries asynchronous
 * account events back to the page. The login, get and logout handlers store the caller's
 * callbackName in one shared field. The listener registered with AccountManager in the constructor
 * sends the current user JSON to that name on a login or user-info update, then clears it. So only
 * the most recent pending request is answered, and at most once. getUserJson builds the same
 * payload for synchronous returns and for these callbacks.
 */
package cn.callalin.android.core.webview.protocol.handler;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.callback.AuthListener;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.account.data.LoginModel;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.webview.core.JsBridge;
import cn.callalin.android.core.webview.core.CallalinWebView;
import cn.callalin.android.core.webview.protocol.urls.UrlHelper;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class UserProtocol extends BaseBridgeProtocol {

	/**
	 * Holds the callbackName of the latest login, get or logout request; null means nothing is
	 * pending. Each new request overwrites it.
	 */
	private String callbackName = null;
	
	/**
	 * Only onLogin and onUserInfoUpdated answer the pending callback. Register, cancel and logout
	 * events leave callbackName set until a later login or update.
	 */
	private AuthListener loginListener = new AuthListener() {
		@Override
		public void onLogin(AuthUser authUser) {
			if (callbackName != null) {
				webView.getProtocolHandler().addCallbackData(callbackName, getUserJson());
				callbackName = null;
			}
		}

		@Override
		public void onRegister(AuthUser authUser) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onUserInfoUpdated(AuthUser authUser) {
			if (callbackName != null) {
				webView.getProtocolHandler().addCallbackData(callbackName, getUserJson());
				callbackName = null;
			}
		}

		@Override
		public void onLogout(AuthUser authUser) {

		}
	};
	
	public UserProtocol(CallalinWebView webView, JsBridge bridge) {
		super(webView, bridge);
		// Registered at construction, so account events reach this instance from then on.
		AccountManager.getInstance().addListener(loginListener);
	}
	
	@Override
	protected void registerHandlers() {

		bridge.registerFunction("/user/onLoginSuccess", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				String authUser = args.get("authUser");
				// The whitelist check comes before the authUser check. A non-whitelisted page gets
				// code -1 even when authUser is valid.
				String currentUrl = webView.getProtocolContext().getCurrentUrl();
				if (!UrlHelper.isUrlWhitelisted(currentUrl)) {
					return JsBridge.buildErrorResponse("非白名单域名",-1);
				}
				if(StringUtils.isEmpty(authUser)){
					return JsBridge.buildErrorResponse("",-1);
				}else{
					try{
						// The JSON is mapped onto UserInfoResponse and handed to AccountManager. A
						// parse or update failure is logged and answered with code -1.
						UserInfoResponse response = JSONObject.parseObject(authUser, UserInfoResponse.class);
						AccountManager.getInstance().updateUserInfo(response);
						return JsBridge.buildSuccessResponse(null,"");
					}catch (Exception e){
						LogUtils.info("WebProtocolManager","web login register loinsuccess params is error");
						return JsBridge.buildErrorResponse("",-1);
					}
				}
			}
		});

		bridge.registerFunction("/user/login", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				// Stored before login starts so the listener can answer once login completes.
				callbackName = args.get("callbackName");
				String pageType = null;
				boolean skipRealName;
				String from;
				// If reading the arguments throws, from becomes "" and skipRealName false;
				// pageType keeps whatever was read before the throw.
				try {
					pageType = args.get("pageType");
					from = args.get("from");
					skipRealName = UrlHelper.parseBooleanOr(args.get("skipAuthRealName"), false);
				} catch (Exception e) {
					skipRealName = false;
					from = "";
				}
				// "third", "sms" and any unknown value all start SMS login; "pwd" starts password
				// login with CheckType.FALSE, and "quicklogin" starts one-key login. The user data
				// reaches the page only through the listener.
				if (pageType == null) {
					pageType = "third";   // 默认跳转登录样式
				}
				switch (pageType) {
					case "third":
						AccountManager.getInstance().startSmsLogin(CallalinConfig.getCurrentActivity(), new LoginSmsModel(from).setSkipAuthRealName(skipRealName));
						break;
					case "pwd":
						AccountManager.getInstance().startLogin(CallalinConfig.getCurrentActivity(), new LoginModel(CheckType.FALSE, from).setSkipAuthRealName(skipRealName));
						break;
					case "sms":
						AccountManager.getInstance().startSmsLogin(CallalinConfig.getCurrentActivity(), new LoginSmsModel(from).setSkipAuthRealName(skipRealName));
						break;
					case "quicklogin":
						AccountManager.getInstance().startOneKeyLogin(CallalinConfig.getCurrentActivity(), new LoginSmsModel(from).setSkipAuthRealName(skipRealName));
						break;
					default:
						AccountManager.getInstance().startSmsLogin(CallalinConfig.getCurrentActivity(), new LoginSmsModel(from).setSkipAuthRealName(skipRealName));
						break;
				}
				return null;
			}
		});

		/**
		 * 获取当前登录用户数据
		 * result: {user}
		 **/
		bridge.registerFunction("/user/get", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				// Returns the user at once and also leaves callbackName pending, so a later login
				// or update sends the user again.
				callbackName = args.get("callbackName");
				return getUserJson();
			}
		});
		
		bridge.registerFunction("/user/logout", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				callbackName = args.get("callbackName");
				// onLogout does nothing, so the callbackName stored here stays pending rather than
				// receiving a logout result.
				AccountManager.getInstance().logout();
				return null;
			}
		});
	}
	
	/**
	 * With a logged-in user the payload carries the user and success true; without one it carries
	 * null and success false. The code is 0 in both cases.
	 */
	private String getUserJson() {
		JSONObject jsonObject = new JSONObject();
		if (AccountManager.getInstance().getUser() != null) {
		    fillResult(jsonObject, AccountManager.getInstance().getUser(), true, 0, "");
		} else {
		    fillResult(jsonObject, null, false, 0, "");
		}
        return jsonObject.toString();
	}

}
