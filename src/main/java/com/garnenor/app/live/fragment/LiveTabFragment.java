/*
 * Base for the recording tabs that calls onInit from onCreate, before any view exists, so onInit
 * must not touch views.
 */
package com.garnenor.app.live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 录音讲课标签页的基类, 由 LiveTab 按类创建
 */
public abstract class LiveTabFragment extends Fragment {

    protected abstract void onInit();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit();
    }
}
