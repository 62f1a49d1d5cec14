/*
 * Enum of question-and-answer tabs; each tab binds an index, a reminder id, a fragment class, a
 * title string and a layout. One constant is defined. The two static lookups scan values() and
 * return the first match, or null.
 */
package com.garnenor.app.qa.model;

import com.garnenor.R;
import com.garnenor.app.qa.fragment.QANewFragment2;
import com.garnenor.app.qa.fragment.QATabFragment;

public enum QATab {
    /*
     * 最新
     */
    QA_LATEST(1, 0, QANewFragment2.class, R.string.latest, R.layout.fragment_qa_new);
    /**
     * 标签
     */
    public final int tabIndex;

    /**
     * 未读消息Id
     */
    public final int reminderId;

    /**
     * 对应Fragment
     */
    public final Class<? extends QATabFragment> clazz;

    /**
     * 名称
     */
    public final int resId;

    /**
     * ContainerFragment Id
     */
    public final int fragmentId;
    /**
     * Fragment Layout Id
     */
    public final int layoutId;

    /**
     * fragmentId is not passed in but copied from tabIndex, so the two always hold the same value.
     */
    QATab(int tabIndex, int reminderId, Class<? extends QATabFragment> clazz, int resId, int layoutId) {
        this.tabIndex = tabIndex;
        this.reminderId = reminderId;
        this.clazz = clazz;
        this.resId = resId;
        this.fragmentId = tabIndex;
        this.layoutId = layoutId;
    }

    /**
     * 根据reminderId获取tab
     */
    public static final QATab fromReminderId(int reminderId) {
        for (QATab qaTab : values()) {
            if (qaTab.reminderId == reminderId) {
                return qaTab;
            }
        }
        // Null when no tab has the given reminder id, so callers must check before use.
        return null;
    }

    /**
     * 根据tabIndex获取tab
     */
    public static final QATab fromTabIndex(int tabIndex) {
        for (QATab qaTab : values()) {
            if (qaTab.tabIndex == tabIndex) {
                return qaTab;
            }
        }
        // Null for any index other than those defined; with the single constant, only 1 matches.
        return null;
    }
}
