// Stand-in for OkGo 3's Request (com.lzy.okgo.request.base): runs the download with OkHttp and calls the
// FileCallback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public abstract class Request<T, R extends Request> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected final String url;
    protected Object tag;

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public void execute(final FileCallback callback) {
        final Request<File, ? extends Request> self = (Request<File, ? extends Request>) (Request) this;
        MAIN.post(() -> callback.onStart(self));
        okhttp3.Request request;
        try {
            request = new okhttp3.Request.Builder().url(url).tag(tag).build();
        } catch (IllegalArgumentException e) {
            MAIN.post(() -> callback.onError(Response.<File>error(e)));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onError(Response.<File>error(e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
                    File file = save(body, callback);
                    MAIN.post(() -> callback.onSuccess(Response.success(file)));
                } catch (IOException e) {
                    MAIN.post(() -> callback.onError(Response.<File>error(e)));
                }
            }
        });
    }

    private static File save(ResponseBody body, FileCallback callback) throws IOException {
        File folder = new File(callback.getDestFileDir());
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
        File file = new File(folder, callback.getDestFileName());
        long total = body.contentLength();
        long done = 0;
        long lastPost = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - lastPost >= 200 || done == total) {
                    lastPost = now;
                    Progress progress = new Progress(done, total);
                    MAIN.post(() -> callback.downloadProgress(progress));
                }
            }
        }
        return file;
    }
}
