// Stand-in for RxEasyHttp's CacheMode: only NO_CACHE, so every request goes to the network.
package com.zhouyou.http.cache.model;

public enum CacheMode {
    NO_CACHE
}
