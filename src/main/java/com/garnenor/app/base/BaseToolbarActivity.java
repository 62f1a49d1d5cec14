package com.garnenor.app.base;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.garnenor.R;

/**
 * 带 Toolbar 的界面基类, 布局里的 Toolbar id 为 toolbar
 */
public class BaseToolbarActivity extends BaseActivity {

    /**
     * 把布局中的 Toolbar 设为 ActionBar, 显示标题和返回箭头(android.R.id.home 由子类处理)
     */
    public void setToolbar(String title) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
