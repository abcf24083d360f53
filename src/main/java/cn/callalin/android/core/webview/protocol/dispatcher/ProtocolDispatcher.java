package cn.callalin.android.core.webview.protocol.dispatcher;

import cn.callalin.android.core.webview.protocol.data.ProtocolData;

/** A web view's share state; empty until a page saves its share settings (ShareProtocol). */
public class ProtocolDispatcher extends ProtocolData {

    protected String defaultType;
    protected String defaultWords;

    public String getDefaultType() {
        return defaultType;
    }

    public String getDefaultWords() {
        return defaultWords;
    }

    public String getDefaultShareJson() {
        return shareData;
    }
}
