/*
 * Callback interface that ProtocolHandler fires after each new reply is queued.
 */
package cn.callalin.android.core.webview.core;

public interface ProtocolDataListener {

    public void onProtocolDataChanged();
}
