// Stand-in for RxEasyHttp's HttpParams: form parameters in insertion order.
package com.zhouyou.http.model;

import java.util.LinkedHashMap;

public class HttpParams {
    public LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
}
