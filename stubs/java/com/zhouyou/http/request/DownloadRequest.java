// Stand-in for RxEasyHttp's DownloadRequest: a GET whose body is saved to savePath/saveName, with progress.
package com.zhouyou.http.request;

import android.content.Context;
import android.os.Environment;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.DownloadProgressCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.disposables.Disposable;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest extends BaseRequest {
    private String savePath;
    private String saveName;
    private DownloadProgressCallBack<?> callBack;

    public DownloadRequest(String url) {
        super(url);
    }

    /** null saves to the app's external Downloads folder. */
    public DownloadRequest savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    /** null takes the last segment of the url. */
    public DownloadRequest saveName(String saveName) {
        this.saveName = saveName;
        return this;
    }

    public <T> Disposable execute(DownloadProgressCallBack<T> callBack) {
        this.callBack = callBack;
        return start(callBack);
    }

    @Override
    protected Request buildRequest() {
        return new Request.Builder().url(url).get().build();
    }

    @Override
    protected void onResponse(Response response, CallTask task) throws IOException {
        File dir;
        if (savePath != null) {
            dir = new File(savePath);
        } else {
            Context context = EasyHttp.getContext();
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) dir = context.getFilesDir();
        }
        String name = saveName;
        if (name == null) {
            HttpUrl httpUrl = response.request().url();
            name = httpUrl.pathSize() > 0 ? httpUrl.pathSegments().get(httpUrl.pathSize() - 1) : "";
            if (name.isEmpty()) name = "download";
        }
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        final File file = new File(dir, name);
        ResponseBody body = response.body();
        final long total = body.contentLength();
        long read = 0;
        long lastReported = -1;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                if (task.isDisposed()) return;
                out.write(buf, 0, n);
                read += n;
                // At most one update per percent (per 64 KiB when the length is unknown).
                long step = total > 0 ? read * 100 / total : read >> 16;
                if (step != lastReported) {
                    lastReported = step;
                    final long soFar = read;
                    task.post(() -> callBack.update(soFar, total, false));
                }
            }
        }
        final long size = read;
        task.post(() -> {
            callBack.update(size, total, true);
            callBack.onComplete(file.getAbsolutePath());
        });
    }
}
