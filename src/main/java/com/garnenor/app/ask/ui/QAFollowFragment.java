/*
 * Shows a paged list of the users that the last-logged-in user follows, fetched as JSON from a
 * remote listFollowUser endpoint, and renders each one as a replier card through the inner
 * adapter. initView wires up the SwipeToLoadLayout and the RecyclerView, and onActivityCreated
 * then starts a refresh, which resets to page 1, empties the adapter and sends the first request.
 * Scrolling to the bottom starts a load-more, which requests the next page. Both paths pass the
 * reply to parseJson, which builds QAModel objects and appends them to the adapter. The callbacks
 * share mPageNum, isNotMore and the adapter's list, and a page shorter than mPageSize marks the
 * end of the data.
 */
package com.garnenor.app.ask.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.qa.listen.OnItemClickListener;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.widget.CircleImageView;
import com.garnenor.app.widget.recyclerview.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh, load-more and item-click listener: the swipe layout calls back into
 * onRefresh and onLoadMore, and the adapter receives this fragment as its listener.
 * swipeToLoadLayout and mAdapter are set in initView and are used by every later callback, so they
 * must exist before onActivityCreated posts the refresh.
 */
public class QAFollowFragment extends BackHandledFragment implements OnRefreshListener, OnLoadMoreListener, OnItemClickListener {

    /**
     * Layout choices for mType, as picked in initView: 0 is a linear list, 1 is a two-column grid
     * and 2 is a two-column vertical staggered grid.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    protected RecyclerView recyclerView;
    protected SwipeToLoadLayout swipeToLoadLayout;
    protected MYAdapter mAdapter;
    /**
     * Read in initView to choose the layout manager; the shown code never assigns it, so it keeps
     * its default of 0, which is TYPE_LINEAR.
     */
    protected int mType;
    /**
     * The 1-based page index sent as pageIndex; onRefresh resets it to 1 and onLoadMore advances
     * it.
     */
    protected int mPageNum = 1;
    /**
     * The number of rows requested each time, and also the threshold: a page with fewer rows than
     * this is treated as the last one.
     */
    protected int mPageSize = 20;
    /**
     * Set by parseJson when a page comes back short, so the next onLoadMore disables load-more
     * instead of sending a request; onRefresh clears it.
     */
    protected boolean isNotMore = false;

    /**
     * The last request URL, built by onRefresh or onLoadMore from pageIndex, pageSize and the user
     * ID returned by UserHelper.
     */
    protected String url;

    /**
     * Creates the fragment with no arguments, so all of its state starts from the field defaults.
     */
    public static QAFollowFragment newInstance() {
        QAFollowFragment fragment = new QAFollowFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qa_listened, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Posting defers setRefreshing(true) until the layout has been laid out; starting the
        // refresh is what leads to onRefresh loading page 1.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running indicator while the fragment is paused so it is not left spinning; a
        // request already in flight keeps going, and its callback switches the indicator off again
        // when it finishes.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }

        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onItemClick(View view, int position, QAModel model) {

    }

    @Override
    public void onLoadMore() {

        // After a short page has been seen, load-more is switched off entirely and only onRefresh
        // turns it back on. For example, a second page of 12 rows sets isNotMore, so the next
        // scroll to the bottom ends up here.
        if (isNotMore) {
            swipeToLoadLayout.setLoadMoreEnabled(false);
        } else {

            // The page counter is advanced before the request is sent. For example, after the
            // first page, pageIndex=2&pageSize=20 is requested. A failed request steps it back, so
            // the next scroll to the bottom asks for the same page again.
            mPageNum++;
            url = "https://203.0.113.10:8443/salt/salt2rice/userInfo/listFollowUser?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&userID=" + UserHelper.getLastLoginUserID(getActivity(), "");
            // The request id 101 is passed through to the callback, but the callback does not read
            // it.
            OkHttpUtils.getAsync(url, 101, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Undoes the advance made above, so a retry asks for the same page.
                    mPageNum--;
                    swipeToLoadLayout.setLoadingMore(false);
                }

                @Override
                public void onResponse(String response, int id) {
                    parseJson(response);
                    // The indicator stops after each page, so the next scroll to the bottom loads
                    // the page after it.
                    swipeToLoadLayout.setLoadingMore(false);
                }

                @Override
                public void inProgress(float progress, long total, int id) {

                }
            });

        }
    }

    @Override
    public void onRefresh() {

        // Starts over from page 1 and drops the rows already shown before the request is sent, so
        // the list stays empty while the reload runs.
        mPageNum = 1;
        url = "https://203.0.113.10:8443/salt/salt2rice/userInfo/listFollowUser?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&userID=" + UserHelper.getLastLoginUserID(getActivity(), "");
        mAdapter.clear();
        isNotMore = false;
        // Turns load-more back on, since onLoadMore may have switched it off after a short page.
        swipeToLoadLayout.setLoadMoreEnabled(true);
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                // On failure the indicator stops and the list stays empty, because it was cleared
                // above.
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {

                parseJson(response);
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });
    }

    /**
     * Parses one page reply of the form resultCode, resultMsg and an object array, then appends
     * its rows to the adapter. Empty text is ignored, a resultCode other than 200 changes nothing,
     * and malformed JSON is caught and logged, so in that case no rows are added.
     */
    protected void parseJson(String response) {

        if (!StringUtils.isEmpty(response)) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                int resultCode = jsonObject.optInt("resultCode");
                // getString throws JSONException when resultMsg is absent, so the catch below
                // drops such a reply even when resultCode is 200.
                jsonObject.getString("resultMsg");
                if (resultCode == 200) {

                    JSONArray jsonArray = jsonObject.optJSONArray("object");
                    // A reply without the array (no follows) reads as an empty page.
                    if (jsonArray == null) {
                        jsonArray = new JSONArray();
                    }
                    // A page shorter than mPageSize ends the load-more indicator here; for
                    // example, 7 rows out of 20.
                    if(mPageSize > jsonArray.length()) {
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                    List<QAModel> qaModels = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject subObject = jsonArray.optJSONObject(i);
                        QAModel qaModel = new QAModel();

                        // ID fills both the model id and the replier id. The opt getters return an
                        // empty string, 0 or NaN for missing keys, so a missing field does not
                        // throw.
                        qaModel.setId(subObject.optString("ID"));
                        qaModel.setReplierAvatar(subObject.optString("photo"));
                        qaModel.setReplierID(subObject.optString("ID"));
                        qaModel.setReplierDegree(subObject.optString("degree"));
                        qaModel.setReplierGrade(subObject.optString("grade"));
                        qaModel.setReplierMajor(subObject.optString("major"));
                        qaModel.setReplierNick(subObject.optString("nickName"));
                        qaModel.setReplierSummary(subObject.optString("summary"));
                        qaModel.setReplierUnivName(subObject.optString("univName"));

                        qaModel.setReplierFollowCount(subObject.optInt("followCount"));
                        qaModel.setReplierFollowStatus(subObject.optInt("followStatus"));

                        // optDouble returns NaN when price is missing, and the adapter then prints
                        // NaN after the ¥ sign.
                        qaModel.setReplierPaying(subObject.optDouble("price"));
                        qaModel.setReplierSex(subObject.optInt("sex"));


                        qaModels.add(qaModel);

                    }

                    // With mPageSize at 20, a page of 20 rows leaves isNotMore false and the next
                    // scroll to the bottom asks for the following page; a page of 0 to 19 rows
                    // marks the end.
                    if(qaModels.size() < mPageSize) {
                        isNotMore = true;
                    }
                    // setList appends rather than replaces, so pages pile up in order; onRefresh
                    // empties the list first.
                    mAdapter.setList(qaModels);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private boolean hadIntercept = true;

    // Returns false (not handled) while hadIntercept is set; otherwise consumes this press and re-arms the flag.
    @Override
    public boolean onBackPressed() {
        if (hadIntercept) {
            return false;
        } else {
            hadIntercept = true;
            return true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu removes any items the host activity added, so this screen shows no
        // menu items.
        menu.clear();
    }

    @Override
    public void initView(View mRootView) {
        hideToolbar(mRootView);
        // The adapter is built with this fragment as its item-click listener.
        mAdapter = new MYAdapter(TYPE_LINEAR, this);

        // swipe_target is the id SwipeToLoadLayout uses to find its scrolling child.
        swipeToLoadLayout = (SwipeToLoadLayout) mRootView.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.swipe_target);

        RecyclerView.LayoutManager layoutManager = null;
        // For an mType outside 0 to 2, layoutManager stays null.
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(getContext());
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }

        recyclerView.setLayoutManager(layoutManager);


        // Adds a black divider of size 10 between rows, laid out in the vertical direction.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(getActivity(),LinearLayoutManager.VERTICAL,10, ContextCompat.getColor(getActivity(), R.color.black)));

        recyclerView.setAdapter(mAdapter);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops and the list cannot move any further down (direction 1
                // means down), load-more starts, which calls onLoadMore for the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Holds the rows from every page loaded so far and binds each one to a replier card; the list
     * object is final and is only changed in place.
     */
    public class MYAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected OnItemClickListener mOnItemClickListener;
        private final List<QAModel> qaModels;
        private final int mType;
        /**
         * Every row uses this single view type, so onCreateViewHolder ignores viewType.
         */
        private int TYPE_CHILD = 0;

        public MYAdapter(int type, OnItemClickListener listener) {
            mType = type;
            qaModels = new ArrayList<>();
            this.mOnItemClickListener = listener;
        }

        /**
         * Appends rather than replaces, so calling it twice with the same page shows those rows
         * twice.
         */
        public void setList(List<QAModel> list) {
            qaModels.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Called by onRefresh before page 1 is requested.
         */
        public void clear() {
            qaModels.clear();
            notifyDataSetChanged();
        }

        public void append(List<QAModel> list) {
            qaModels.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {

            return TYPE_CHILD;
        }

        @Override
        public int getItemCount() {
            return qaModels.size();
        }


        /**
         * In a grid each row takes one span, so a two-column grid shows two cards per row.
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return 1;
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qa_follow_replier_recycleview_item, parent, false);
            return new ChildHolder(convertView);
        }

        private View inflate(ViewGroup parent, int layoutRes) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates a ChildHolder.
            onBindChildHolder((ChildHolder) holder, position);
        }


        private void onBindChildHolder(ChildHolder holder, int position) {
            // item is final so that the click listener below can capture it.
            final QAModel item = qaModels.get(position);


            holder.replier_major_tv.setText(item.getReplierMajor());
            holder.replier_univ_name_tv.setText(item.getReplierUnivName());
            holder.replier_nick_tv.setText(item.getReplierNick());
            holder.replier_grade_tv.setText(item.getReplierGrade());
            // The double is concatenated as it is, so a price of 5.0 shows as ¥5.0.
            holder.replier_paying_tv.setText("¥" + item.getReplierPaying());
            // Appending an empty string turns the int count into text; an int passed on its own
            // would be read as a string resource id.
            holder.reply_num_tv.setText(item.getReplierFollowCount() + "");


            // A new listener is set on every bind, so a recycled card opens the replier it
            // currently shows.
            holder.question2him_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 启动ReplierInfoFragment页面

                    Intent intent = new Intent(getActivity(), SimpleBackActivity.class);
                    // The extras carry a flag, the replier's id and ReplierInfoFragment's simple
                    // class name for SimpleBackActivity to read.
                    intent.putExtra("CustomFragment", true);
                    intent.putExtra("replierID", item.getReplierID());
                    intent.putExtra("FragmentName", ReplierInfoFragment.class.getSimpleName());
                    getActivity().startActivity(intent);
                }
            });

            // Glide loads the avatar URL into the round image view, caches every version on disk
            // and shows rp_avatar if the load fails.
            Glide.with(getContext())
                    .load(item.getReplierAvatar())
                    .error(R.drawable.rp_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.iv_avatar);

        }


        /**
         * Looks up each card's views once when the holder is created, so binding only has to set
         * values.
         */
        class ChildHolder extends RecyclerView.ViewHolder {

            LinearLayout choose_replier_item_root;
            CircleImageView iv_avatar;
            TextView replier_univ_name_tv;
            TextView replier_nick_tv;
            TextView replier_grade_tv;
            TextView replier_major_tv;
            TextView replier_paying_tv;
            TextView reply_num_tv;
            Button question2him_btn;
            TextView replier_create_time_tv;

            public ChildHolder(View itemView) {
                super(itemView);

                choose_replier_item_root = (LinearLayout) itemView.findViewById(R.id.choose_replier_item_root);
                replier_major_tv = (TextView) itemView.findViewById(R.id.replier_major_tv);

                iv_avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
                replier_univ_name_tv = (TextView) itemView.findViewById(R.id.replier_univ_name_tv);
                replier_nick_tv = (TextView) itemView.findViewById(R.id.replier_nick_tv);
                replier_grade_tv = (TextView) itemView.findViewById(R.id.replier_grade_tv);
                replier_major_tv = (TextView) itemView.findViewById(R.id.replier_major_tv);

                replier_paying_tv = (TextView) itemView.findViewById(R.id.replier_paying_tv);
                reply_num_tv = (TextView) itemView.findViewById(R.id.reply_num_tv);
                question2him_btn = (Button) itemView.findViewById(R.id.question2him_btn);

                replier_create_time_tv = (TextView) itemView.findViewById(R.id.replier_create_time_tv);

            }
        }


    }

}
