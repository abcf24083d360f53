/*
 * Reads the system clipboard for a shared-route message, checks its signature and, on a match,
 * opens the route and empties the clipboard. checkClipboard passes the text of each non-empty clip
 * item to parseAndClear. That method cuts out the route and the signature, needs the caller's code
 * in the text after the route, and checks the signature through verifyCode and signatureHash
 * before calling RouterFacade.open.
 */
package cn.callalin.android.voyager.lib.framework.route;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

public class ClipboardCodeReader {

    private static final String TAG = ClipboardCodeReader.class.getSimpleName();

    public static void checkClipboard(String code) {
        Context context = CallalinConfig.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null) {
                int count = clipData.getItemCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        if (item != null && item.getText() != null) {
                            String text = item.getText().toString();
                            if (StringUtils.isNotEmpty(text)) {
                                parseAndClear(text, code, clipboard);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void parseAndClear(String text, String code, ClipboardManager clipboard) {
        try {
            if (text.contains("【") && text.contains("】") && text.contains("￥")) {
                // The route is the text between the first 】 and the marker phrase. Without that
                // phrase indexOf gives -1, substring throws, and the catch below logs it.
                int start = text.indexOf("】") + 1;
                int end = text.indexOf("复制这条信息￥");
                String route = text.substring(start, end).trim();
                LogUtils.info(TAG, route);

                String tail = text.substring(end);
                // The tail starts with the marker phrase, so the signature lies between its ￥ and
                // the last ￥. For example, a tail ending in ￥123￥ gives 123.
                String sign = tail.substring(tail.indexOf("￥") + 1, tail.lastIndexOf("￥")).trim();
                LogUtils.info(TAG, sign);

                String won = "\uD83D\uDC49" + code + "\uD83D\uDC48";

                if (tail.contains(code) && verifyCode(route, sign)) {
                    boolean ret = RouterFacade.open(route, false);
                    // Only a successful open empties the clipboard, so a message that fails to
                    // open stays in place.
                    if (ret) {
                        // 清空剪贴板
                        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("", ""));
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.error(TAG, e.getLocalizedMessage());
        }
    }

    private static boolean verifyCode(String data, String code) {
        // The signature must equal the decimal absolute value of the hash of the route with a
        // fixed salt appended.
        return code.equals(String.valueOf(Math.abs(signatureHash(data + "YOUR_SIGN_SALT"))));
    }

    /**
     * Multiplies each character by a rotating factor and sums the products, wrapping the text so
     * at least 16 terms are added, then takes the sum modulo 43112609. Example: the single
     * character 'A' (65) adds 65 × 696 = 45240 four times, giving 180960.
     */
    private static int signatureHash(String text) {
        int hash = 0;
        if (text != null) {
            int[] factors = new int[]{11, 47, 199, 439};
            char[] chars = text.toCharArray();
            int loop = Math.max(16, chars.length);
            int carry = 0;
            for (int i = 0; i < loop; i++) {
                carry += chars[i % chars.length] * factors[i % factors.length];
            }
            hash = carry % 43112609;
        }
        return hash;
    }
}
