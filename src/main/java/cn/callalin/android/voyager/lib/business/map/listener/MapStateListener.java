package cn.callalin.android.voyager.lib.business.map.listener;

/**
 * Map state seen by the home screen: location following turned on or off, and the map enabled or
 * disabled. Each listener overrides what it needs.
 */
public abstract class MapStateListener {

    public void onVisibleChanged(boolean visible) {
    }

    public void onEnabledChanged(boolean enabled) {
    }
}
