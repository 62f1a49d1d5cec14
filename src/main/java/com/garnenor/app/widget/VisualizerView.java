/*
 * Draws an FFT magnitude bar chart from the byte array last passed to updateVisualizer; each
 * update replaces the array and redraws. mBytes and mPaint are protected so that subclasses can
 * draw the same data differently.
 */
package com.garnenor.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 频谱柱状图：updateVisualizer 传入 Visualizer 的 FFT 数据（实部/虚部成对）
 */
public class VisualizerView extends View {
    protected byte[] mBytes;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0x33, 0xbb, 0xee));
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBytes == null || mBytes.length < 2) {
            return;
        }
        // One bar per byte pair: 1024 bytes give 512 bars, each 2 px wide on a 1024 px view.
        int bars = mBytes.length / 2;
        float barWidth = (float) getWidth() / bars;
        float height = getHeight();
        for (int i = 0; i < bars; i++) {
            // 第0对是直流分量和奈奎斯特分量的实部，其余是第i个频率的实部和虚部
            float magnitude = i == 0 ? Math.abs(mBytes[0]) : (float) Math.hypot(mBytes[2 * i], mBytes[2 * i + 1]);
            // A magnitude of 128 or more fills the full height. hypot of two bytes can reach about
            // 181, hence the min. Each bar is drawn 1 px narrower than its slot to leave a gap.
            float top = height - Math.min(height, magnitude / 128f * height);
            canvas.drawRect(i * barWidth, top, (i + 1) * barWidth - 1, height, mPaint);
        }
    }
}
