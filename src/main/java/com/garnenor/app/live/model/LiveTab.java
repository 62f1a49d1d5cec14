/*
 * Defines the three tabs of the live page, each linking a position, a reminder id, the
 * LiveTabFragment subclass to show, a title string and a layout. The lookup methods scan values()
 * in declaration order and return the first tab whose field matches, or null when none does.
 */
package com.garnenor.app.live.model;

import com.garnenor.R;
import com.garnenor.app.live.fragment.LiveFollowFragment;
import com.garnenor.app.live.fragment.LiveHotFragment;
import com.garnenor.app.live.fragment.LiveRecentFragment;
import com.garnenor.app.live.fragment.LiveTabFragment;

/**
 * 直播页面中的tab定义
 *
 */

public enum LiveTab {
    /**
     * All three tabs share reminderId 0 and the same layout, and differ only in index, fragment
     * class and title.
     */
    LIVE_HOT(0, 0, LiveHotFragment.class, R.string.hot, R.layout.fragment_live),
    LIVE_RECENT(1,0,LiveRecentFragment.class,R.string.recent,R.layout.fragment_live),
    LIVE_FOLLOW(2,0,LiveFollowFragment.class,R.string.follow,R.layout.fragment_live);

    public final int tabIndex;              // tab位置顺序
    public final int reminderId;           // 提醒id
    public final Class<? extends LiveTabFragment> clazz; // Fragment
    public final int resId;                     // 当前fragment被选中时，toolbar上的title
    public final int fragmentId;               // 当前fragment的id
    public final int layoutId;


    /**
     * @param tabIndex     tab位置顺序
     * @param reminderId  提醒id
     * @param clazz         fragment类
     * @param resId         当前fragment被选中时，toolbar上的title
     * @param layoutId      对应fragment的layoutId
     */
    private LiveTab(int tabIndex, int reminderId, Class<? extends LiveTabFragment> clazz, int resId, int layoutId) {
        this.tabIndex = tabIndex;
        this.reminderId = reminderId;
        this.clazz = clazz;
        this.resId = resId;
        // fragmentId is not a constructor argument and always equals tabIndex.
        this.fragmentId = tabIndex;
        this.layoutId = layoutId;
    }

    /**
     * 通过提醒id来返回对应的tab
     */
    public static final LiveTab fromReminderId(int reminderId) {
        // Because every tab has reminderId 0, fromReminderId(0) returns LIVE_HOT and any other id
        // returns null.
        for (LiveTab tab : LiveTab.values()) {
            if (tab.reminderId == reminderId) {
                return tab;
            }
        }

        return null;
    }

    /**
     * 通过tab的位置顺序（从0开始）来返回对应的tab
     */
    public static final LiveTab fromTabIndex(int tabIndex) {
        // For example, fromTabIndex(1) returns LIVE_RECENT, and any index outside 0 to 2 returns
        // null.
        for (LiveTab tab : LiveTab.values()) {
            if (tab.tabIndex == tabIndex) {
                return tab;
            }
        }

        return null;
    }

}
