/*
 * Wraps OkHttpUtils.getAsync behind a two-method callback. Failures arrive as IOException and
 * success as the body string, both on the main thread.
 */
package com.garnenor.app.utils.http;

import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

/** 基于 OkHttpUtils 的 GET 请求，回调在主线程 */
public class OkHttpManager {

    public interface DataCallBack {
        void requestFailure(Request request, IOException e);

        void requestSuccess(String result) throws Exception;
    }

    public static void getAsync(String url, final DataCallBack callBack) {
        OkHttpUtils.getAsync(url, 0, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Any other exception type is wrapped, so callers only ever see IOException.
                callBack.requestFailure(call.request(), e instanceof IOException ? (IOException) e : new IOException(e));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // Exceptions from requestSuccess, such as JSON parsing errors, are printed and
                    // not passed to requestFailure.
                    callBack.requestSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
