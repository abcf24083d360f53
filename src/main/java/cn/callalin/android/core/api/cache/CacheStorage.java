/*
 * Key-value store for CacheEntry objects; CacheConfig maps urls through its key generator before
 * calling it.
 */
package cn.callalin.android.core.api.cache;

/**
 * 缓存存储实体
 */
public interface CacheStorage {

    void remove(String cacheKey);

    void put(String cacheKey, CacheEntry cacheEntry);

    CacheEntry get(String cacheKey);

}
