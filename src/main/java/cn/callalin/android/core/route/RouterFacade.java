/*
 * Static entry point to a single UrlRouterImpl, and init must run first. The other calls forward
 * to that router and log any exception, returning false or null instead. This includes the
 * NullPointerException thrown when a call comes before init.
 */
package cn.callalin.android.core.route;

import android.content.Context;

import cn.callalin.android.core.utils.LogUtils;

/**
 * RouterFacade只迷你封装了UrlRouter
 */
public class RouterFacade {

    private static UrlRouter router;

    public static void init(Context context) {
        // Calling init again replaces the router, which drops every handler registered on the
        // previous one.
        router = new UrlRouterImpl(context);
        // The virtual navigation handler is registered on the virtual navigation host; through
        // putWithScheme it answers for both http and https.
        router.register("http://virtual.nav.app.example", new UrlRouter.VirtualNavHandler());
    }

    /**
     * 注册matcher对应的处理器handler
     *
     * @param matcher http://*.*.com或者http://*.*.com/a/b格式
     * @param handler 处理器
     * @return 注册是否成功
     */
    public static boolean register(String matcher, UrlRouter.UrlHandler handler) {
        try {
            // Returns false for null arguments as well as on exceptions.
            return router.register(matcher, handler);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
            return false;
        }
    }

    /**
     * 获取url对应的处理器
     *
     * @param url 支持http://a.b.com格式
     * @return 处理器
     */
    public static UrlRouter.UrlHandler getHandler(String url) {
        try {
            return router.getHandler(url);
        } catch (Exception e) {
            LogUtils.debug("Exception", e);
            return null;
        }
    }

    /**
     * 解析url进行分发
     *
     * @param url 支持http://a.b.com格式
     * @return 是否分发成功
     */
    public static boolean openUrl(String url) {
        try {
            return router.openUrl(url);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
            return false;
        }
    }

    /**
     * 解析url进行分发
     *
     * @param url 支持http://a.b.com格式
     * @return 是否分发成功
     */
    public static boolean open(String url, boolean allowBrowser) {
        try {
            return router.open(url, allowBrowser);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
            return false;
        }
    }
}
