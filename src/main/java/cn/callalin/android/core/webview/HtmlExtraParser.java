/*
 * Turns a page address into an HtmlExtra.Builder. The address is kept as the origin URL, and two
 * optional query flags set the title bar and the option button. An empty address gives a plain
 * builder. A parse failure is logged, and the builder keeps what was set before it.
 */
package cn.callalin.android.core.webview;

import android.net.Uri;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

/**
 * 解析地址中的参数,构建{@link HtmlExtra}
 */
public class HtmlExtraParser {

    private String url;

    public HtmlExtraParser(String url) {
        this.url = url;
    }

    public HtmlExtra.Builder build() {
        HtmlExtra.Builder builder;
        if (StringUtils.isEmpty(url)) {
            builder = new HtmlExtra.Builder();
        } else {
            builder = new HtmlExtra.Builder().setOriginUrl(url);
            try {
                Uri uri = Uri.parse(url);
                boolean showTitleBar = uri.getBooleanQueryParameter("mc_show_title_bar", true);
                builder.setShowTitleBar(showTitleBar);
                builder.setShowOptionButton(!uri.getBooleanQueryParameter("mc_hide_option_button", false));
                // A hidden title bar also hides the back button, so mc_show_title_bar=false gives
                // neither. A missing flag keeps the bar shown.
                if (!showTitleBar) {
                    builder.setShowBackButton(false);
                }
            } catch (Exception e) {
                LogUtils.logException("", e);
            }
        }
        return builder;
    }
}
