/*
 * Process-wide registry for bridge functions and bridge lists supplied from outside the core,
 * reached through a lazily created singleton. registerBridge stores functions by path in a
 * concurrent map, while the pending and callback lists are plain ArrayLists handed directly to
 * callers. notifyListeners walks weakly held listeners, so a registered listener does not keep its
 * owner alive.
 */
package cn.callalin.android.core.webview.core;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 第三方JS桥梁功能的添加类
 */
public class ThirdJsBridgeManager {

    public static ThirdJsBridgeManager getInstance() {
        return SingletonHolder.instance;
    }

    private Map<String, JsBridge.JsFunction> bridges = new ConcurrentHashMap<>();
    // 注意线程安全
    private List<JsBridge> pendingBridges = new ArrayList<>(2);
    private List<JsBridge> callbacks = new ArrayList<>(10);

    /**
     * 注册第三方的JsFunction
     *
     * @param path     方法的路径
     * @param function JsFunction对象，用于实现Java和JS交互
     */
    public void registerBridge(String path, JsBridge.JsFunction function) {
        // Empty or null paths are logged and dropped; a repeated path replaces the earlier
        // function.
        if (StringUtils.isEmpty(path)) {
            LogUtils.debug("ThirdJsBridgeManager", "path must not be null or empty.");
        } else {
            bridges.put(path, function);
        }
    }

    public interface Listener {
        void onEvent();
    }

    private static final class SingletonHolder {
        /**
         * The holder class delays creating the instance until getInstance first touches it, and
         * class initialisation makes that creation thread-safe.
         */
        private static ThirdJsBridgeManager instance = new ThirdJsBridgeManager();
    }

    private final List<WeakReference<Listener>> weakListeners = new ArrayList<>();

    void notifyListeners() {
        // The lock keeps removal of cleared references from racing another notification; listeners
        // run while the lock is held.
        synchronized (weakListeners) {
            Iterator<WeakReference<Listener>> iterator = weakListeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<Listener> l = iterator.next();
                Listener listener = l.get();
                if (listener != null) {
                    listener.onEvent();
                } else {
                    iterator.remove();
                }
            }
        }
    }

    public List<JsBridge> getCallbacks() {
        return callbacks;
    }

    List<JsBridge> getPendingBridges() {
        return pendingBridges;
    }

    Map<String, JsBridge.JsFunction> getBridgeMap() {
        return bridges;
    }
}
