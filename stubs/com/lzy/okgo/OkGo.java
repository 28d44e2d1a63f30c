// Stand-in for OkGo's com.lzy.okgo.OkGo (not served here): holds the app context and the
// OkHttpClient that InitApp builds, with the cache rule, cache time and retry count set on it.
// Requests that fail with an IOException are tried again up to the retry count. The cache rule
// and time are kept as set; no response cache is kept here.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.cache.CacheMode;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1L;
    private int retryCount = 3;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        this.context = app;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        if (client == null) {
            throw new IllegalArgumentException("okHttpClient == null");
        }
        this.okHttpClient = client.newBuilder().addInterceptor(chain -> {
            IOException failure = null;
            for (int attempt = 0; attempt <= Math.max(0, retryCount); attempt++) {
                try {
                    return chain.proceed(chain.request());
                } catch (IOException e) {
                    failure = e;
                    if (chain.call().isCanceled()) {
                        break;
                    }
                }
            }
            throw failure;
        }).build();
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            throw new IllegalStateException("OkGo: setOkHttpClient was not called");
        }
        return okHttpClient;
    }

    public OkGo setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public OkGo setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    /**
     * A negative count is kept here and means no retry; OkGo throws IllegalArgumentException for
     * it.
     */
    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }
}
