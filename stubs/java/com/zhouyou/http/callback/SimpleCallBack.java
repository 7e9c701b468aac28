// Stand-in for RxEasyHttp's SimpleCallBack: a CallBack whose result is the raw response body (T is String).
package com.zhouyou.http.callback;

public abstract class SimpleCallBack<T> extends CallBack<T> {
}
