// Stand-in for RxEasyHttp's GetRequest.
package com.zhouyou.http.request;

import okhttp3.Request;

public class GetRequest extends StringRequest {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        // Only the url is sent: this GetRequest has no params or headers methods, unlike
        // RxEasyHttp's, which adds them to the call.
        return new Request.Builder().url(url).get().build();
    }
}
