/*
 * Shows toasts from any thread. Calls already on the main looper show at once, and others are
 * posted to a main-thread handler.
 */
package com.garnenor.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** 提示，可在任意线程调用，总在主线程显示 */
public class NToast {

    /**
     * Bound to the main looper, so posted toasts run on the UI thread whichever thread loads the
     * class.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void shortToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context context, int resId) {
        // The resource string is resolved on the calling thread, before any hop to the main
        // thread.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void longToast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            // context and text are captured, so the toast may appear after the caller returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
