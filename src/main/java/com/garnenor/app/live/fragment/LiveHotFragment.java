package com.garnenor.app.live.fragment;

/**
 * 热门 tab, 与最近的问题列表相同
 */
public class LiveHotFragment extends LiveRecentFragment {
}
