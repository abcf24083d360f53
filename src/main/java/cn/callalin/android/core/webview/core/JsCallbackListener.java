/*
 * Receives the outcome of a script call as a result or error string.
 */
package cn.callalin.android.core.webview.core;

public interface JsCallbackListener {

    void onSuccess(String result);

    void onFailure(String error);

}
