/*
 * Draws the waveform from the inherited byte array as one line segment per adjacent pair of
 * samples, reusing a float array of (n-1)*4 coordinates.
 */
package com.garnenor.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 波形图：updateVisualizer 传入 Visualizer 的波形数据（8位无符号单声道）。
 * 继承 VisualizerView，同一布局里的 visualizer_view 可被两个录音界面分别转成各自的类型。
 */
public class VisualizerView2 extends VisualizerView {
    private float[] mPoints;

    public VisualizerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBytes == null || mBytes.length < 2) {
            return;
        }
        int n = mBytes.length;
        // The array is reallocated only when the sample count changes.
        if (mPoints == null || mPoints.length != (n - 1) * 4) {
            mPoints = new float[(n - 1) * 4];
        }
        float width = getWidth();
        float middle = getHeight() / 2f;
        for (int i = 0; i < n - 1; i++) {
            mPoints[i * 4] = width * i / (n - 1);
            // Adding 128 and casting back to byte turns the unsigned sample into a signed one.
            // Stored -128 (unsigned 128) maps to the centre, stored -1 (unsigned 255) to just
            // above the bottom, and stored 0 to the top.
            mPoints[i * 4 + 1] = middle + (byte) (mBytes[i] + 128) * middle / 128;
            mPoints[i * 4 + 2] = width * (i + 1) / (n - 1);
            mPoints[i * 4 + 3] = middle + (byte) (mBytes[i + 1] + 128) * middle / 128;
        }
        canvas.drawLines(mPoints, mPaint);
    }
}
