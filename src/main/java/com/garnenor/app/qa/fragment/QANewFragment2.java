/*
 * Shows a paged list of questions fetched over HTTP, with pull-to-refresh and load-more on a
 * ZrcListView. initView connects the list's refresh and load-more listeners to refresh() and
 * loadMore(). Each of those builds a request for page mCurrentPage and hands the reply to
 * parseJson. parseJson turns the reply's object array into QAModel rows, which MyAdapter appends
 * and renders; a refresh's reply clears the adapter first, so page 1 replaces the list while later
 * pages extend it. mCurrentPage is the shared page cursor: refresh resets it to 1, and loadMore
 * advances it and steps it back if that request fails.
 */
package com.garnenor.app.qa.fragment;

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
 * 最新问答Fragment
 */
public class QANewFragment2 extends QATabFragment {
    /**
     * Assigned in initView; parseJson and every request callback use it without a null check, so a
     * reply is always applied to the list set up there.
     */
    private ZrcListView listView;
    private MyAdapter adapter;
    private Handler handler;
    private int pageId = -1;

    @Override
    protected void onInit() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qa_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView(view);
    }

    /**
     * 初始化界面
     */
    private void initView(View rootView) {
        // Each call builds a fresh header, footer and adapter, so a recreated view starts with an
        // empty list and then refreshes.
        listView = (ZrcListView) rootView.findViewById(R.id.zListView);
        handler = new Handler();
        //设置下拉刷新的样式
        SimpleHeader header = new SimpleHeader(getActivity());
        // Colour literals are ARGB values with a full-opacity alpha byte.
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        listView.setHeadable(header);

        //设置加载更多的样式
        SimpleFooter footer = new SimpleFooter(getActivity());
        footer.setCircleColor(0xff33bbee);
        listView.setFootable(footer);

        listView.setItemAnimForTopIn(R.anim.topitem_in);
        listView.setItemAnimForBottomIn(R.anim.bottomitem_in);

        float density = getResources().getDisplayMetrics().density;
        // Converts 50 dp to pixels for the first top offset; at density 2.0 this gives 100 px, and
        // the cast truncates, so density 1.33 gives 66 rather than 66.5.
        listView.setFirstTopOffset((int) (50 * density));
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                refresh();
            }
        });
        listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                loadMore();
            }
        });
        // The adapter is created once per view, appended to by parseJson and emptied by a refresh's reply.
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        // Triggers the list's refresh right after setup, so the first page can load without a user
        // pull.
        listView.refresh();
    }


    @Override
    public void onResume() {
        super.onResume();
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

    //请求数据  refresh
    protected void requestData(boolean refresh) {
        // A request is sent only when refresh is true; passing false returns without a request.
        // The page index is mCurrentPage as it stands, and it is not reset here.
        if (refresh) {
            String url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mCurrentPage
                    + "&pageSize=" + PAGE_SIZE;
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

    protected void sendRequestData() {
        // Requests the current page without moving mCurrentPage or clearing the adapter, so its
        // rows are appended to whatever is already shown.
        String url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mCurrentPage
                + "&pageSize=" + PAGE_SIZE;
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
        // A reply that StringUtils.isEmpty reports as empty is ignored, and the list and its
        // indicators stay as they were.
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);
                // optInt yields 0 when resultCode is missing or not numeric, so such a reply takes
                // the non-200 path and adds nothing.
                int resultCode = object.optInt("resultCode");
                // getString throws JSONException when resultMsg is absent, so a reply without it
                // is dropped by the catch below before any row is built; the value itself is not
                // kept.
                object.getString("resultMsg");
                // Only code 200 adds rows and moves the list indicators; any other code leaves
                // both unchanged.
                if (resultCode == 200) {
                    JSONArray array = object.optJSONArray("object");
                    // A reply without the array is an empty page.
                    if (array == null) {
                        array = new JSONArray();
                    }
                    ArrayList<QAModel> qaModels = new ArrayList<>();
                    JSONObject subObject;
                    QAModel qaModel;
                    // Each array element becomes one QAModel carrying only its ID and content.
                    // optString gives an empty string for a missing key, and every other model
                    // field stays at its default.
                    for (int i = 0; i < array.length(); i++) {
                        subObject = array.optJSONObject(i);
                        qaModel = new QAModel();
                        qaModel.setId(subObject.optString("ID"));
                        qaModel.setQuestion(subObject.optString("content"));
                        qaModels.add(qaModel);
                    }
                    // Rows are appended in reply order. For a refresh, the adapter was cleared
                    // just before parseJson, so page 1 replaces the list; a load-more reply
                    // extends it.
                    adapter.addDatas(qaModels);
                    // Both refresh replies and load-more replies reach these two calls, whichever
                    // request started them.
                    listView.setRefreshSuccess("加载成功");
                    listView.startLoadMore();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs when pull-to-refresh starts; it requests the first page again, whose rows replace the list.
     */
    private void refresh() {
        // Resetting the cursor before building the URL makes a refresh always ask for page 1,
        // whatever loadMore advanced it to; after pages 1 to 3 were loaded, the cursor goes back
        // to 1.
        mCurrentPage = 1;
        String url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mCurrentPage
                + "&pageSize=" + PAGE_SIZE;
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Ends the refresh indicator, showing the failure instead of a result.
                listView.setRefreshSuccess("加载失败");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("requestData", response);
                // The clear happens only when a reply arrives, so the old rows stay visible while
                // the request runs and after a failed one.
                adapter.clear();
                parseJson(response);
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });
    }

    /**
     * Runs when load-more starts and requests the page after mCurrentPage.
     */
    private void loadMore() {
        // Advancing before the request lets the URL carry the next index: with pages 1 and 2
        // shown, mCurrentPage goes from 2 to 3 and page 3 is requested.
        mCurrentPage++;
        String url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mCurrentPage
                + "&pageSize=" + PAGE_SIZE;
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The page failed: step back, and re-arm load-more so the footer stops and the
                // next scroll to the end asks for the page again.
                mCurrentPage--;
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

    protected static final int SIZE = 20;
    private ArrayList<String> msgs;
    /**
     * Shared page cursor: 1 after any refresh, raised by loadMore, and lowered again when a
     * load-more fails.
     */
    private int mCurrentPage = 1;


    /**
     * Keeps rows in one list owned by this adapter. addDatas and clear are the only methods that
     * change it, and each notifies the list view so it redraws.
     */
    private class MyAdapter extends BaseAdapter {
        private List<QAModel> list = new ArrayList<>();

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
            // The row position serves as its id, so ids follow a row's place in the list rather
            // than the question's ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; the ViewHolder tagged on it
            // saves the findViewById lookups when the view is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qa_listview_item, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.replier_major_tv);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.tvName.setMaxLines(1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The question text goes into the replier_major_tv view, which was limited to one line
            // when the holder was made.
            holder.tvName.setText(list.get(position).getQuestion());
            return convertView;
        }

        public void addDatas(List<QAModel> list) {
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }

        public void clear() {
            this.list.clear();
            this.notifyDataSetChanged();
        }

        public class ViewHolder {
            TextView tvName;
            ImageView ivAvatar;
        }
    }
}
