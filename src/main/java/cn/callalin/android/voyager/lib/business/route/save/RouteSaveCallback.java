/*
 * Single-method callback that receives one boolean, openRoute, when invoked.
 */
package cn.callalin.android.voyager.lib.business.route.save;

public interface RouteSaveCallback {

    void onResult(boolean openRoute);
}
