/*
 * List view with pull-to-refresh at the top, load-more at the bottom and optional enter animations
 * for rows. Header and footer views sit in fixed wrapper boxes added in the constructor. Touch
 * events detect a pull, and the list's own scroll listener fires load-more and the animations.
 * mRefreshing, mLoadMoreEnabled and mLoadingMore decide which listener may run: load-more is
 * skipped while refreshing and fires once per startLoadMore call. Callers end a refresh with
 * setRefreshSuccess and re-arm load-more with startLoadMore.
 */
package com.melberen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 下拉刷新、滑到底部加载更多的列表。
 * refresh() 或在顶部下拉后松手：调用刷新监听；startLoadMore() 之后，用户滑到最后一行时调用加载更多监听，
 * 直到下一次 startLoadMore() 才会再次调用。
 */
public class ZrcListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnStartListener {
        void onStart();
    }

    private final FrameLayout mHeaderBox;
    private final FrameLayout mFooterBox;
    /**
     * Minimum downward drag needed to trigger a refresh: 80 dp, for example 160 px at density 2.
     */
    private final float mPullDistance;
    private SimpleHeader mHeader;
    private SimpleFooter mFooter;
    private OnStartListener mOnRefreshStartListener;
    private OnStartListener mOnLoadMoreStartListener;
    private boolean mRefreshing;
    private boolean mLoadMoreEnabled;
    /**
     * Set when load-more fires and cleared only by startLoadMore, so a second scroll to the bottom
     * does not fire it again.
     */
    private boolean mLoadingMore;
    private int mItemAnimTopIn;
    private int mItemAnimBottomIn;
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * First and last visible positions from the previous onScroll, used to tell at which edge a
     * new row came in.
     */
    private int mLastFirst;
    private int mLastLast;
    /**
     * Y of an ACTION_DOWN that began at the top, or -1 when it did not.
     */
    private float mDownY = -1;

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = 80 * context.getResources().getDisplayMetrics().density;
        // 头、脚放在容器里，隐藏时容器高度为0
        mHeaderBox = new FrameLayout(context);
        mFooterBox = new FrameLayout(context);
        // Passing false for isSelectable keeps the boxes from being selectable list items, but
        // they still count in getCount.
        addHeaderView(mHeaderBox, null, false);
        addFooterView(mFooterBox, null, false);
        // The list listens to its own scroll. Another setOnScrollListener call would replace this
        // listener and stop both load-more and the animations.
        setOnScrollListener(this);
    }

    public void setHeadable(SimpleHeader header) {
        mHeader = header;
        mHeaderBox.removeAllViews();
        mHeaderBox.addView(header, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setFootable(SimpleFooter footer) {
        mFooter = footer;
        mFooterBox.removeAllViews();
        mFooterBox.addView(footer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setFirstTopOffset(int offset) {
        setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
    }

    public void setItemAnimForTopIn(int animResId) {
        mItemAnimTopIn = animResId;
    }

    public void setItemAnimForBottomIn(int animResId) {
        mItemAnimBottomIn = animResId;
    }

    public void setOnRefreshStartListener(OnStartListener listener) {
        mOnRefreshStartListener = listener;
    }

    public void setOnLoadMoreStartListener(OnStartListener listener) {
        mOnLoadMoreStartListener = listener;
    }

    public void refresh() {
        mRefreshing = true;
        if (mHeader != null) {
            mHeader.showState("正在刷新...", true);
        }
        // Jumps to position 0, the header box, so the busy state is visible.
        setSelection(0);
        if (mOnRefreshStartListener != null) {
            mOnRefreshStartListener.onStart();
        }
    }

    public void setRefreshSuccess(String message) {
        mRefreshing = false;
        if (mHeader != null) {
            mHeader.showState(message, false);
            final SimpleHeader header = mHeader;
            // The message stays for 1000 ms. If refresh() runs again in the meantime, the header
            // keeps its busy state.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mRefreshing) {
                        header.showState(null, false);
                    }
                }
            }, 1000);
        }
    }

    public void startLoadMore() {
        mLoadMoreEnabled = true;
        mLoadingMore = false;
        if (mFooter != null) {
            mFooter.showState("上拉加载更多", false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The start point is recorded only when the touch begins at the top.
            mDownY = isAtTop() ? ev.getY() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && mDownY >= 0 && isAtTop()
                && ev.getY() - mDownY > mPullDistance) {
            refresh();
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        // An empty list counts as being at the top. Otherwise, the first child must not be
        // scrolled above the top padding.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        // getCount includes the header and footer boxes. With 20 items the count is 22, so
        // load-more needs position 21, the footer box, to be visible when scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE && mLoadMoreEnabled && !mLoadingMore && !mRefreshing
                && getLastVisiblePosition() >= getCount() - 1) {
            mLoadingMore = true;
            if (mFooter != null) {
                mFooter.showState("正在加载...", true);
            }
            if (mOnLoadMoreStartListener != null) {
                mOnLoadMoreStartListener.onStart();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int last = firstVisibleItem + visibleItemCount - 1;
        // Animations run only during a scroll; idle callbacks just update the remembered
        // positions.
        if (mScrollState != SCROLL_STATE_IDLE && visibleItemCount > 0) {
            // A smaller first position means a row came in at the top (child 0), and a larger last
            // position means one came in at the bottom (the last child). A resource id of 0 turns
            // that animation off.
            if (firstVisibleItem < mLastFirst && mItemAnimTopIn != 0) {
                getChildAt(0).startAnimation(AnimationUtils.loadAnimation(getContext(), mItemAnimTopIn));
            }
            if (last > mLastLast && mItemAnimBottomIn != 0) {
                getChildAt(visibleItemCount - 1).startAnimation(AnimationUtils.loadAnimation(getContext(), mItemAnimBottomIn));
            }
        }
        mLastFirst = firstVisibleItem;
        mLastLast = last;
    }
}
