/* Stand-in for SwipeToLoadLayout (written from this app's calls): told when loading more starts. */
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
