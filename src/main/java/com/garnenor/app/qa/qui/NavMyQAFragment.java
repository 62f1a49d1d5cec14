/*
 * Hosts a two-tab pager of answered and unanswered question lists, titled "问答", with a floating
 * ask button and the toolbar drawer enabled. getTitles supplies the tab labels, and getFragment
 * builds each page by matching the label at the requested position. The toolbar offers search, and
 * the home button opens the host activity's drawer.
 */
package com.garnenor.app.qa.qui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garnenor.R;
import com.garnenor.app.qa.base.BaseNavPagerFragment;
import com.garnenor.app.qa.base.BaseNavigationFragment;
import com.garnenor.app.qa.base.BaseToolbarFragment;
import com.garnenor.app.search.ui.GlobalSearchActivity;
import com.garnenor.app.utils.UIHelper;

public class NavMyQAFragment extends BaseNavPagerFragment {

    private FloatingActionButton fab_ask_question;
    public static BaseNavigationFragment newInstance(){
        return new NavMyQAFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nav_twitter, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

    }

    @Override
    public void initView(View rootView) {
        fab_ask_question = (FloatingActionButton)rootView.findViewById(R.id.fab);
        // The button is wired and made visible here; a tap opens the ask-question screen through
        // UIHelper.
        fab_ask_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("fab_ask_question", "UIHelper.showAskQuestionActivity(getActivity());");
                UIHelper.showAskQuestionActivity(getActivity());
            }
        });
        fab_ask_question.setVisibility(View.VISIBLE);

        // This pairs with the home-button branch in onOptionsItemSelected, which opens the drawer.
        setToolbarDrawer(rootView);
        setTitle("问答");
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.main_toolbar_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean showed = true;
        int id = item.getItemId();
        // Search starts the global search screen. Home casts the host activity to
        // ToggleDrawerCallBack, so any activity hosting this fragment must implement it or the tap
        // throws. Both cases return true; other items defer to the superclass.
        if (id == R.id.main_search_menu) {
            GlobalSearchActivity.start(getActivity());
        } else if (id == android.R.id.home) {
            ((BaseToolbarFragment.ToggleDrawerCallBack) getActivity()).openDrawer();
        } else {
            showed = super.onOptionsItemSelected(item);
        }
        return showed;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String[] getTitles() {
        // A new array is built on each call. getFragment matches against these exact strings, so
        // changing a label here means changing it there too.
        return new String[]{"已回答","未回答"};
    }

    @Override
    protected Fragment getFragment(int position) {
        Fragment fragment = null;
        // A position outside 0 to 1 throws ArrayIndexOutOfBoundsException, and a label with no
        // branch leaves the result null. Example: position 1 reads "未回答" and yields
        // QAMyNoRepliedFragment.
        String title = getTitles()[position];
        if (title.equals("已回答")) {
            fragment = new QAMyRepliedFragment();
        } else if (title.equals("未回答")) {
            fragment = new QAMyNoRepliedFragment();
        }
        return fragment;
    }
}
