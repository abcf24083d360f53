/*
 * Keeps a lazily created, thread-safe map from class keys to Live instances.
 */
package cn.callalin.android.voyager.lib.framework.livebus

import java.util.concurrent.ConcurrentHashMap

/**
 * 通用事件总线封装。
 */
object LiveBus {
    private val busMap: ConcurrentHashMap<Class<*>, Live<*>> by lazy { ConcurrentHashMap<Class<*>, Live<*>>() }
}
