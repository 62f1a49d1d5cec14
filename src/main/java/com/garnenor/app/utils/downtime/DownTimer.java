/*
 * Counts down in one-second steps on the main looper. startDown posts tick, which reports the
 * remaining time and reposts itself until remaining is zero or less, then calls onFinish once.
 */
package com.garnenor.app.utils.downtime;

import android.os.Handler;
import android.os.Looper;

/** 倒计时，每秒在主线程回调一次 */
public class DownTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownTimerListener listener;
    private long remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: 3000 ms gives ticks of 3000, 2000 and 1000, then onFinish a second later;
            // 2500 gives 2500, 1500 and 500.
            if (remaining <= 0) {
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(remaining);
            }
            remaining -= 1000;
            handler.postDelayed(this, 1000);
        }
    };

    public void setListener(DownTimerListener listener) {
        this.listener = listener;
    }

    public void startDown(long totalMillis) {
        // Clears any running countdown first, so two chains never run at once.
        cancel();
        remaining = totalMillis;
        handler.post(tick);
    }

    public void cancel() {
        // Only pending ticks are removed; onFinish is not called.
        handler.removeCallbacks(tick);
    }
}
