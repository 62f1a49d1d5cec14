/*
 * Base fragment that calls initView from onViewCreated, after the layout is inflated.
 */
package com.garnenor.app.qa.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 子类在 onCreateView 里加载布局, 视图建好后在 initView 里查找控件
 */
public abstract class BaseFragment extends Fragment {

    /**
     * No-op by default, so subclasses override it only when they need view lookups.
     */
    public void initView(View view) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
}
