/*
 * Supplies one fragment page per QATab constant to a sliding-tab ViewPager. The constructor fills
 * the fragments array, indexed by each tab's tabIndex. It prefers a fragment the FragmentManager
 * already holds over a new instance. Each fragment is given this adapter and its tab before being
 * stored. Page titles come from the tab's string resource.
 */
package com.garnenor.app.qa.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.garnenor.app.qa.fragment.QATabFragment;
import com.garnenor.app.qa.model.QATab;
import com.garnenor.app.ui.viewpager.SlidingTabPagerAdapter;

import java.util.List;

public class QATabPagerAdapter extends SlidingTabPagerAdapter {

    @Override
    public int getCacheCount() {
        // Equal to the number of tabs, the same value getCount returns.
        return QATab.values().length;
    }

    public QATabPagerAdapter(FragmentManager fm, Context context, ViewPager viewPager) {
        // The application context is kept rather than the caller's context.
        super(fm, QATab.values().length, context.getApplicationContext(), viewPager);
        for (QATab item : QATab.values()) {
            QATabFragment fragment = null;
            try {
                // reuse a fragment the manager already restored, if any
                List<Fragment> fs = fm.getFragments();
                // getFragments can return null when the manager holds no fragments; the loop then
                // creates fresh instances.
                if (fs != null) {
                    for (Fragment f : fs) {
                        // This is an exact class match, not instanceof, so a subclass of
                        // item.clazz is not reused.
                        if (f.getClass() == item.clazz) {
                            fragment = (QATabFragment) f;
                            break;
                        }
                    }
                }
                if (fragment == null) {
                    fragment = item.clazz.newInstance();
                }
                // The adapter is handed over first and the tab data second.
                fragment.setState(this);
                fragment.attachTabData(item);
                // Every tabIndex must be a valid index into fragments, or this throws
                // ArrayIndexOutOfBoundsException.
                fragments[item.tabIndex] = fragment;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return QATab.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int res = 0;
        // A position with no matching tab, or a tab whose resId is 0, gets an empty title.
        QATab tab = QATab.fromTabIndex(position);
        if (tab != null) res = tab.resId;
        return res != 0 ? context.getText(res) : "";
    }


}
