package com.garnenor.app.qa.base;

/**
 * 主界面导航里的一页
 */
public abstract class BaseNavigationFragment extends BaseToolbarFragment {
}
