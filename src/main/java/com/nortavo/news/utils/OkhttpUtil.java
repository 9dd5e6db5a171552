/*
 * Wraps one shared OkHttpClient for asynchronous GET requests. initOkHttp must run first, because
 * it creates both the client and the main-thread Handler. getJSONBody appends params to the URL
 * and enqueues the call. From OkHttp's worker thread it then posts either onResponse or onFailure
 * to the main looper, passing the final URI to both.
 */
package com.nortavo.news.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求：应答与失败都在主线程回调
 */
public class OkhttpUtil {
    private static OkHttpClient client;
    private static Handler mainHandler;

    public interface OnDownDataCompletedListener {
        void onResponse(String uri, String result);

        void onFailure(String uri, String msg);
    }

    public static void initOkHttp() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 请求 url，params 为拼接在 "&" 之后的参数
     */
    public static void getJSONBody(String url, String params, final OnDownDataCompletedListener listener) {
        // With a url ending in "a=startpic" and params "key=nortavo", the request goes to
        // "...a=startpic&key=nortavo". Null or empty params leave the url unchanged.
        final String uri = params == null || params.isEmpty() ? url : url + "&" + params;
        client.newCall(new Request.Builder().url(uri).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null exception message reaches the listener as the text "null".
                fail(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread, since reading it is network I/O. A
                // non-2xx status goes to onFailure as the code plus the body, for example "500
                // error".
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    fail(response.code() + " " + body);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(uri, body);
                    }
                });
            }

            private void fail(final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(uri, msg);
                    }
                });
            }
        });
    }
}
