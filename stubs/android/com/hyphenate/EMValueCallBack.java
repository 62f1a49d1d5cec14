/* Stand-in for the Hyphenate IM SDK (written from this app's calls): callback of an asynchronous call that yields a value. */
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
