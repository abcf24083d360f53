package cn.callalin.android.feedback.lib.utils.urlBuilder;

import android.net.Uri;

/**
 * Builds a path with query parameters; a null value is left out.
 */
public class UrlBuilder {
    private final Uri.Builder builder;

    public UrlBuilder(String path) {
        builder = Uri.parse(path).buildUpon();
    }

    public UrlBuilder addParam(String name, Object value) {
        if (value != null) {
            builder.appendQueryParameter(name, String.valueOf(value));
        }
        return this;
    }

    public String build() {
        return builder.build().toString();
    }
}
