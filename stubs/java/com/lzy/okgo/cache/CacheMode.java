// Stand-in for the OkGo HTTP library (not served by any registry here): requests handed on to okhttp3.
package com.lzy.okgo.cache;

/** Only recorded by OkGo.setCacheMode: this stand-in has no response cache. */
public enum CacheMode {
    NO_CACHE,
    REQUEST_FAILED_READ_CACHE
}
