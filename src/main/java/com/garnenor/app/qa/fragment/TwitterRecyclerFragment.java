/*
 * QAHotFragment variant whose mType is replaced from the fragment arguments when they exist.
 */
package com.garnenor.app.qa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garnenor.app.qa.qui.QAHotFragment;

/**
 * 问答列表, 布局类型取自参数 LAYOUT_MANAGER_TYPE
 */
public class TwitterRecyclerFragment extends QAHotFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Assigned after super.onCreate, so the parent's own onCreate sees the earlier mType;
            // a missing key reads as 0.
            mType = getArguments().getInt("LAYOUT_MANAGER_TYPE");
        }
    }
}
