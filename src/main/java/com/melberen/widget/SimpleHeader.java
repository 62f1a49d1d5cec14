/*
 * Status line for ZrcListView, hidden until showState gives it text, with an optional busy dot on
 * its left.
 */
package com.melberen.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * ZrcListView 的下拉刷新头：一行状态文字，忙碌时左侧显示一个圆点
 */
public class SimpleHeader extends TextView {
    private final GradientDrawable mCircle = new GradientDrawable();

    public SimpleHeader(Context context) {
        super(context);
        // Example: at density 2 this gives 24 px of padding, a 24 px dot and a 12 px gap before
        // the text.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setCompoundDrawablePadding(padding / 2);
        mCircle.setShape(GradientDrawable.OVAL);
        mCircle.setSize(padding, padding);
        // The dot takes the text colour current at construction; later text colour changes need
        // setCircleColor.
        mCircle.setColor(getCurrentTextColor());
        setVisibility(GONE);
    }

    public void setCircleColor(int color) {
        mCircle.setColor(color);
    }

    /**
     * text 为 null 时隐藏
     */
    void showState(String text, boolean busy) {
        setText(text);
        // The intrinsic bounds come from setSize, so the dot is padding by padding pixels.
        setCompoundDrawablesWithIntrinsicBounds(busy ? mCircle : null, null, null, null);
        setVisibility(text == null ? GONE : VISIBLE);
    }
}
