/*
 * Swipe-to-load layout whose scroll checks search all visible descendants, so a list nested inside
 * a wrapper decides whether a pull refreshes or loads more. canScroll walks the view tree
 * depth-first and returns true at the first visible view that can scroll in the given direction.
 */
package com.garnenor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

/**
 * swipe_target 是包着列表和空视图的容器时使用：是否还能滚动由其中可见的列表决定
 */
public class SwipeToLoadLayoutEmptySupport extends SwipeToLoadLayout {

    public SwipeToLoadLayoutEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canChildScrollUp() {
        // -1 asks about scrolling toward the top, and 1 about scrolling toward the bottom.
        return canScroll(this, -1);
    }

    @Override
    protected boolean canChildScrollDown() {
        return canScroll(this, 1);
    }

    private static boolean canScroll(View view, int direction) {
        // Hidden branches are skipped, so a list hidden behind an empty view does not block the
        // pull.
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
