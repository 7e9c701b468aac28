// Stand-in for RxEasyHttp's body handling: hands the raw response body to the CallBack (T is String here).
package com.zhouyou.http.request;

import com.zhouyou.http.callback.CallBack;

import java.io.IOException;

import io.reactivex.disposables.Disposable;
import okhttp3.Response;

public abstract class StringRequest extends BaseRequest {
    private CallBack<Object> callBack;

    protected StringRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    public <T> Disposable execute(CallBack<T> callBack) {
        this.callBack = (CallBack<Object>) callBack;
        return start(callBack);
    }

    @Override
    protected void onResponse(Response response, CallTask task) throws IOException {
        final String body = response.body().string();
        task.post(() -> callBack.onSuccess(body));
    }
}
