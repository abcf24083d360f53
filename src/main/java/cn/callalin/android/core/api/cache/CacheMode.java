package cn.callalin.android.core.api.cache;

/** How CacheApiBase mixes the cache and the network (see readResponse). */
public enum CacheMode {
    CACHE_ONLY,
    REMOTE_FIRST,
    AUTO
}
