/*
 * Shows a dialog listing schools read line by line from a bundled text asset, revealing them
 * twenty at a time as the user scrolls to the list footer, and passes the name of the checked
 * school to a listener when OK is tapped. onCreate builds the views, sizes the window, creates the
 * adapter and then calls onRefresh, which loads the whole asset into memory and shows the first
 * page. requestData cuts later pages from that same in-memory list whenever onScrollStateChanged
 * finds the footer at the bottom. Once a page comes back shorter than twenty, the data state turns
 * loaded, the footer says there is nothing more, and paging stops.
 */
package com.garnenor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garnenor.R;
import com.garnenor.app.user.login.adapter.SchoolAdapter;
import com.garnenor.app.user.model.School;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 学校选择对话框
 */
public class SchoolPickerDialog extends Dialog implements View.OnClickListener, AbsListView.OnScrollListener {

    public static final int LISTVIEW_ACTION_NONE = -1;

    public static final int LISTVIEW_ACTION_INIT = 1;

    public static final int LISTVIEW_ACTION_REFRESH = 2;

    public static final int LISTVIEW_ACTION_SCROLL = 3;
    /**
     * mState is compared against MESSAGE_STATE_EMPTY to block paging, while dataState takes the
     * STATE_ values, and STATE_LOADED is what ends further pages.
     */
    static final int MESSAGE_STATE_EMPTY = 0;
    static final int MESSAGE_STATE_FULL = 1;
    static final int STATE_LOADING = 0;
    static final int STATE_LOADED = 1;
    static final int STATE_NONE = -1;
    private ListView listview;
    private SchoolAdapter schoolAdapter;
    private TextView title;
    private Button btnCancel;
    private Button btnOk;
    /**
     * One-based page number; page n covers list indices (n-1)*20 up to n*20.
     */
    private int mCurrentPage = 1;
    private int mState = STATE_NONE;// 标识当前listview的功能
    private int mListViewAction = LISTVIEW_ACTION_NONE;
    private int dataState = STATE_NONE;// 标识当前listview的数据状态是否已全部加载完毕或正在加载...
    private OnSchoolPikerListener mlistener;  //获取学校名


    private View mFooterView;
    private TextView mFooterTextView;
    private View mFooterProgressBar;


    /**
     * All schools from the asset, held in memory; it is null until initSchoolDatas runs, and each
     * page shown is a subList view into it.
     */
    private List<School> datas;


    public SchoolPickerDialog(Context context, boolean isSchool, OnSchoolPikerListener listener) {
        this(context, R.style.shool_custom_dialog, listener);
    }

    public SchoolPickerDialog(Context context, int theme, OnSchoolPikerListener listener) {
        super(context, theme);
        this.mlistener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mView = LayoutInflater.from(this.getContext()).inflate(R.layout.shool_dialog_listview_layout, null);
        title = (TextView) mView.findViewById(R.id.title);
        title.setText("学校");
        listview = (ListView) mView.findViewById(R.id.school_listview);
        btnCancel = (Button) mView.findViewById(R.id.btnCancel);
        btnOk = (Button) mView.findViewById(R.id.btnOk);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        // The footer is only inflated here; setupListView attaches it to the list later.
        mFooterView = LayoutInflater.from(getContext()).inflate(
               R.layout.listview_footer, null);
        mFooterProgressBar = mFooterView.findViewById(R.id.listview_foot_progress);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.listview_foot_more);
        setContentView(mView);
        setCancelable(true);
        // Order matters: the adapter must exist before setupListView attaches it, and onRefresh
        // comes last because requestData fills that adapter.
        initDialogSize();
        getAdapter();
        setupListView();
        onRefresh();
    }

    public void getAdapter() {
        schoolAdapter = new SchoolAdapter();
    }

    protected void setupListView() {
        listview.setOnScrollListener(this);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.addFooterView(mFooterView);
        listview.setAdapter(schoolAdapter);
    }

    public void initDialogSize() {
        Window dialogWindow = this.getWindow();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;  //设置高度
        // Width is 80% of the screen width, so a 1080 px wide screen gives 864 px; height follows
        // the content.
        p.width = (int) (d.widthPixels * 0.8); //设置宽度
        dialogWindow.setAttributes(p);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;

            case R.id.btnOk:
                // Reads the position checked under the single-choice mode set in setupListView. With no
                // school checked (none yet, or the footer row) nothing is picked and the dialog stays.
                if (listview.getCheckedItemPosition() < 0 || listview.getCheckedItemPosition() >= schoolAdapter.getCount()) {
                    break;
                }
                School school = schoolAdapter.getItem(listview.getCheckedItemPosition());
                mlistener.onSchoolPicker(school.getName());
                dismiss();
                break;
        }
    }

    //listener回调
    public interface OnSchoolPikerListener {
        public void onSchoolPicker(String schoolName);
    }

    public void initMajorDatas() {
    }

    public void initSchoolDatas() {
        datas = new ArrayList<>();
        try {
            // Each line of schools.txt, decoded as UTF-8, becomes one School; on an IOException
            // the list keeps whatever lines were read before the failure, possibly none.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open("schools.txt"), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                datas.add(new School(line));
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (null == schoolAdapter || schoolAdapter.getCount() == 0) {
            return;
        }
        // Paging continues only while dataState is neither loaded nor loading and mState is not
        // the empty state.
        if (dataState != STATE_LOADED
                && dataState != STATE_LOADING
                && mState != MESSAGE_STATE_EMPTY) {
            boolean scrollEnd = false;
            try {
                // The end is reached when the footer's position equals the last visible position,
                // that is, the footer row is on screen at the bottom; any exception from the
                // lookup counts as not at the end.
                if (absListView!= null && absListView.getPositionForView(mFooterView) == absListView.getLastVisiblePosition())
                    scrollEnd = true;
            } catch (Exception e) {
                scrollEnd = false;
            }

            if (scrollEnd) {
                // Advancing the page before requestData makes it slice the next twenty entries.
                mCurrentPage++;
                requestData();
            }
        }
    }


    public void onRefresh() {
        // Restarting at page 1 also rereads the asset, and requestData then clears the adapter
        // before adding the first page.
        mCurrentPage = 1;
        initSchoolDatas();
        requestData();
    }

    private void requestData() {
        if (datas != null) {
            // Both bounds are clamped to the list size, so a page past the end is empty rather
            // than throwing; with 45 schools, page 3 is indices 40 to 45, five entries, which
            // marks the data loaded.
            List<School> page = datas.subList(Math.min((mCurrentPage - 1) * 20, datas.size()), Math.min(mCurrentPage * 20, datas.size()));
            if (page.size() < 20) {
                dataState = STATE_LOADED;
                setFooterFullState();

            }
            if (mCurrentPage == 1) {
                schoolAdapter.clear();
            }
            schoolAdapter.addData(page);
        }
    }

    /**
     * 加载列表列表到底部是显示
     */
    void setFooterFullState() {
        if (mFooterView != null) {
            mFooterProgressBar.setVisibility(View.GONE);
            mFooterTextView.setText(R.string.loading_no_more);
        }
    }

    /**
     * 加载列表列表滚动时显示
     */
    void setFooterLoadingState() {
        if (mFooterView != null) {
            mFooterProgressBar.setVisibility(View.VISIBLE);
            mFooterTextView.setText(R.string.loading);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
