package cn.callalin.android.core.api.cache;

/** Turns a request URL into the key its cache entry is stored under. */
public interface CacheKeyGenerator {
    String generateKey(String url);
}
