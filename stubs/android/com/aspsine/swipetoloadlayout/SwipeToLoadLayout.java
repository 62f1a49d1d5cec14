/*
 * Stand-in for SwipeToLoadLayout (written from this app's calls): a small pull-to-refresh / load-more layout.
 * Its children are found by the ids swipe_refresh_header, swipe_target and swipe_load_more_footer (looked up by
 * name in the app's resources; header and footer are optional). The target fills the layout; the header sits
 * above it and the footer below it, both out of sight until a pull or a refresh / load-more shows them.
 * setRefreshing(true) / setLoadingMore(true) call the listeners; pulling down at the top of the target, or up at
 * its end, and letting go past the header's / footer's height (at least 64dp) starts them too.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Moves the header, target and footer straight to their new offsets at the next layout after a
 * drag step or a change of refresh or load-more state, with no scrolling animation.
 * SwipeToLoadLayout instead scrolls them into and out of place with an animation.
 */
public class SwipeToLoadLayout extends ViewGroup {
    private View header, target, footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true, refreshing, loadingMore;
    private final int touchSlop, minTrigger;
    private float downY, dragOffset;
    private int pull;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minTrigger = (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = child("swipe_refresh_header");
        target = child("swipe_target");
        footer = child("swipe_load_more_footer");
    }

    private View child(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        for (View v : new View[]{header, footer}) {
            if (v != null) {
                measureChild(v, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset;
        if (pull != 0) {
            offset = (int) dragOffset;
        } else if (refreshing) {
            offset = height(header);
        } else if (loadingMore) {
            offset = -height(footer);
        } else {
            offset = 0;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int bottom = top + height(target);
        if (header != null) {
            header.layout(left, top - height(header), left + header.getMeasuredWidth(), top);
        }
        if (target != null) {
            target.layout(left, top, left + target.getMeasuredWidth(), bottom);
        }
        if (footer != null) {
            footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + height(footer));
        }
    }

    private static int height(View v) {
        return v == null ? 0 : v.getMeasuredHeight();
    }

    protected boolean canChildScrollUp() {
        return target != null && target.canScrollVertically(-1);
    }

    protected boolean canChildScrollDown() {
        return target != null && target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pull == 0) {
                    if (dy > touchSlop && !refreshing && !canChildScrollUp()) {
                        pull = 1;
                    } else if (dy < -touchSlop && loadMoreEnabled && !loadingMore && !canChildScrollDown()) {
                        pull = -1;
                    }
                }
                if (pull != 0) {
                    dragOffset = pull > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2);
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull != 0) {
                    int direction = pull;
                    float distance = Math.abs(dragOffset);
                    pull = 0;
                    dragOffset = 0;
                    requestLayout();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (direction > 0 && distance >= Math.max(height(header), minTrigger)) {
                            setRefreshing(true);
                        } else if (direction < 0 && distance >= Math.max(height(footer), minTrigger)) {
                            setLoadingMore(true);
                        }
                    }
                    return true;
                }
                break;
        }
        return pull != 0;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!enabled) {
            setLoadingMore(false);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing == this.refreshing) {
            return;
        }
        this.refreshing = refreshing;
        requestLayout();
        if (refreshing && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore == this.loadingMore || (loadingMore && !loadMoreEnabled)) {
            return;
        }
        this.loadingMore = loadingMore;
        requestLayout();
        if (loadingMore && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }
}
