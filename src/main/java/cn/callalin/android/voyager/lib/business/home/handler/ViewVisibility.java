/*
 * Show and hide contract for a handler's panel. RecordStatusHandler implements it by toggling
 * rootView.
 */
package cn.callalin.android.voyager.lib.business.home.handler;

public interface ViewVisibility {
    void show();

    void hide();
}
