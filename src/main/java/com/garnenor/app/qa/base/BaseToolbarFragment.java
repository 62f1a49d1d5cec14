/*
 * Toolbar setup helpers for fragments: installToolbar makes the layout toolbar the host's
 * ActionBar and caches it with any pending title, and the two public variants then show a drawer
 * indicator or no home icon.
 */
package com.garnenor.app.qa.base;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.garnenor.R;

/**
 * 自带 Toolbar(id toolbar) 的页面. 宿主界面实现 ToggleDrawerCallBack 时, 页面的 Toolbar 成为 ActionBar;
 * 点左上角图标时 android.R.id.home 交给页面的 onOptionsItemSelected.
 */
public abstract class BaseToolbarFragment extends BaseFragment {

    public interface ToggleDrawerCallBack {
        void openDrawer();
    }

    private ActionBar mActionBar;
    /**
     * Remembered so a title set before the toolbar is installed is applied when it is.
     */
    private String mTitle;

    /**
     * 显示侧边栏图标. 宿主没有侧边栏(自己已有 Toolbar)时隐藏页面的 Toolbar, 菜单放在宿主的 Toolbar 上, 由宿主负责返回
     */
    public void setToolbarDrawer(View rootView) {
        if (!(getActivity() instanceof ToggleDrawerCallBack)) {
            rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);
            setHasOptionsMenu(true);
            return;
        }
        Toolbar toolbar = installToolbar(rootView);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        // DrawerArrowDrawable replaces the default back arrow with the drawer indicator.
        mActionBar.setHomeAsUpIndicator(new DrawerArrowDrawable(toolbar.getContext()));
    }

    /**
     * 关掉侧边栏图标, 只显示标题
     */
    public void closeToolbarDrawer(View rootView) {
        installToolbar(rootView);
        mActionBar.setDisplayHomeAsUpEnabled(false);
    }

    public void setTitle(String title) {
        mTitle = title;
        // Before installToolbar runs mActionBar is null, so the title is only stored.
        if (mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    private Toolbar installToolbar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        mActionBar = activity.getSupportActionBar();
        if (mTitle != null) {
            mActionBar.setTitle(mTitle);
        }
        // Needed for onOptionsItemSelected to receive the home item.
        setHasOptionsMenu(true);
        return toolbar;
    }
}
