/*
 * Reuses the main screen of QMainActivity for answerers, changing only the tab titles and the page
 * factory so that tab 0 is the Q&A list and tab 1 the profile page.
 */
package com.garnenor.app.ui.activity;

import android.support.v4.app.Fragment;

import com.garnenor.R;
import com.garnenor.app.qa.aui.AMyFragment;
import com.garnenor.app.qa.qui.NavMyQAFragment;

/**
 * 回答者主页: 问答(NavMyQAFragment) 和 我的(AMyFragment)
 */
public class AMainActivity extends QMainActivity {

    @Override
    protected int[] getPageTitles() {
        return new int[]{R.string.main_tab_qa, R.string.main_tab_my};
    }

    @Override
    protected Fragment newPage(int position) {
        return position == 0 ? NavMyQAFragment.newInstance() : AMyFragment.newInstance();
    }
}
