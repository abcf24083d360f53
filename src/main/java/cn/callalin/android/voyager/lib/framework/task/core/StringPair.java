/*
 * Holds a mutable pair: the source URL to download and the local file path that FileDownloader
 * saves it to.
 */
package cn.callalin.android.voyager.lib.framework.task.core;

public class StringPair {

    public String url;

    public String path;

    public StringPair(String url, String path) {
        this.url = url;
        this.path = path;
    }
}
