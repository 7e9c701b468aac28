// Stand-in for RxEasyHttp (com.zhouyou.http): global settings and the request factory; the calls run on okhttp3.
package com.zhouyou.http;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.request.DownloadRequest;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class EasyHttp {
    private static final EasyHttp INSTANCE = new EasyHttp();
    private static Application sContext;

    private String debugTag = "EasyHttp";
    private boolean debug;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    /**
     * Starts at 0, so a failed call is not retried until setRetryCount is called; RxEasyHttp
     * starts with 3 retries.
     */
    private int retryCount;
    private long readTimeOut = 60_000L;
    private long writeTimeOut = 60_000L;
    private long connectTimeout = 60_000L;
    private OkHttpClient okHttpClient;

    private EasyHttp() {
    }

    public static void init(Application app) {
        sContext = app;
    }

    public static Context getContext() {
        // Before init this throws IllegalStateException; RxEasyHttp throws
        // ExceptionInInitializerError in the same case.
        if (sContext == null) throw new IllegalStateException("Call EasyHttp.init(Application) first");
        return sContext;
    }

    public static EasyHttp getInstance() {
        return INSTANCE;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url);
    }

    public synchronized EasyHttp debug(String tag, boolean isPrintException) {
        debugTag = tag;
        debug = isPrintException;
        return this;
    }

    public synchronized EasyHttp setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public synchronized EasyHttp setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public synchronized EasyHttp setReadTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        okHttpClient = null;
        return this;
    }

    public synchronized EasyHttp setWriteTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        okHttpClient = null;
        return this;
    }

    public synchronized EasyHttp setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        okHttpClient = null;
        return this;
    }

    public synchronized int getRetryCount() {
        return retryCount;
    }

    public synchronized void log(String msg) {
        if (debug) Log.d(debugTag, msg);
    }

    /** Built on first use with the timeouts (milliseconds) set above; a timeout change builds a new one. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }
}
