/*
 * Stream helpers that decode an InputStream to a String, read a file or stream fully into a byte
 * array, and close resources while logging and swallowing errors. Reading methods close what they
 * create themselves but leave open any stream the caller passes in.
 */
package cn.callalin.android.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public class IOUtils {
    public static String readToString(InputStream in) throws IOException {
        // Uses UTF-8 when no charset is given.
        return IOUtils.readToString(in, "utf-8");
    }

    public static String readToString(InputStream in, String charset) throws IOException {
        StringWriter writer = new StringWriter();
        try {
            IOUtils.copy(in, writer, charset);
            return writer.toString();
        } finally {
            closeQuietly(writer);
        }
    }

    private static void copy(InputStream input, Writer writer, String charset) throws IOException {
        // A null or empty charset falls back to UTF-8, and an unknown charset name throws
        // UnsupportedEncodingException. The reader is left unclosed because closing it would also
        // close the caller's stream.
        InputStreamReader in = new InputStreamReader(input, StringUtils.isEmpty(charset) ? "utf-8" : charset);
        char[] buffer = new char[8192];
        int n = 0;
        while (-1 != (n = in.read(buffer))) {
            writer.write(buffer, 0, n);
        }
    }

    // 读取文件
    public static byte[] readBytes(File file) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return readStreamToBytes(fis);
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    // 读取文件流
    public static byte[] readStreamToBytes(InputStream is) throws IOException {
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            // 8 KB buffer; the output array grows as needed.
            byte[] buffer = new byte[1024 * 8];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
            return output.toByteArray();
        } finally {
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * Ignores null. Any exception from close is logged at debug level and not rethrown, which
     * makes it usable inside finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
    }
}
