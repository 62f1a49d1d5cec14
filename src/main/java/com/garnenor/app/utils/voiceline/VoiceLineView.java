/*
 * Draws a wave line whose height follows a volume level and whose pattern shifts on every update.
 * setVolume clamps the level, advances the phase and requests a redraw. onDraw then rebuilds one
 * reused Path from those two fields.
 */
package com.garnenor.app.utils.voiceline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量线：setVolume 传入分贝值（0～50左右），画一条随音量起伏、每次更新向前移动的波浪线
 */
public class VoiceLineView extends View {
    private static final int MAX_VOLUME = 50;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mVolume;
    private float mPhase;

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.rgb(0x33, 0xbb, 0xee));
    }

    public void setVolume(int volume) {
        // Clamped to 0..50: for example, 80 becomes 50 and -3 becomes 0.
        mVolume = Math.max(0, Math.min(volume, MAX_VOLUME));
        mPhase += 0.6f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float middle = getHeight() / 2f;
        // 音量为0时仍留一点起伏，两端收窄到中线
        float amplitude = middle * Math.max(mVolume, 2) / MAX_VOLUME;
        mPath.reset();
        mPath.moveTo(0, middle);
        for (int x = 4; x <= width; x += 4) {
            double t = x / width;
            // sin(PI*t) pins both ends to the centre line, and sin(6*PI*t + phase) draws three
            // full waves across the width. Points are placed every 4 px, so the line stops short
            // of the right edge when the width is not a multiple of 4.
            mPath.lineTo(x, (float) (middle + amplitude * Math.sin(Math.PI * t) * Math.sin(6 * Math.PI * t + mPhase)));
        }
        canvas.drawPath(mPath, mPaint);
    }
}
