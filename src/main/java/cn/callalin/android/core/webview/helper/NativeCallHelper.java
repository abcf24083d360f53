package cn.callalin.android.core.webview.helper;

import android.net.Uri;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.webview.core.ProtocolContext;
import cn.callalin.android.core.webview.protocol.TelProtocol;

import java.util.Map;

/** A page's "/system/call": phones the number it gives, the way a tel: link does. */
public class NativeCallHelper {

    public static void invoke(Map<String, String> args, ProtocolContext context) {
        String phone = args.get("phone");
        if (StringUtils.isEmpty(phone)) {
            phone = args.get("number");
        }
        if (StringUtils.isNotEmpty(phone)) {
            new TelProtocol(Uri.parse("tel:" + phone)).handle(context);
        }
    }
}
