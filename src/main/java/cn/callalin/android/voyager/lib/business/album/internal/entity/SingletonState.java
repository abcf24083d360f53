/*
 * Process-wide holder of one mutable enabled flag; the nested holder class creates the single
 * instance on the first getInstance call.
 */
package cn.callalin.android.voyager.lib.business.album.internal.entity;

/**
 * 单例模式，保存状态
 */

final public class SingletonState {

    private static final class InstanceHolder {
        private static final SingletonState INSTANCE = new SingletonState();
    }

    public static SingletonState getInstance() {
        return InstanceHolder.INSTANCE;
    }
    private SingletonState() {}
    public boolean enabled;
}
