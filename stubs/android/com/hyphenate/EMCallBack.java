/* Stand-in for the Hyphenate IM SDK (written from this app's calls): callback of an asynchronous IM call, run on a background thread. */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
