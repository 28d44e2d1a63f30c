// Stand-in for OkGo's com.lzy.okgo.cache.CacheMode (not served here): the cache rule OkGo is set to.
package com.lzy.okgo.cache;

/**
 * OkGo has more cache modes than these two.
 */
public enum CacheMode {
    NO_CACHE,
    /** Ask the server; read the cache only if the request fails. */
    REQUEST_FAILED_READ_CACHE
}
