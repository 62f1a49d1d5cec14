/*
 * Hosts the asker's main screen. onCreate builds matching menus in the bottom bar and the side
 * drawer from getPageTitles, and both menus lead to showPage, which swaps fragments inside
 * main_content. A tap in the drawer only sets the bottom bar's selected id, so the bottom bar's
 * listener does the page switch and the two menus stay in step. Subclasses change the tabs by
 * overriding getPageTitles and newPage, and the two must agree in length and index. Pages are
 * found again by tag, so they survive recreation without being added twice.
 */
package com.garnenor.app.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.garnenor.R;
import com.garnenor.app.AppManager;
import com.garnenor.app.base.BaseActivity;
import com.garnenor.app.qa.base.BaseToolbarFragment;
import com.garnenor.app.qa.qui.MyFragment;
import com.garnenor.app.qa.qui.NavQAFragment;

/**
 * 提问者主页: 首页(NavQAFragment) 和 我的(MyFragment), 底部栏和侧边栏切换
 */
public class QMainActivity extends BaseActivity implements BaseToolbarFragment.ToggleDrawerCallBack {

    private DrawerLayout drawerLayout;
    private NavigationView navView;
    private BottomNavigationView bottomNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppManager.getAppManager().addActivity(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        navView = (NavigationView) findViewById(R.id.main_nav_view);
        bottomNav = (BottomNavigationView) findViewById(R.id.main_bottom_nav);
        int[] titles = getPageTitles();
        int[] icons = {R.drawable.ic_main_tab_home, R.drawable.ic_main_tab_my};
        // Item ids are Menu.FIRST plus the index in both menus, so subtracting Menu.FIRST from an
        // id gives back the page position. icons has two entries, so titles may hold at most two.
        for (int i = 0; i < titles.length; i++) {
            bottomNav.getMenu().add(Menu.NONE, Menu.FIRST + i, i, titles[i]).setIcon(icons[i]);
            navView.getMenu().add(Menu.NONE, Menu.FIRST + i, i, titles[i]).setIcon(icons[i]).setCheckable(true);
        }
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Example: the second item has id Menu.FIRST + 1, which gives position 1.
                // Returning true marks the item as selected.
                showPage(item.getItemId() - Menu.FIRST);
                return true;
            }
        });
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Setting the bottom bar's selection fires its listener, which calls showPage, so
                // the drawer never switches pages itself.
                bottomNav.setSelectedItemId(item.getItemId());
                drawerLayout.closeDrawers();
                return true;
            }
        });
        // After recreation the fragment manager restores the tagged pages, so adding page 0 again
        // would duplicate it.
        if (savedInstanceState == null) {
            showPage(0);
        }
    }

    protected int[] getPageTitles() {
        return new int[]{R.string.main_tab_home, R.string.main_tab_my};
    }

    protected Fragment newPage(int position) {
        return position == 0 ? NavQAFragment.newInstance() : MyFragment.newInstance();
    }

    /**
     * 页面只 attach/detach, 重新显示时会重建视图, 页面的 Toolbar 再次成为 ActionBar
     */
    private void showPage(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Walks every tab. The chosen page is added on first use or reattached, and every other
        // page present is detached, so only one page's view exists at a time.
        for (int i = 0; i < getPageTitles().length; i++) {
            // The tag is how later calls and restored state find each page again.
            String tag = "main_page_" + i;
            Fragment page = fm.findFragmentByTag(tag);
            if (i == position) {
                if (page == null) {
                    transaction.add(R.id.main_content, newPage(i), tag);
                } else {
                    transaction.attach(page);
                }
            } else if (page != null) {
                transaction.detach(page);
            }
        }
        // commit only schedules the change, which then runs on the main thread.
        transaction.commit();
        // Keeps the drawer's check mark on the shown page, including on the first call from
        // onCreate.
        navView.setCheckedItem(Menu.FIRST + position);
    }

    @Override
    public void openDrawer() {
        // Called by a hosted toolbar page through ToggleDrawerCallBack.
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            // With the drawer closed, back removes this activity through AppManager rather than
            // through super.onBackPressed.
            AppManager.getAppManager().finishActivity(this);
        }
    }
}
