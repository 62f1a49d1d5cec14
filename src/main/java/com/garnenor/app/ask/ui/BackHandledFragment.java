/*
 * Base for fragments whose host routes Back to them first; it calls the abstract initView from
 * onViewCreated and offers toolbar and loading-dialog helpers that act on the host activity.
 */
package com.garnenor.app.ask.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.garnenor.R;
import com.garnenor.app.widget.LoadDialog;

/**
 * 能先于宿主处理返回键的页面. 宿主实现 BackHandledInterface, 页面在 onStart 时登记自己,
 * 宿主收到返回键时先调 onBackPressed(), 返回 true 表示已处理.
 */
public abstract class BackHandledFragment extends Fragment {

    public interface BackHandledInterface {
        void setSelectedFragment(BackHandledFragment selectedFragment);
    }

    public abstract boolean onBackPressed();

    public abstract void initView(View rootView);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so subclasses can find their child views in initView.
        initView(view);
    }

    @Override
    public void onStart() {
        // Re-registers on every start, so the fragment started most recently is the one asked
        // about Back; a host that does not implement BackHandledInterface makes this cast throw
        // ClassCastException.
        super.onStart();
        ((BackHandledInterface) getActivity()).setSelectedFragment(this);
    }

    /**
     * 布局里的 Toolbar(id toolbar) 成为 ActionBar 并显示返回箭头, android.R.id.home 交给页面的 onOptionsItemSelected
     */
    public void setToolbar(View rootView) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without this the fragment's onOptionsItemSelected never receives the home arrow item.
        setHasOptionsMenu(true);
    }

    /**
     * 宿主已有 Toolbar 时隐藏布局里的 Toolbar
     */
    public void hideToolbar(View rootView) {
        rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);
        setHasOptionsMenu(true);
    }

    public void showLoading() {
        LoadDialog.show(getActivity(), "正在努力加载...");
    }

    public void dismissLoading() {
        LoadDialog.dismiss(getActivity());
    }
}
