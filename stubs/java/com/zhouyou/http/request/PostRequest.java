// Stand-in for RxEasyHttp's PostRequest: a form post (parameters in order) or, after upJson, a JSON post.
package com.zhouyou.http.request;

import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.model.HttpParams;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends StringRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final HttpHeaders headers = new HttpHeaders();
    private final HttpParams params = new HttpParams();
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public PostRequest headers(HttpHeaders headers) {
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) this.headers.put(e.getKey(), e.getValue());
        return this;
    }

    public PostRequest params(HttpParams params) {
        this.params.urlParamsMap.putAll(params.urlParamsMap);
        return this;
    }

    public PostRequest params(String key, String value) {
        params.urlParamsMap.put(key, value);
        return this;
    }

    public PostRequest params(Map<String, String> params) {
        this.params.urlParamsMap.putAll(params);
        return this;
    }

    /** The JSON becomes the whole body; form parameters are then not sent. */
    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    @Override
    protected Request buildRequest() {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(JSON, json);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) form.add(e.getKey(), e.getValue());
            body = form.build();
        }
        Request.Builder builder = new Request.Builder().url(url).post(body);
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) builder.addHeader(e.getKey(), e.getValue());
        return builder.build();
    }
}
