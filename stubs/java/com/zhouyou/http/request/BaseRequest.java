// Stand-in for RxEasyHttp's BaseRequest: runs one call on OkHttp's threads and hands the result to the main thread.
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.IOException;

import io.reactivex.disposables.Disposable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest {
    protected final String url;

    protected BaseRequest(String url) {
        this.url = url;
    }

    /** Builds the OkHttp request; a malformed url throws IllegalArgumentException. */
    protected abstract Request buildRequest();

    /** Reads a successful response on the OkHttp thread. */
    protected abstract void onResponse(Response response, CallTask task) throws IOException;

    protected Disposable start(CallBack<?> callBack) {
        final CallTask task = new CallTask(callBack);
        callBack.onStart();
        Request request;
        try {
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            task.fail(new ApiException(e.getMessage(), -1, e));
            return task;
        }
        EasyHttp.getInstance().log("--> " + request.method() + " " + request.url());
        task.enqueue(EasyHttp.getInstance().getOkHttpClient().newCall(request), EasyHttp.getInstance().getRetryCount());
        return task;
    }

    /** The running call; disposing it cancels the call and drops any result not yet delivered. */
    protected final class CallTask implements Disposable, Callback {
        private final CallBack<?> callBack;
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile Call call;
        private volatile boolean disposed;
        private int retriesLeft;

        CallTask(CallBack<?> callBack) {
            this.callBack = callBack;
        }

        void enqueue(Call call, int retries) {
            this.call = call;
            this.retriesLeft = retries;
            call.enqueue(this);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (disposed) return;
            if (retriesLeft-- > 0) {
                // The retry is sent as soon as the failure arrives, with no wait between tries,
                // whereas RxEasyHttp waits a retry delay first.
                this.call = call.clone();
                this.call.enqueue(this);
                return;
            }
            fail(new ApiException(e.getMessage() != null ? e.getMessage() : e.toString(), -1, e));
        }

        @Override
        public void onResponse(Call call, Response response) {
            EasyHttp.getInstance().log("<-- " + response.code() + " " + response.request().url());
            try {
                if (!response.isSuccessful()) {
                    fail(new ApiException("HTTP " + response.code() + " " + response.message(), response.code(), null));
                } else {
                    BaseRequest.this.onResponse(response, this);
                }
            } catch (IOException e) {
                onFailure(call, e);
            } catch (RuntimeException e) {
                fail(new ApiException(e.toString(), -1, e));
            } finally {
                response.close();
            }
        }

        public void post(Runnable r) {
            main.post(() -> {
                if (!disposed) r.run();
            });
        }

        public void fail(ApiException e) {
            post(() -> callBack.onError(e));
        }

        @Override
        public void dispose() {
            disposed = true;
            Call c = call;
            if (c != null) c.cancel();
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
