/* Stand-in for SwipeToLoadLayout (written from this app's calls): told when a refresh starts. */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
