/*
 * Declares a single no-argument notification that something has finished loading.
 */
package cn.callalin.android.voyager.lib.business.home;

public interface Callback {

    void onLoaded();

}
