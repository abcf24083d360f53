package cn.callalin.android.voyager.lib.framework.login;

/**
 * Callers invoke refresh2 to ask the implementer to reload its content.
 */
public interface Refreshable {
    void refresh2();
}
