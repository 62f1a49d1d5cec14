package com.garnenor.app.live.fragment;

/**
 * 关注 tab, 与最近的问题列表相同
 */
public class LiveFollowFragment extends LiveRecentFragment {
}
