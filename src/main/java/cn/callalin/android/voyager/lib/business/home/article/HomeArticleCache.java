/*
 * Keeps one process-wide map of article models keyed by string; every caller of getArticles gets
 * the same mutable map and reads or changes it in place.
 */
package cn.callalin.android.voyager.lib.business.home.article;

import java.util.HashMap;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata
public final class HomeArticleCache {
    public static final HomeArticleCache INSTANCE = new HomeArticleCache();

    @NotNull
    private static final HashMap<String, HomeArticleModel> articles;

    private HomeArticleCache() {
    }

    @NotNull
    public static HashMap<String, HomeArticleModel> getArticles() {
        return articles;
    }

    static {
        articles = new HashMap<>();
    }
}
