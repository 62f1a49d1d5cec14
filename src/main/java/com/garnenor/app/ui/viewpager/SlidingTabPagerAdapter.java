/*
 * Base pager adapter that serves fragments from a fixed-size array filled by subclasses; the array
 * length is the page count.
 */
package com.garnenor.app.ui.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * 标签页适配器: 子类在构造时把每页放进 fragments, ViewPager 保留 getCacheCount() 页不销毁
 */
public abstract class SlidingTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Sized by count in the constructor, and getItem returns null for any slot left unfilled.
     */
    protected Fragment[] fragments;
    protected Context context;
    protected ViewPager viewPager;

    public SlidingTabPagerAdapter(FragmentManager fm, int count, Context context, ViewPager viewPager) {
        super(fm);
        this.fragments = new Fragment[count];
        this.context = context;
        this.viewPager = viewPager;
        // This runs inside the base constructor, before the subclass constructor body, so
        // getCacheCount must not depend on subclass fields.
        viewPager.setOffscreenPageLimit(getCacheCount());
    }

    public abstract int getCacheCount();

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
