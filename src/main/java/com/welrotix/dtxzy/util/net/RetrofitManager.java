/*
 * Holds the single OkHttpClient used by both hand-built requests and the Retrofit calls, and runs
 * listener callbacks back on the main thread. The GET, form and JSON helpers each build a Request
 * and pass it to enqueue. enqueue reads the whole body on OkHttp's worker thread, then posts
 * onResponse or onFailure through the main-thread Handler. fileDownload streams a response into a
 * temporary file and posts only changed percentages. It renames the file into place only after the
 * copy has finished.
 */
package com.welrotix.dtxzy.util.net;

import android.os.Handler;
import android.os.Looper;

import com.welrotix.dtxzy.base.AppTtcg;
import com.welrotix.dtxzy.util.DeviceUuidFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's one HTTP client. Every request carries the device id as the "deviceId" header.
 * Listeners are called on the main thread and never get null: a failure carries readable text.
 */
public class RetrofitManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static RetrofitManager instance;

    private final OkHttpClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The interceptor runs for every request, so the device id is fetched per call. header()
     * replaces any deviceId already set instead of adding a second one.
     */
    private RetrofitManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("deviceId", DeviceUuidFactory.getInstance().getDeviceUuid())
                        .build()))
                .build();
    }

    /**
     * Created lazily under the class lock, so concurrent first callers share one client and its
     * connection pool.
     */
    public static synchronized RetrofitManager instance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    /**
     * Package-private so RetrofitAPIManager can build its service on this same client.
     */
    OkHttpClient client() {
        return client;
    }

    public void getSubmit(String url, Map<String, Object> params, OnDownDataListener listener) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url. Each value goes through
        // String.valueOf, so {page: 2} becomes ?page=2 and a null value is sent as the text null.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), listener);
    }

    public void postSubmit(String url, FormBody.Builder form, OnDownDataListener listener) {
        enqueue(new Request.Builder().url(url).post(form.build()).build(), listener);
    }

    public void post(String url, String json, OnDownDataListener listener) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build(), listener);
    }

    private void enqueue(Request request, OnDownDataListener listener) {
        String url = request.url().toString();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> listener.onFailure(url, "网络连接失败：" + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    // The body is read here, before try-with-resources closes it. The posted
                    // listener runs later on the main thread and could no longer read it.
                    String text = body == null ? "" : body.string();
                    if (response.isSuccessful()) {
                        handler.post(() -> listener.onResponse(url, text));
                    } else {
                        handler.post(() -> listener.onFailure(url, "服务器错误：" + response.code()));
                    }
                }
            }
        });
    }

    /**
     * Downloads url into the "update" folder under fileName, reporting 0-100 on the way.
     */
    public void fileDownload(String url, String fileName, OnDownloadListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(listener::onDownloadFailed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(isExistDir("update"), fileName);
                File part = new File(file.getPath() + ".part");
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
                    // contentLength is -1 when the server sends no length; progress then stays 0
                    // until the final 100.
                    long total = body.contentLength();
                    long done = 0;
                    int lastProgress = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // With total 20000, the first 8192-byte chunk gives 8192*100/20000 =
                            // 40 and the second 16384*100/20000 = 81. Only values that differ from
                            // the last one are posted.
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                handler.post(() -> listener.onDownloading(progress));
                            }
                        }
                    }
                    // Writing to the .part file means a file appears at the final name only once
                    // the whole body has been copied.
                    if (!part.renameTo(file)) throw new IOException("rename " + part);
                    handler.post(() -> listener.onDownloading(100));
                    handler.post(() -> listener.onDownloadSuccess(file));
                } catch (IOException e) {
                    // Any failure, including a non-2xx status, removes the partial file before it
                    // is reported.
                    part.delete();
                    handler.post(listener::onDownloadFailed);
                }
            }
        });
    }

    /**
     * The folder dirName in the app's files, made if missing.
     */
    public String isExistDir(String dirName) {
        File dir = new File(AppTtcg.getApplication().getFilesDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public interface OnDownDataListener {
        void onResponse(String url, String json);

        void onFailure(String url, String error);
    }

    public interface OnDownloadListener {
        void onDownloading(int progress);

        void onDownloadFailed();

        void onDownloadSuccess(File file);
    }
}
