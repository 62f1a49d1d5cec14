/*
 * Shows a paged list of questions in a pull-to-refresh list, and each resume attaches a new
 * header, footer and adapter to the list and then starts a refresh. refresh and loadMore each
 * fetch one page from the question list endpoint, using mCurrentPage and PAGE_SIZE, and pass the
 * reply to parseJson. parseJson turns the JSON array into QAModel rows and appends them to the
 * adapter. A refresh resets the page to 1 and clears the adapter when its reply arrives, while
 * load-more advances the page first and steps it back on failure. After each accepted page,
 * parseJson ends the refresh indicator and re-arms load-more.
 */
package com.garnenor.app.live.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnenor.R;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.widget.LoadDialog;
import com.melberen.widget.SimpleFooter;
import com.melberen.widget.SimpleHeader;
import com.melberen.widget.ZrcListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends LiveTabFragment so that LiveTab can name it as the fragment class for its recent tab.
 */
public class LiveRecentFragment extends LiveTabFragment {
    private View rootView;
    private Handler handler;
    private ZrcListView listView;
    private MyAdapter adapter;
    protected static final int SIZE = 20;
    private int pageId = -1;
    private ArrayList<String> msgs ;
    /**
     * A 1-based page index sent as pageIndex; refresh sets it to 1 and loadMore advances it before
     * each request.
     */
    private int mCurrentPage = 1;
    /**
     * The number of rows asked for per page, sent as pageSize.
     */
    private int PAGE_SIZE = 20;


    @Override
    protected void onInit() {

    }


    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in rootView, so a later onCreateView on the same instance
        // returns that view instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_qa_new, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        initView(rootView);

    }


    private void initView(View rootView) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is looked up here rather than in onViewCreated, so every resume re-binds the
        // listeners, header, footer and a new empty adapter to it.
        listView = (ZrcListView) rootView.findViewById(R.id.zListView);
        handler = new Handler();


        // Converts the 50 dp top offset to pixels; at density 3.0 it becomes 150 px, and at 1.5 it
        // becomes 75 px.
        float density = getResources().getDisplayMetrics().density;

        // 设置样式
        listView.setFirstTopOffset((int) (50 * density));
        SimpleHeader header = new SimpleHeader(getActivity());
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listView.setHeadable(header);

        // 设置加载更多的样式
        SimpleFooter footer = new SimpleFooter(getActivity());
        footer.setCircleColor(0xff33bbee);
        listView.setFootable(footer);

        // 设置列表项出现动画
        listView.setItemAnimForTopIn(R.anim.topitem_in);
        listView.setItemAnimForBottomIn(R.anim.bottomitem_in);

        // 下拉刷新事件回调
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });

        // 加载更多事件回调
        listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });

        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        // Starts a pull-to-refresh from code, which fires the refresh listener and so loads page 1
        // into the new adapter.
        listView.refresh(); // 主动下拉刷新

    }

    @Override
    public void onPause() {
        super.onPause();
    }



    private void showLoading() {
        LoadDialog.show(getActivity(), "正在努力加载...");
    }

    private void dismissLoading() {
        LoadDialog.dismiss(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Fetches only when refresh is true and does nothing when it is false; the reply is parsed
     * without clearing the adapter first.
     */
    protected void requestData(boolean refresh) {

        if (refresh) {
            String url =
                    "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?"
                            + "pageIndex="+mCurrentPage
                            + "&pageSize="+PAGE_SIZE;
            OkHttpUtils.getAsync(url, 101, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e("requestData", response);
                    parseJson(response);

                }

                @Override
                public void inProgress(float progress, long total, int id) {

                }
            });
        }
    }

    //加载数据的方法
    protected void sendRequestData() {
        // Fetches the current page without changing mCurrentPage or clearing rows, so whatever
        // comes back is appended to the existing rows.
        String url =
                "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?"
                        + "pageIndex="+mCurrentPage
                        + "&pageSize="+PAGE_SIZE;
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("sendRequestData", response);
                parseJson(response);
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });
    }


    private void parseJson(String response) {
        // An empty or null reply is ignored and leaves the list state unchanged.
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optInt yields 0 when resultCode is missing, which fails the 200 check below;
                // getString instead throws when resultMsg is missing, so that page is dropped in
                // the catch.
                int resultCode = jsonObject.optInt("resultCode");
                String resultMsg = jsonObject.getString("resultMsg");
                // Any other result code leaves the adapter and both list indicators unchanged.
                if (resultCode == 200) {
                    JSONArray jsonArray = jsonObject.optJSONArray("object");
                    // A reply without the array (no questions) reads as an empty page.
                    if (jsonArray == null) {
                        jsonArray = new JSONArray();
                    }
                    ArrayList<QAModel> qaModels = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        QAModel qaModel = new QAModel();
                        // optString gives an empty string for a missing field, so the row is still
                        // added.
                        qaModel.setId(object.optString("ID"));
                        qaModel.setQuestion(object.optString("content"));
                        qaModels.add(qaModel);
                    }
                    // Rows are appended, not replaced; a refresh clears the adapter before its
                    // page is parsed.
                    adapter.addDatas(qaModels);

                    // Ends the pull-to-refresh indicator, then re-arms load-more so the footer can
                    // call loadMore at the next scroll to the end.
                    listView.setRefreshSuccess("加载成功"); // 通知加载成功
                    listView.startLoadMore(); // 开启LoadingMore功能
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void refresh(){
        // Always starts again from page 1, however many pages load-more has already fetched.
        mCurrentPage = 1;
        String url =
                "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?"
                        + "pageIndex="+mCurrentPage
                        + "&pageSize="+PAGE_SIZE;
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Ends the refresh indicator, showing the failure instead of a result.
                listView.setRefreshSuccess("加载失败");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("requestData", response);
                // Clearing happens in the reply rather than before the request, so the old rows
                // stay visible while the request is in flight and are kept if it fails.
                adapter.clear();
                parseJson(response);

            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });
    }

    private void loadMore(){
        // The page is advanced before the request so the URL asks for the next page; for example,
        // after a refresh of page 1, the first load-more asks for page 2.
        mCurrentPage++;
        String url =
                "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?"
                        + "pageIndex="+mCurrentPage
                        + "&pageSize="+PAGE_SIZE;
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The same page is asked for again at the next scroll to the end.
                mCurrentPage--;
                // Re-arms the footer here, because parseJson, which normally does this, is not
                // reached when the request fails.
                listView.startLoadMore();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("requestData", response);
                parseJson(response);

            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });
    }

    /**
     * Holds the rows gathered so far and shows each row's question text; the list only grows
     * through addDatas or empties through clear, and each is followed by notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        private List<QAModel> list = new ArrayList<>();
        public class ViewHolder {
            TextView tvName;
            ImageView ivAvatar;
        }

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id follows the slot rather than the question
            // across a clear and reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row view is inflated and its child views stored in a ViewHolder tag only when no
            // recycled view is given; recycled views reuse their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.qa_listview_item, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.replier_major_tv);
                holder.ivAvatar = (ImageView) convertView
                        .findViewById(R.id.iv_avatar);
                holder.tvName.setMaxLines(1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(list.get(position).getQuestion());
            return convertView;
        }

        public void addDatas(List<QAModel> list) {
            // Appends the new rows, so earlier pages stay above the new ones; an empty list still
            // triggers a redraw.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }
    }
}
