package cn.callalin.android.voyager.lib.framework.login;

/**
 * Callers invoke onLoginStateChanged to ask the implementer to reload its content.
 */
public interface Refreshable {
    void onLoginStateChanged();
}
