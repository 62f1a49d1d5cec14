/*
 * Shows a paged list of questions with their answers, fetched over HTTPS for the last logged-in
 * user's ID, and opens a detail screen for a tapped row. The first display, each resume and each
 * pull-down go through onRefresh, which empties the adapter and asks for page 1. A pull-up, or a
 * scroll that stops at the bottom, goes through onLoadMore, which asks for the next page. Both
 * pass the reply body to parseJson, which builds one QAModel per array entry, adds them to
 * MYAdapter's list, and turns load more off when no further page is expected. mPageNum and the
 * layout's refresh and load-more states are shared by these paths.
 */
package com.garnenor.app.qa.aui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.qa.base.BaseFragment;
import com.garnenor.app.qa.listen.OnItemClickListener;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.qa.qui.QADetailActivity;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.widget.recyclerview.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已回复的问题列表
 */

public class RepliedFragment_1 extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, OnItemClickListener {

    private static final String TAG = RepliedFragment_1.class.getSimpleName();
    /**
     * Layout choices read by initView: 0, 1 and 2 select the linear, two-column grid and
     * two-column staggered managers; any other value sets no manager.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    private LinearLayout emptyLayout;

    /**
     * The type goes into the arguments Bundle rather than a field, so Android restores it with the
     * fragment after recreation; onCreate reads it back under the same key.
     */
    public static Fragment newInstance(int type) {
        RepliedFragment_1 fragment = new RepliedFragment_1();
        Bundle bundle = new Bundle();
        bundle.putInt("LAYOUT_MANAGER_TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected SwipeToLoadLayout swipeToLoadLayout;
    protected RecyclerView recyclerView;
    protected MYAdapter mAdapter;
    /**
     * onRefresh resets this to 1 and onLoadMore raises it before each request.
     */
    protected int mPageNum = 1;//当前页码
    /**
     * Entries asked for per page; a reply with fewer entries than this is taken as the last page.
     */
    protected int mPageSize = 20;
    protected int mType;
    protected String url;
    protected boolean isNotMore = false;// 没有更多数据了

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt("LAYOUT_MANAGER_TYPE");
        }
        // The adapter is built once per fragment instance, before any view exists, and is always
        // given TYPE_LINEAR rather than mType; the layout choice lives only in the RecyclerView's
        // manager.
        mAdapter = new MYAdapter(TYPE_LINEAR, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_replies_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called by MYAdapter's row click handler with the model bound to that row, which is passed to
     * QADetailActivity under the extra key "qamodel".
     */
    @Override
    public void onItemClick(View view, int position, QAModel qaModel) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), QADetailActivity.class);
        intent.putExtra("qamodel", qaModel);
        getActivity().startActivity(intent);
    }

    @Override
    public void initView(View view) {
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager layoutManager = null;

        // With mType at 0, its default without a "LAYOUT_MANAGER_TYPE" argument, the linear manager
        // is chosen. Grid and staggered types use two columns.
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(getContext());
        } else if (mType == TYPE_GRID) {
            // 创建GridLayoutManager
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            // 创建StaggeredGridLayoutManager
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }

        // The manager is set before the adapter because setAdapter calls
        // MYAdapter.onAttachedToRecyclerView, which must already find a GridLayoutManager to
        // install its span lookup.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 10, ContextCompat.getColor(getActivity(), R.color.black)));
        recyclerView.setAdapter(mAdapter);

        // The fragment answers both gestures itself: refresh leads to onRefresh and load more to
        // onLoadMore.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This is checked only once scrolling stops, so a fling past the last row asks for
                // load more once rather than on every scroll frame. canScrollVertically with
                // direction 1 is false when the list cannot move further down, which includes a
                // list shorter than the screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滑到底部
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // post runs the call after messages already queued on the main thread, such as the first
        // layout pass, so the refresh indicator starts on a laid-out view.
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
        // Every return to the foreground reloads page 1 and discards pages loaded earlier. Like the
        // first load, it goes through setRefreshing, which starts no second load while one runs.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the indicators are stopped; a request already sent keeps running, and its callback
        // still runs parseJson and resets the indicator when it returns.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }


    }

    /**
     * 上拉
     */
    @Override
    public void onLoadMore() {
        // The page number is raised before the URL is built, so the first pull-up asks for page 2.
        // A failed request lowers it again, so the next pull-up asks for the same page.
        ++mPageNum;
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        // Example: with no failures, the third pull-up after a refresh sends
        // pageIndex=4&pageSize=20 and the user's ID as appointID.
        url = "https://203.0.113.1:8443/salt/salt2rice/question/listReply?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&appointID=" + usrID;
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                --mPageNum;
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onResponse(String response, int id) {
                // The page is appended after the rows already shown, because MYAdapter.setList
                // adds rather than replaces.
                parseJson(response);
                // The indicator stops after each page. parseJson turns load more off after a short
                // page.
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }

        });
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resetting to page 1 and clearing the adapter before the request leaves the list empty
        // while it loads. Load more is switched back on here because a short page or a 500 in an
        // earlier run turned it off.
        mPageNum = 1;
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        url = "https://203.0.113.1:8443/salt/salt2rice/question/listReply?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&appointID=" + usrID;
        mAdapter.clear();
        swipeToLoadLayout.setLoadMoreEnabled(true);
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the list stays empty, since clear ran before the request was sent.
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
     * Turns one reply body into QAModel rows and hands them to the adapter. An empty body changes
     * nothing, so only the caller's indicator stop takes effect.
     */
    protected void parseJson(String response) {

        if (!StringUtils.isEmpty(response)) {

            try {
                JSONObject object = new JSONObject(response);
                // optInt yields 0 when resultCode is missing or not a number; 0 matches neither
                // branch below, so such a reply adds no rows.
                int resultCode = object.optInt("resultCode");
                // getString throws JSONException when resultMsg is absent, and so does getJSONArray
                // when a 200 carries no "object" array. The catch below then drops the whole page.
                object.getString("resultMsg");
                // 200 adds rows, and 500 ends paging. Any other code leaves both the list and the
                // load-more switch as they were.
                if (resultCode == 200) {
                    JSONArray array = object.getJSONArray("object");

                    List<QAModel> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each entry is read through four nested objects: answerUserInfo, answer,
                        // question and askUserInfo. Missing scalar fields fall back to optString's
                        // empty string, optInt's 0 and optDouble's NaN.
                        JSONObject item = array.optJSONObject(i);
                        QAModel model = new QAModel();
                        model.setId(item.optString("questionID"));
                        //----回答者--信息
                        model.setReplierAvatar(item.optJSONObject("answerUserInfo").optString("photo"));
                        model.setReplierID(item.optJSONObject("answerUserInfo").optString("ID"));
                        model.setReplierDegree(item.optJSONObject("answerUserInfo").optString("degree"));
                        model.setReplierGrade(item.optJSONObject("answerUserInfo").optString("grade"));
                        model.setReplierMajor(item.optJSONObject("answerUserInfo").optString("major"));
                        model.setReplierNick(item.optJSONObject("answerUserInfo").optString("nickName"));
                        model.setReplierSummary(item.optJSONObject("answerUserInfo").optString("summary"));
                        model.setReplierUnivName(item.optJSONObject("answerUserInfo").optString("univName"));
                        model.setReplierPaying(item.optJSONObject("answerUserInfo").optDouble("price"));
                        model.setReplierSex(item.optJSONObject("answerUserInfo").optInt("sex"));
                        model.setAnwserID(item.optJSONObject("answer").optString("ID"));
                        model.setCommentCount(item.optJSONObject("answer").optInt("commentCount"));
                        model.setFileName(item.optJSONObject("answer").optString("fileName"));
                        model.setVoiceLength(item.optJSONObject("answer").optInt("soundTime"));
                        model.setAnswerPublishDate(item.optJSONObject("answer").optString("publishDate"));

                        model.setAnswerUserIdentity(item.optString("answerUserIdentity"));
                        // The follow count comes from question.viewCount, the same field read into
                        // viewCount below; it is the number shown as the listen count in each row.
                        model.setReplierFollowCount(item.optJSONObject("question").optInt("viewCount"));

                        //----提问者---信息
                        model.setCreateQuestionDate(item.optJSONObject("question").optString("publishDate"));
                        model.setQuestionerID(item.optJSONObject("question").optString("userID"));
                        model.setQuestionerNick(item.optJSONObject("askUserInfo").optString("nickName"));
                        model.setQuestionerSex(item.optJSONObject("askUserInfo").optInt("sex"));

                        model.setStatus(item.optJSONObject("question").optInt("status"));
                        model.setPublishFlag(item.optJSONObject("question").optInt("publishFlag"));
                        // This replaces the replierID set from answerUserInfo.ID above, so the
                        // model keeps question.appointID.
                        model.setReplierID(item.optJSONObject("question").optString("appointID"));
                        model.setQuestion(item.optJSONObject("question").optString("content"));
                        model.setViewCount(item.optJSONObject("question").optInt("viewCount"));

                        model.setPaying(item.optJSONObject("question").optDouble("price"));
                        model.setActivity(item.optJSONObject("question").optInt("activity"));
                        model.setSharePrice(item.optJSONObject("question").optDouble("sharePrice"));

                        list.add(model);
                    }
                    // setList appends, so a load-more page lands after earlier pages; onRefresh's
                    // clear is what makes page 1 start from an empty list.
                    mAdapter.setList(list);
                    swipeToLoadLayout.setRefreshing(false);
                    // With mPageSize at 20, a page of 20 entries keeps load more on, while a page
                    // of 7 or 0 turns it off until the next refresh.
                    if (array.length() < mPageSize) {
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }

                } else if (resultCode == 500) {
                    // A 500 adds no rows and stops further pull-ups until onRefresh turns load
                    // more back on.
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                }

            } catch (JSONException e) {
                // After a parse error, load more keeps its state, and after a pull-up mPageNum
                // keeps its raised value, since only onError lowers it.
                e.printStackTrace();
            }

        }


    }

    /**
     * Keeps the rows in one list that grows through setList or append and empties through clear;
     * each of these redraws the whole list with notifyDataSetChanged.
     */
    public class MYAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<QAModel> qaModels;
        private int TYPE_CHILD = 0;
        private final int mType;


        protected OnItemClickListener mOnItemClickListener;


        public MYAdapter(int type, OnItemClickListener onItemClickListener) {
            mType = type;
            qaModels = new ArrayList<>();
            mOnItemClickListener = onItemClickListener;

        }

        public void setList(List<QAModel> list) {
            qaModels.addAll(list);
            notifyDataSetChanged();
        }


        public void append(List<QAModel> list) {
            qaModels.addAll(list);
            notifyDataSetChanged();
        }

        public void clear() {
            qaModels.clear();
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
         * With a grid manager, each position takes one span, so with two columns each row shows
         * two items side by side. Other managers are left unchanged.
         */
        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return 1;
                    }
                });
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        /**
         * viewType is not used, since getItemViewType returns TYPE_CHILD for every position; every
         * row inflates the same item layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.replies_replied_recyclerview_item, viewGroup, false);
            return new ChildHolder(convertView);
        }

        private View inflate(ViewGroup parent, int layout) {
            return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindChildHolder((ChildHolder) holder, position);
        }

        private void onBindChildHolder(final ChildHolder holder, final int position) {

            // The click listener captures this position and model at bind time. A rebind replaces
            // the listener, so a clicked row reports what it last showed.
            final QAModel qaModel = qaModels.get(position);
            holder.qa_content_tv.setText(qaModel.getQuestion());
            holder.qa_item_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder.qa_item_root, position, qaModel);
                    }
                }
            });

            holder.questioner_school_tv.setText(qaModel.getQuestionerSchool());
            holder.questioner_nick_tv.setText(qaModel.getQuestionerNick());
            // Glide's request is tied to the fragment's context, and the placeholder shows until
            // the image arrives. DiskCacheStrategy.ALL keeps both the fetched and the resized
            // image on disk.
            Glide.with(getContext()).load(qaModel.getQuestionerAvatar()).placeholder(R.drawable.em_default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.questioner_iv_avatar);

            holder.replier_nick_tv.setText(qaModel.getReplierNick());
            holder.replier_major_tv.setText(qaModel.getReplierMajor());
            if (!StringUtils.isEmpty(qaModel.getAnswerPublishDate())) {
                holder.qa_item_time_tv.setText(StringUtils.friendly_time(qaModel.getAnswerPublishDate()));
            }

            // Concatenating with an empty string turns the int into text; setText given a bare int
            // would treat it as a string resource ID.
            holder.qa_item_listem_num_tv.setText("" + qaModel.getReplierFollowCount());//被人围观数量
            holder.qa_item_comment_num_tv.setText("" + qaModel.getCommentCount());//回答被评论 数

            Glide.with(getContext()).load(qaModel.getReplierAvatar()).placeholder(R.drawable.em_default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.replier_iv_avatar);

            //已回复的问题都显示为可回听
            holder.qa_item_listen_requirements_tv.setText("回听");

        }

        /**
         * Each child view is looked up once, when the holder is created, so later binds reuse the
         * references instead of searching the view tree again.
         */
        class ChildHolder extends RecyclerView.ViewHolder {
            View qa_item_root;
            ImageView questioner_iv_avatar;
            TextView questioner_school_tv;
            TextView qa_content_tv;
            TextView questioner_nick_tv;

            ImageView replier_iv_avatar;
            TextView replier_nick_tv;
            TextView replier_major_tv;
            TextView qa_item_listen_requirements_tv;
            TextView qa_item_time_tv;
            TextView qa_item_listem_num_tv;
            TextView qa_item_comment_num_tv;


            public ChildHolder(View itemView) {
                super(itemView);
                qa_item_root = itemView.findViewById(R.id.qa_item_root);
                questioner_iv_avatar = (ImageView) itemView.findViewById(R.id.questioner_iv_avatar);
                questioner_school_tv = (TextView) itemView.findViewById(R.id.questioner_school_tv);
                qa_content_tv = (TextView) itemView.findViewById(R.id.qa_content_tv);
                questioner_nick_tv = (TextView) itemView.findViewById(R.id.questioner_nick_tv);

                replier_iv_avatar = (ImageView) itemView.findViewById(R.id.replier_iv_avatar);
                replier_nick_tv = (TextView) itemView.findViewById(R.id.replier_nick_tv);
                replier_major_tv = (TextView) itemView.findViewById(R.id.replier_major_tv);
                qa_item_listen_requirements_tv = (TextView) itemView.findViewById(R.id.qa_item_listen_requirements_tv);
                qa_item_time_tv = (TextView) itemView.findViewById(R.id.qa_item_time_tv);
                qa_item_listem_num_tv = (TextView) itemView.findViewById(R.id.qa_item_listem_num_tv);
                qa_item_comment_num_tv = (TextView) itemView.findViewById(R.id.qa_item_comment_num_tv);
            }
        }

    }
}
