/*
 * Shows the comments on one answer as a paged, pull-to-refresh list. The answer ID comes in
 * through the arguments built by newInstance and is read in onCreateView. initView wires the
 * SwipeToLoadLayout, the RecyclerView and the adapter, and onActivityCreated turns on the refresh
 * indicator so that the first page loads. onRefresh and onLoadMore each build a paged URL from
 * mPageNum, mPageSize and answerID, then hand the reply to parseJson, which turns it into
 * QAComment rows and appends them to the adapter. isNotMore is shared between parsing and
 * load-more: parseJson sets it on a short page, and only a refresh clears it.
 */
package com.garnenor.app.ask.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.qa.listen.OnItemClickListener;
import com.garnenor.app.qa.model.QAComment;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.StringUtils;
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
 * Registers itself in initView as both the refresh and the load-more listener, so paging state
 * lives in the fields below rather than being passed between calls.
 */
public class QACommentMoreFragment extends BackHandledFragment implements OnRefreshListener, OnLoadMoreListener {
    public final static String TAG = QACommentMoreFragment.class.getSimpleName();
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;

    /**
     * 1-based page index sent as pageIndex; a refresh resets it to 1 and each load-more request
     * raises it by one.
     */
    protected int mPageNum = 1;
    /**
     * Sent as pageSize, and also the threshold parseJson compares a page's length against to
     * detect the last page.
     */
    protected int mPageSize = 20;
    protected String url;
    protected SwipeToLoadLayout swipeToLoadLayout;
    protected RecyclerView recyclerView;
    protected MYAdapter mAdapter;
    protected int mType;
    /**
     * Once set, onLoadMore only disables load-more and sends no request.
     */
    protected boolean isNotMore = false;
    private String answerID;

    private boolean hadIntercept = true;

    @Override
    public boolean onBackPressed() {
        // When hadIntercept is false, the assignment sets it back to true and returns true,
        // consuming that back press; otherwise it returns false and the host handles back.
        return !hadIntercept ? hadIntercept = true : false;
  }

    /**
     * Stores the ID under the "answerID" key that onCreateView reads back, so the request URLs
     * carry the ID only when the fragment is made here.
     */
    public static QACommentMoreFragment newInstance(String answerID) {
        QACommentMoreFragment fragment = new QACommentMoreFragment();
        Bundle args = new Bundle();
        args.putString("answerID", answerID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, answerID stays null and string concatenation puts "answerID=null"
        // into the URLs.
        if (getArguments() != null) {
            answerID = getArguments().getString("answerID");
        }

        return inflater.inflate(R.layout.fragment_qa_comment_more, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posting delays setRefreshing(true) until the layout is attached; turning the indicator
        // on starts the first refresh.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void initView(View rootView) {
        mAdapter = new MYAdapter(TYPE_LINEAR, new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, QAModel datas) {

            }
        });

        swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
        // SwipeToLoadLayout finds its scrolling child by the id swipe_target, so the list must
        // keep that id.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Adds a divider of size 10, in black, between the vertical rows.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 10, ContextCompat.getColor(getActivity(), R.color.black)));
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // Starts load-more without a pull. When scrolling stops and the list cannot scroll further
        // down (direction 1), this switches the loading indicator on, which leads to onLoadMore.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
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
        // Stops both indicators when the fragment leaves the foreground. A reply that arrives
        // later still runs parseJson.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onLoadMore() {
        // After a short page, no request is sent and load-more is switched off; onRefresh switches
        // it on again.
        if (isNotMore) {
            swipeToLoadLayout.setLoadMoreEnabled(false);
        } else {
            // The page number is advanced before the request. The first load-more asks for
            // pageIndex=2 with pageSize=20. An error does not step it back; it stops the
            // indicator and disables load-more until the next refresh.
            mPageNum++;
            // Example: on the second load-more, mPageNum goes from 2 to 3, so the URL asks for
            // pageIndex=3&pageSize=20, the comments 41 to 60.
            url = "https://203.0.113.10:8443/salt/salt2rice/answerdiscuss/list?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&answerID=" + answerID;

            // Request id 101 is handed back to each callback, but none of them checks it.
            OkHttpUtils.getAsync(url, 101, new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    swipeToLoadLayout.setLoadingMore(false);
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                }

                @Override
                public void onResponse(String response, int id) {
                    // parseJson appends the page and may disable load-more; the indicator is
                    // turned off afterwards in either case.
                    parseJson(response);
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
        // Resets paging so the next load-more asks for page 2, and turns back on a load-more that
        // a short page, an error or resultCode 500 switched off.
        mPageNum = 1;
        isNotMore = false;
        swipeToLoadLayout.setLoadMoreEnabled(true);
        url = "https://203.0.113.10:8443/salt/salt2rice/answerdiscuss/list?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&answerID=" + answerID;
        // The rows are cleared before the request, so a failed refresh leaves the list empty;
        // parseJson only appends.
        mAdapter.clear();
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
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
     * 解析json
     */
    private void parseJson(String response) {
        // An empty reply adds no rows and leaves the paging flags as they are.
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);
                // optInt yields 0 when resultCode is missing or not a number, which matches
                // neither branch below, so such a reply changes nothing.
                int resultCode = object.optInt("resultCode");
                // getString throws when resultMsg is absent, so that reply is handled like
                // malformed JSON, with no rows added.
                object.getString("resultMsg");
                if (resultCode == 200) {
                    JSONArray array = object.optJSONArray("object");
                    // A reply without the array (no comments) reads as an empty page.
                    if (array == null) {
                        array = new JSONArray();
                    }
                    ArrayList<QAComment> list = new ArrayList<>();
                    // The photo and nickname are read from the element's "saltUserInfo" object; a
                    // comment without one (a deleted user) shows neither.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject subObject = array.optJSONObject(i);
                        QAComment qaComment = new QAComment();
                        // optString returns "" for a missing field, so a missing ID, content or
                        // date becomes an empty string rather than null.
                        qaComment.setId(subObject.optString("ID"));
                        if (subObject.optJSONObject("saltUserInfo") != null) {
                            qaComment.setUserPhoto(subObject.optJSONObject("saltUserInfo").optString("photo"));
                            qaComment.setUserNick(subObject.optJSONObject("saltUserInfo").optString("nickName"));
                        }
                        qaComment.setComment(subObject.optString("content"));
                        qaComment.setCreateTime(subObject.optString("createDate"));
                        list.add(qaComment);
                    }

                    // Adds the page after the rows already shown, which is how load-more pages
                    // follow earlier ones.
                    mAdapter.setList(list);
                    // Stops the refresh indicator for both callers; each caller also stops its own
                    // indicator after this returns.
                    swipeToLoadLayout.setRefreshing(false);
                    // Example: a full page of 20 leaves paging open, while a page of 7 or 0 marks
                    // the end, so the next onLoadMore disables load-more without a request.
                    if (array.length() < mPageSize) {
                        isNotMore = true;
                        swipeToLoadLayout.setLoadMoreEnabled(false);

                    }
                } else if (resultCode == 500) {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                }
            } catch (JSONException e) {
                // Malformed JSON is logged and the page is dropped; the caller still stops its
                // indicator after parseJson returns.
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds every loaded comment in one list and shows each with the same row layout. Rows are
     * only added in pages or removed all at once by clear.
     */
    public class MYAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<QAComment> list;
        private final int mType;
        /**
         * The single view type returned for every position, which lets onBindViewHolder cast every
         * holder to ChildHolder.
         */
        private int TYPE_CHILD = 0;

        public MYAdapter(int type, OnItemClickListener listener) {
            mType = type;
            list = new ArrayList<>();
            mOnItemClickListener = listener;
        }


        /**
         * Adds the given rows after the current ones and redraws the whole list; starting over
         * needs clear first, as onRefresh does.
         */
        public void setList(List<QAComment> list) {
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }

        public void clear() {
            this.list.clear();
            this.notifyDataSetChanged();
        }

        public void append(List<QAComment> list) {
            this.list.addAll(list);
            this.notifyDataSetChanged();
        }

        public int getItemViewType(int position) {
            return TYPE_CHILD;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        protected OnItemClickListener mOnItemClickListener;


        /**
         * Under a GridLayoutManager every row takes one span. The LinearLayoutManager set in
         * initView does not match, so nothing changes here.
         */
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return 1;
                    }
                });
            }
        }


        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every row uses qa_comment_lv_item2, whatever viewType is, in line with
            // getItemViewType.
            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.qa_comment_lv_item2, viewGroup, false);
            return new ChildHolder(convertView);
        }

        private View inflate(ViewGroup parent, int layoutRes) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            onBindChildHolder((ChildHolder) viewHolder, position);
        }

        private void onBindChildHolder(ChildHolder holder, int position) {
            QAComment comment = list.get(position);
            holder.qa_comment_lv_item_tv.setText(comment.getComment());
            holder.create_time_tv.setText(StringUtils.friendly_time(comment.getCreateTime()));
            holder.replier_nick_tv.setText(comment.getUserNick());
            // When the photo fails to load, rp_avatar is shown instead; DiskCacheStrategy.ALL
            // caches both the source and the resized image on disk.
            Glide.with(getContext())
                    .load(comment.getUserPhoto())
                    .error(R.drawable.rp_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivAvatar);
        }

        class ChildHolder extends RecyclerView.ViewHolder {
            ImageView ivAvatar;
            TextView qa_comment_lv_item_tv;
            TextView replier_nick_tv;
            TextView create_time_tv;

            public ChildHolder(View itemView) {
                super(itemView);
                // The cast needs this id to be a CircleImageView in the row layout.
                ivAvatar = (CircleImageView) itemView.findViewById(R.id.qa_comment_lv_item_iv_avatar);
                qa_comment_lv_item_tv = (TextView) itemView.findViewById(R.id.qa_comment_lv_item_tv);
                replier_nick_tv = (TextView) itemView.findViewById(R.id.replier_nick_tv);//回答者昵称
                create_time_tv = (TextView) itemView.findViewById(R.id.create_time_tv);
            }
        }
    }
}
