/*
 * Declares a single no-argument hook for asking an implementer to refresh itself.
 */
package cn.callalin.android.voyager.lib.business.home;

public interface Refreshable {

    void onRefresh();

}
