/*
 * Shows a pull-to-refresh, paged list of answered questions for the last logged-in user, and opens
 * a question's detail screen when a row is tapped. A refresh resets to page 1, clears the inner
 * adapter and fetches that page. Reaching the bottom of the list starts load-more, which fetches
 * the next page. Both requests pass their JSON to parseJson, which builds QAModel rows, appends
 * them to the adapter and turns load-more off once a page comes back short. mPageNum and the
 * adapter's list are the state these calls share, and the adapter reports taps back to
 * onItemClick.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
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
import com.garnenor.app.widget.LoadDialog;
import com.garnenor.app.widget.RecyclerViewEmptySupport;
import com.garnenor.app.widget.SwipeToLoadLayoutEmptySupport;
import com.garnenor.app.widget.recyclerview.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh, load-more and row-click listener, so the swipe layout and the adapter
 * call straight back into this fragment.
 */
public class RepliedFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener,OnItemClickListener {

    protected SwipeToLoadLayoutEmptySupport swipeToLoadLayout;
    protected RelativeLayout swipe_target;
    protected RelativeLayout emptyView;
    protected RecyclerViewEmptySupport recyclerView;
    /**
     * Created once in onCreate rather than with the view, so it and its rows outlive a view
     * rebuild and are set on the new RecyclerView in initView.
     */
    protected MYAdapter mAdapter;
    protected String url;

    /**
     * One-based page index placed in the request URL; onRefresh resets it to 1 and onLoadMore
     * advances it by one.
     */
    protected int mPageNum = 1;
    /**
     * Sent as the page size and also used by parseJson as the short-page threshold that ends
     * paging.
     */
    protected int mPageSize = 20;

    protected boolean isNotMore = false;
    /**
     * Chooses the layout manager in initView; the three TYPE_ constants below are the values it
     * recognises.
     */
    protected int mType;

    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;

    private static final String TAG = RepliedFragment.class.getSimpleName();

    /**
     * The layout type travels in the fragment arguments, so the framework restores it when it
     * recreates the fragment, and onCreate reads it back.
     */
    public static Fragment newInstance(int type) {
        RepliedFragment fragment = new RepliedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("LAYOUT_MANAGER_TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt("LAYOUT_MANAGER_TYPE");
        }
        // The adapter's type argument is fixed at 0, and the fragment is passed in as the click
        // listener.
        mAdapter = new MYAdapter(0, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_replies_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onItemClick(View view, int position, QAModel qaModel) {
        // The tapped QAModel goes to the detail screen as the "qamodel" extra, so QAModel has to
        // be storable in an Intent.
        Intent intent = new Intent();
        intent.setClass(getActivity(), QADetailActivity.class);
        intent.putExtra("qamodel", qaModel);
        getActivity().startActivity(intent);
    }

    @Override
    public void initView(View view) {
        swipeToLoadLayout = (SwipeToLoadLayoutEmptySupport) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.recyclerView);
        swipe_target = (RelativeLayout) view.findViewById(R.id.swipe_target);
        emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
        // Tapping the empty placeholder shows the loading dialog and starts a refresh; onRefresh's
        // callbacks close the dialog again.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                // setRefreshing is posted to run after the current work on the UI thread, and the
                // swipe layout then reports the refresh through onRefresh.
                swipeToLoadLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeToLoadLayout.setRefreshing(true);
                    }
                });
            }
        });
        // From here the RecyclerViewEmptySupport manages the placeholder, and parseJson also sets
        // both views' visibility directly.
        recyclerView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // mType comes from the "LAYOUT_MANAGER_TYPE" argument, and without one it keeps its default
        // of 0, which selects LinearLayoutManager. A value outside the three constants leaves the
        // manager null.
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(getContext());
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }

        // Every row is drawn by one ChildHolder, so the adapter works unchanged under any of the
        // three managers.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 10, ContextCompat.getColor(getActivity(), R.color.black)));
        recyclerView.setAdapter(mAdapter);

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        // Load-more fires only when scrolling has stopped and the list cannot move further down,
        // which means its last row is in view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    // Setting loading-more starts the swipe layout's footer, which calls
                    // onLoadMore.
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the first refresh once the activity exists, posting it so that it runs after the
        // view is laid out.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });

    }

    public void onResume() {
        super.onResume();
        // A refresh is also posted on every resume, so returning to the screen reloads from page
        // 1. On the first start this follows the one posted in onActivityCreated.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    public void onPause() {
        super.onPause();
        // Stops any refresh or load-more indicator left running while the fragment was in the
        // foreground. The HTTP callbacks are not cancelled here.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before the request; for example, after a refresh has loaded page
        // 1, the first load-more asks for page 2.
        mPageNum++;
        // The empty string is the fallback user ID passed to UserHelper; the ID goes into the
        // appointID query parameter.
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        url = "https://203.0.113.10:8443/salt/salt2rice/question/listReply?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&appointID=" + usrID;
        // Request id 101 is the same for refresh and load-more; the callbacks tell them apart only
        // by being separate objects.
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The failed page is asked for again by the next load-more.
                mPageNum--;
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onResponse(String response, int id) {

                // parseJson appends the new page to the rows already in the adapter, and may also
                // turn load-more off.
                parseJson(response);
                swipeToLoadLayout.setLoadingMore(false);

            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Both refresh and load-more build their URLs from mPageNum, so resetting it here restarts
        // paging at the first page.
        mPageNum = 1;
        String usrID = UserHelper.getLastLoginUserID(getActivity(), "");
        url = "https://203.0.113.10:8443/salt/salt2rice/question/listReply?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&appointID=" + usrID;

        // The list is emptied before the request because parseJson only adds rows; without this,
        // page 1 would be appended after the old rows.
        mAdapter.clear();
        // Load-more is turned back on because parseJson turns it off after a short or 500 page,
        // and a new refresh may have more pages again.
        swipeToLoadLayout.setLoadMoreEnabled(true);
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                swipeToLoadLayout.setRefreshing(false);
                // Closes the dialog that the empty view's click opened; refreshes from other
                // sources close it as well.
                dismissLoading();
            }

            @Override
            public void onResponse(String response, int id) {

                parseJson(response);
                swipeToLoadLayout.setRefreshing(false);
                dismissLoading();
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });
    }

    /**
     * Only resultCode 200 fills the list. 500 disables load-more, and any other code or an empty
     * response changes nothing. A missing "resultMsg", or a 200 without the "object" array, throws
     * JSONException, which ends parsing here.
     */
    protected void parseJson(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);
                int resultCode = object.optInt("resultCode");
                object.getString("resultMsg");
                if (resultCode == 200) {
                    // Each element holds the nested objects "answerUserInfo", "answer", "question"
                    // and "askUserInfo", and the loop reads each model field from one of them.
                    JSONArray array = object.getJSONArray("object");
                    ArrayList<QAModel> qaModels = new ArrayList<QAModel>();

                    for (int i = 0; i < array.length(); ++i) {
                        // Non-object elements give null from optJSONObject, so every element here
                        // is expected to be an object.
                        JSONObject subObject = array.optJSONObject(i);
                        QAModel qaModel = new QAModel();
                        qaModel.setId(subObject.optString("questionID"));
                        qaModel.setReplierAvatar(subObject.optJSONObject("answerUserInfo").optString("photo"));
                        qaModel.setReplierID(subObject.optJSONObject("answerUserInfo").optString("ID"));
                        qaModel.setReplierDegree(subObject.optJSONObject("answerUserInfo").optString("degree"));
                        qaModel.setReplierGrade(subObject.optJSONObject("answerUserInfo").optString("grade"));
                        qaModel.setReplierMajor(subObject.optJSONObject("answerUserInfo").optString("major"));
                        qaModel.setReplierNick(subObject.optJSONObject("answerUserInfo").optString("nickName"));
                        qaModel.setReplierSummary(subObject.optJSONObject("answerUserInfo").optString("summary"));
                        qaModel.setReplierUnivName(subObject.optJSONObject("answerUserInfo").optString("univName"));
                        // optDouble returns NaN and optInt returns 0 when a key is missing, and
                        // optString returns an empty string.
                        qaModel.setReplierPaying(subObject.optJSONObject("answerUserInfo").optDouble("price"));
                        qaModel.setReplierSex(subObject.optJSONObject("answerUserInfo").optInt("sex"));
                        qaModel.setAnwserID(subObject.optJSONObject("answer").optString("ID"));
                        qaModel.setCommentCount(subObject.optJSONObject("answer").optInt("commentCount"));
                        qaModel.setFileName(subObject.optJSONObject("answer").optString("fileName"));
                        qaModel.setVoiceLength(subObject.optJSONObject("answer").optInt("soundTime"));
                        qaModel.setAnswerPublishDate(subObject.optJSONObject("answer").optString("publishDate"));
                        qaModel.setAnswerUserIdentity(subObject.optString("answerUserIdentity"));

                        // The same question viewCount fills both the follow count, which the list
                        // shows, and the view count set a few lines below.
                        qaModel.setReplierFollowCount(subObject.optJSONObject("question").optInt("viewCount"));
                        qaModel.setCreateQuestionDate(subObject.optJSONObject("question").optString("publishDate"));
                        qaModel.setQuestionerID(subObject.optJSONObject("question").optString("userID"));
                        qaModel.setQuestionerNick(subObject.optJSONObject("askUserInfo").optString("nickName"));
                        qaModel.setQuestionerSex(subObject.optJSONObject("askUserInfo").optInt("sex"));
                        qaModel.setStatus(subObject.optJSONObject("question").optInt("status"));
                        qaModel.setPublishFlag(subObject.optJSONObject("question").optInt("publishFlag"));
                        // This assignment runs after the answerUserInfo ID was set, so the
                        // question's appointID is the replier ID the model keeps.
                        qaModel.setReplierID(subObject.optJSONObject("question").optString("appointID"));
                        qaModel.setQuestion(subObject.optJSONObject("question").optString("content"));
                        qaModel.setViewCount(subObject.optJSONObject("question").optInt("viewCount"));
                        qaModel.setPaying(subObject.optJSONObject("question").optDouble("price"));
                        qaModel.setActivity(subObject.optJSONObject("question").optInt("activity"));
                        qaModel.setSharePrice(subObject.optJSONObject("question").optDouble("sharePrice"));
                        qaModels.add(qaModel);
                    }
                    // setList adds to the adapter's current rows, so a load-more page lands after
                    // the pages already shown.
                    mAdapter.setList(qaModels);
                    swipeToLoadLayout.setRefreshing(false);
                    // A page shorter than mPageSize is taken as the last one. With size 20, a page
                    // of 13 ends paging. A page of exactly 20 keeps it on, and if the next page is
                    // empty, paging ends there.
                    if (array.length() < mPageSize) {
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    // The placeholder is shown only when the first page itself is empty; an empty
                    // later page leaves the rows already loaded on screen.
                    if (mPageNum <= 1 && array.length() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else if (resultCode == 500) {
                    // A 500 result stops further load-more but leaves the list and both views as
                    // they are.
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An inner class, so it can use the fragment's getContext for image loading.
     */
    public class MYAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The only view type returned, which is why onBindViewHolder can cast every holder to
         * ChildHolder.
         */
        private int TYPE_CHILD = 0;
        private final List<QAModel> qaModels;
        private final int mType;
        protected OnItemClickListener mOnItemClickListener;

        public MYAdapter(int type, OnItemClickListener listener) {
            mType = type;
            qaModels = new ArrayList<QAModel>();
            mOnItemClickListener = listener;

        }

        public void setList(List<QAModel> list) {
            // Appends rather than replaces; the fragment empties the list through clear before a
            // refresh.
            qaModels.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Has the same effect as setList.
         */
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

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                // In a grid each row takes one span, so the two-column grid from initView shows
                // two rows side by side.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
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

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every viewType gets the same item layout and a ChildHolder.
            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.replies_replied_recyclerview_item, viewGroup, false);
            return new ChildHolder(convertView);
        }

        private View inflate(ViewGroup parent, int layoutRes) {
            return LayoutInflater.from(
                    parent.getContext()
            ).inflate(layoutRes, parent, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            onBindChildHolder((ChildHolder) viewHolder, position);

        }

        /**
         * Row data is read from qaModels at bind time, so position must be within the list's
         * current size.
         */
        private void onBindChildHolder(final ChildHolder holder, final int position) {
            final QAModel qaModel = qaModels.get(position);
            holder.qa_content_tv.setText(qaModel.getQuestion());
            // The listener captures the position and the model from this bind; a holder that is
            // bound again replaces the listener.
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
            // Glide shows the default avatar as a placeholder while loading and caches loaded
            // images on disk.
            Glide.with(getContext())
                    .load(qaModel.getQuestionerAvatar())
                    .placeholder(R.drawable.em_default_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.questioner_iv_avatar);

            holder.replier_nick_tv.setText(qaModel.getReplierNick());
            holder.replier_major_tv.setText(qaModel.getReplierMajor());

            // The time text is set only when a publish date exists, and that date is formatted
            // through StringUtils.friendly_time.
            if (!StringUtils.isEmpty(qaModel.getAnswerPublishDate())) {
                String date = StringUtils.friendly_time(qaModel.getAnswerPublishDate());
                holder.qa_item_time_tv.setText(date);
            }

            // The listen count shows the replier follow count, which parseJson fills from the
            // question's viewCount; the empty-string concatenation turns the int into text.
            holder.qa_item_listem_num_tv.setText(qaModel.getReplierFollowCount() + "");
            holder.qa_item_comment_num_tv.setText(qaModel.getCommentCount() + "");

            Glide.with(getContext())
                    .load(qaModel.getReplierAvatar())
                    .placeholder(R.drawable.em_default_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.replier_iv_avatar);
            // Every row gets the same fixed label here, whatever the model holds.
            holder.qa_item_listen_requirements_tv.setText("回听");

        }


        /**
         * Looks up every row view once when the holder is created, so binding does not search the
         * layout again.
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

    /**
     * Opened by the empty view's click and closed in onRefresh's success and error callbacks.
     */
    private void showLoading() {
        LoadDialog.show(getActivity(), "正在努力加载...");
    }

    private void dismissLoading() {
        LoadDialog.dismiss(getActivity());
    }

}
