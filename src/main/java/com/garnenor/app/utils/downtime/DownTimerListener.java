/*
 * Receives each DownTimer step with the milliseconds left, then a final onFinish.
 */
package com.garnenor.app.utils.downtime;

public interface DownTimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();
}
