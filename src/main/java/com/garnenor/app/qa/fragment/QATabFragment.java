/*
 * Base for Q&A tab pages: onInit runs during onCreate, and the owning adapter supplies itself and
 * the tab data through setState and attachTabData.
 */
package com.garnenor.app.qa.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garnenor.app.qa.model.QATab;
import com.garnenor.app.ui.viewpager.SlidingTabPagerAdapter;

/**
 * 问答标签页的基类, 由 QATabPagerAdapter 按 QATab 创建
 */
public abstract class QATabFragment extends Fragment {

    protected static final int PAGE_SIZE = 20;

    protected SlidingTabPagerAdapter tabAdapter;
    protected QATab tabData;

    protected abstract void onInit();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onInit sees tabAdapter and tabData only if they were set before the fragment's onCreate.
        onInit();
    }

    public void setState(SlidingTabPagerAdapter adapter) {
        this.tabAdapter = adapter;
    }

    public void attachTabData(QATab tab) {
        this.tabData = tab;
    }
}
