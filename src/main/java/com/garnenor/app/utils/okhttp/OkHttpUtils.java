/*
 * Runs HTTP calls on one shared OkHttpClient and returns the results on the main thread. getAsync
 * rewrites the URL through UserHelper.mapServerUrl, builds a GET and hands it to execute, which
 * enqueues it. OkHttp reports the outcome on its worker thread, and the body or the error is then
 * posted through the main-looper handler. Only status 200 counts as success; any other status, a
 * network failure or a body read error reaches onError. getClient and runOnMain expose the same
 * client and handler.
 */
package com.garnenor.app.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.garnenor.app.AppContext;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.builder.PostFormBuilder;
import com.garnenor.app.utils.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** 网络请求：GET 与 multipart POST，地址按设置中的服务器地址改写，回调在主线程 */
public class OkHttpUtils {

    /**
     * A single client, so all calls share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void getAsync(String url, int id, StringCallback callback) {
        Request request = new Request.Builder().url(mapUrl(url)).build();
        execute(client.newCall(request), id, callback);
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static String mapUrl(String url) {
        // Uses the application context, so any caller can map a URL without an activity.
        return UserHelper.mapServerUrl(AppContext.getInstance(), url);
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static void runOnMain(Runnable runnable) {
        handler.post(runnable);
    }

    public static void execute(final Call call, final int id, final StringCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, id, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any code other than 200, even 204, goes to onError with the code in the
                    // message.
                    if (response.code() != 200) {
                        sendError(call, new IOException("HTTP " + response.code()), id, callback);
                        return;
                    }
                    // The body is read here on the worker thread, because string() does blocking
                    // IO and a body can be read only once.
                    final String body = response.body().string();
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, id);
                        }
                    });
                } catch (IOException e) {
                    sendError(call, e, id, callback);
                } finally {
                    // Closes the response on every path, including the early return for a non-200
                    // code.
                    response.close();
                }
            }
        });
    }

    private static void sendError(final Call call, final Exception e, final int id, final StringCallback callback) {
        // Errors also hop to the main thread, so onError can touch views.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
