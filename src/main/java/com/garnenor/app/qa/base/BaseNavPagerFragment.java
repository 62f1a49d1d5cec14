/*
 * Navigation page that builds a FragmentPagerAdapter from getTitles and getFragment after the view
 * is created, then links the TabLayout to the ViewPager so tab labels come from the titles.
 */
package com.garnenor.app.qa.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garnenor.R;

/**
 * 带标签页的导航页: 子类的布局里要有 TabLayout(id tabs) 和 ViewPager(id viewpager).
 * 子类覆盖 initView 不必调用 super, 标签页在 initView 之后建立.
 */
public abstract class BaseNavPagerFragment extends BaseNavigationFragment {

    protected abstract String[] getTitles();

    protected abstract Fragment getFragment(int position);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Titles are read once; the page count stays at this array's length for the adapter's
        // life.
        final String[] titles = getTitles();
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The child fragment manager is used because these pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when it has no fragment yet for that
                // position.
                return getFragment(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
