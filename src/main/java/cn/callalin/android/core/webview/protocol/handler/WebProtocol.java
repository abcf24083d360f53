/*
 * Exposes page-navigation controls to page JavaScript under /web/ paths; every handler returns
 * null, so results appear only as UI changes. Opening tries the router first, then the Asteroid
 * page loader, and only otherwise starts an HTML5Activity configured from the call's arguments.
 * Settings and menu requests are not applied here: they go out as local broadcasts carrying this
 * web view's hashCode under "__extra_current_webivew_id". Back navigation runs on the UI thread,
 * and close finishes the hosting Activity when the view's context is one.
 */
package cn.callalin.android.core.webview.protocol.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.webview.HTML5Activity;
import cn.callalin.android.core.webview.HtmlExtra;
import cn.callalin.android.core.webview.MenuOptions;
import cn.callalin.android.core.webview.core.JsBridge;
import cn.callalin.android.core.webview.core.CallalinWebView;
import cn.callalin.android.core.webview.core.page.AsteroidManager;
import cn.callalin.android.core.webview.core.page.AsteroidResourceLoader;
import cn.callalin.android.core.webview.protocol.urls.UrlHelper;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class WebProtocol extends BaseBridgeProtocol {

	public WebProtocol(CallalinWebView webView, JsBridge bridge) {
		super(webView, bridge);
	}

	@Override
	protected void registerHandlers() {
		bridge.registerFunction("/web/open", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				return openWeb(args);
			}
		});

		bridge.registerFunction("/web/setting", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				return applySettings(args);
			}
		});

		bridge.registerFunction("/web/back", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				return goBack();
			}
		});

		bridge.registerFunction("/web/close", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				return closeWeb();
			}
		});

		bridge.registerFunction("/web/menu", new JsBridge.JsFunction() {
			@Override
			public String call(Map<String, String> args) {
				return showMenu();
			}
		});
	}

	private String openWeb(Map<String, String> args) {
		if (args == null) {
			return null;
		}

		String url = args.get("url");

		// A true result from RouterFacade.open ends the call, so routed URLs never reach the
		// Asteroid or HTML5 paths.
		if (RouterFacade.open(url, false)) {
			return null;
		}
		if (AsteroidResourceLoader.isAsteroidUrl(url)) {
			AsteroidManager.getInstance().open(CallalinConfig.getContext(), url);
			return null;
		}

		String orientation = args.get("orientation");
		// titleBar and async default to true. "menu" is inverted into hideMenu: menu=false hides
		// the menu, while a missing value gives hideMenu false.
		boolean titleBar = UrlHelper.parseBooleanOr(args.get("titleBar"), true);
		String title = args.get("title");
		String menu = args.get("button");
		boolean async = UrlHelper.parseBooleanOr(args.get("async"), true);
        boolean hideMenu = !UrlHelper.parseBooleanOr(args.get("menu"), true);
		String httpHeadersStr = args.get("httpHeader");

		HtmlExtra.Builder htmlExtraBuilder = new HtmlExtra.Builder();

		HtmlExtra htmlExtra = htmlExtraBuilder.url(url).titleBar(titleBar).title(title).orientation(orientation)
				.menuOptions(MenuOptions.form(menu))
				.hideMenu(hideMenu)
				.async(async)
                .httpHeaders(StringUtils.isEmpty(httpHeadersStr) ? null : JSON.parseObject(httpHeadersStr, Map.class))
				.build();

		HTML5Activity.start(webView.getContext(), htmlExtra);

		return null;
	}

    private String goBack() {
        // canGoBack is checked inside the UI-thread runnable, so a page with no history does
        // nothing.
        ToastUtils.runOnUiThread(() -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });
        return null;
    }

	private String closeWeb() {
		Context context = webView.getContext();
		// Only an Activity context can be finished; any other context makes this a no-op.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		return null;
	}

    private String showMenu() {
        Intent intent = new Intent("cn.callalin.android.web.SHOW_MENU_DIALOG");
        // The hashCode tags which web view the menu request came from.
        intent.putExtra("__extra_current_webivew_id", webView.hashCode());

        LocalBroadcastManager.getInstance(CallalinConfig.getContext()).sendBroadcast(intent);
        return null;
    }

	private String applySettings(Map<String, String> args) {
		String title = args.get("title");
		String orientation = args.get("orientation");
		// "toolbar" takes precedence over "titleBar". For example, toolbar="false" with
		// titleBar="true" gives false; if both are absent, titleBar stays true.
		String titleBarStr = args.get("toolbar");
		if (StringUtils.isEmpty(titleBarStr)) {
			titleBarStr = args.get("titleBar");
		}

		Intent intent = new Intent("cn.callalin.android.web.WEB_SETTING");

		boolean titleBar = true;
		if (StringUtils.isNotEmpty(titleBarStr)) {
			titleBar = UrlHelper.parseBooleanOr(titleBarStr, true);
		}

        String menu = args.get("button");
        boolean hideMenu = !UrlHelper.parseBooleanOr(args.get("menu"), true);
        // Built without a url, so it carries only display settings for the receiver to apply.
        HtmlExtra htmlExtra = new HtmlExtra.Builder()
				.title(title)
                .orientation(orientation)
                .titleBar(titleBar)
                .menuOptions(MenuOptions.form(menu))
                .hideMenu(hideMenu)
                .build();

        intent.putExtra("__core__extra_html__", htmlExtra);
        intent.putExtra("__extra_current_webivew_id", webView.hashCode());
        // Broadcast through the web view's context, whereas showMenu uses the app context from
        // CallalinConfig.
        LocalBroadcastManager.getInstance(webView.getContext()).sendBroadcast(intent);
		
		return null;
	}
	
}
