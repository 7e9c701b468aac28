// Stand-in for RxEasyHttp's DownloadProgressCallBack: progress and the saved file's path of a download.
package com.zhouyou.http.callback;

public abstract class DownloadProgressCallBack<T> extends CallBack<T> {
    /** contentLength is -1 when the server does not send it. */
    public abstract void update(long bytesRead, long contentLength, boolean done);

    public abstract void onComplete(String path);

    /** A download reports through onComplete, never here. */
    @Override
    public final void onSuccess(T t) {
    }
}
