/*
 * Loads a raw resource by id and decodes it as UTF-8 text through FileUtils.readUtf8. Any failure,
 * including an unknown id, is logged and yields "" instead of an exception, and the stream is
 * closed in every case.
 */
package cn.callalin.android.core.utils;

import cn.callalin.android.core.config.CallalinConfig;

import java.io.InputStream;

public class ResourceUtils {

    /**
     * 读取 raw 目录下的文本文件
     *
     * @return 文件内容，读取失败时返回空字符串
     */
    public static String readRawResourceAsString(int resId) {
        String content = "";
        InputStream in = null;
        try {
            in = CallalinConfig.getContext()
                    .getResources()
                    .openRawResource(resId);
            content = FileUtils.readUtf8(in);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IOUtils.closeQuietly(in);
        }
        return content;
    }
}
