/*
 * Base request callback: subclasses must handle error and response, and may override inProgress,
 * which does nothing by default.
 */
package com.garnenor.app.utils.okhttp.callback;

import okhttp3.Call;

/** 请求回调，全部在主线程执行 */
public abstract class StringCallback {

    /** 上传进度，progress 取值 0~1 */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
