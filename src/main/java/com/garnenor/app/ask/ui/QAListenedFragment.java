/*
 * Shows a paged list of questions the logged-in user has listened to, with pull-to-refresh and
 * scroll-to-bottom loading. onRefresh and onLoadMore build a request for one page and hand the
 * reply to parseJson. parseJson turns each entry into a QAModel and appends it to the shared
 * MYAdapter. mPageNum, isNotMore and the adapter's list are the state these calls share: a refresh
 * resets all three, and each load-more advances the page. Tapping a row opens QADetailActivity
 * with that row's model.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.qa.listen.OnItemClickListener;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.qa.qui.QADetailActivity;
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
 * Acts as the refresh listener, the load-more listener and the adapter's item-click listener, so
 * every callback for the screen comes back into this fragment.
 */
public class QAListenedFragment extends BackHandledFragment implements OnRefreshListener, OnLoadMoreListener, OnItemClickListener {
    /**
     * Values for mType; initView picks the RecyclerView layout manager from them.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;

    protected SwipeToLoadLayout swipeToLoadLayout;
    protected RecyclerView recyclerView;
    /**
     * Chooses the layout in initView; at its default of 0 the list is linear.
     */
    protected int mType;
    protected String url;
    /**
     * The page number sent in the request. It is reset to 1 by onRefresh and advanced by
     * onLoadMore.
     */
    protected int mPageNum = 1;
    protected int mPageSize = 20;
    /**
     * Set by parseJson when a page holds fewer than mPageSize entries. The next onLoadMore then
     * turns load-more off instead of asking the server again.
     */
    protected boolean isNotMore = false;

    protected MYAdapter mAdapter;

    public static QAListenedFragment newInstance() {
        QAListenedFragment fragment = new QAListenedFragment();
        return fragment;
    }

    public QAListenedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_qa_listened, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted rather than called directly so the layout has been attached before refreshing
        // starts. Setting it refreshing drives the refresh listener, which is how the first page
        // is requested. swipeToLoadLayout is assigned in initView, so that must already have run.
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
        // Stops both indicators when the fragment leaves the foreground so they are not left
        // spinning. A request still in flight will still call its callback later.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onLoadMore() {
        // isNotMore only becomes true after parseJson saw a short page, so this branch is the end
        // of the list.
        if (isNotMore) {
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }else {
            // Pages are numbered from 1. The counter moves before the request, so each load-more
            // asks for the next page: 2, then 3, and so on. A failed request steps it back, so the
            // same page is asked for again.
            mPageNum++;
            url = "https://203.0.113.10:8443/salt/salt2rice/question/listMyListener" + "?pageIndex=" + mPageNum + "&pageSize="
                    + mPageSize + "&userID=" + UserHelper.getLastLoginUserID(getActivity(),"");
            // The reply is parsed on success. On both outcomes the load-more indicator is switched
            // off, so another scroll to the bottom can trigger a new load.
            OkHttpUtils.getAsync(url, 101, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    mPageNum--;
                    swipeToLoadLayout.setLoadingMore(false);
                }

                @Override
                public void onResponse(String response, int id) {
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
        // A refresh always restarts from the first page.
        mPageNum = 1;
        url = "https://203.0.113.10:8443/salt/salt2rice/question/listMyListener" + "?pageIndex=" + mPageNum + "&pageSize="
                + mPageSize + "&userID=" + UserHelper.getLastLoginUserID(getActivity(),"");
        // The list is emptied before the request is sent. If the request then fails, the screen
        // stays empty until the next refresh.
        mAdapter.clear();
        // Undoes an earlier end-of-list state so that scrolling can page again after a refresh.
        isNotMore = false;
        swipeToLoadLayout.setLoadMoreEnabled(true);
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
     * Only a non-empty reply whose resultCode is 200 adds rows. A missing resultCode reads as 0
     * through optInt and is ignored. A missing resultMsg makes getString throw, so the whole page
     * is dropped in the catch block.
     */
    protected void parseJson(String response) {

        if (!StringUtils.isEmpty(response)){
            try {
                JSONObject json = new JSONObject(response);
                int resultCode = json.optInt("resultCode");
                String resultMsg = json.getString("resultMsg");
                if (resultCode == 200) {
                    JSONArray resultArray = json.optJSONArray("object");
                    // A reply without the array (nothing listened to) reads as an empty page.
                    if (resultArray == null) {
                        resultArray = new JSONArray();
                    }
                    // With a page size of 20, a reply of, say, 7 entries stops the load-more
                    // indicator right here, since no later page is expected.
                    if (mPageSize > resultArray.length()) {
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    // An empty array adds nothing and leaves isNotMore unchanged.
                    if (resultArray.length() >= 1) {
                        List<QAModel> qaModels = new ArrayList<>();
                        for (int i = 0; i < resultArray.length(); i++) {
                            // optJSONObject gives null for an entry that is not an object. That
                            // ends parsing at once, and rows built so far in this page are not
                            // added.
                            JSONObject jsonObject = resultArray.optJSONObject(i);
                            if(jsonObject == null){
                                return;
                            }
                            QAModel qaModel = new QAModel();

                            qaModel.setId(jsonObject.optString("questionID"));
                            // Replier details come from the nested answerUserInfo object. The
                            // optString, optInt and optDouble calls fall back to defaults when a
                            // key is absent.
                            qaModel.setReplierAvatar(jsonObject.optJSONObject("answerUserInfo").optString("photo"));
                            qaModel.setReplierID(jsonObject.optJSONObject("answerUserInfo").optString("ID"));
                            qaModel.setReplierDegree(jsonObject.optJSONObject("answerUserInfo").optString("degree"));
                            qaModel.setReplierGrade(jsonObject.optJSONObject("answerUserInfo").optString("grade"));
                            qaModel.setReplierMajor(jsonObject.optJSONObject("answerUserInfo").optString("major"));
                            qaModel.setReplierNick(jsonObject.optJSONObject("answerUserInfo").optString("nickName"));
                            qaModel.setReplierSummary(jsonObject.optJSONObject("answerUserInfo").optString("summary"));
                            qaModel.setReplierUnivName(jsonObject.optJSONObject("answerUserInfo").optString("univName"));
                            qaModel.setReplierFollowCount(jsonObject.optJSONObject("answerUserInfo").optInt("followCount"));
                            qaModel.setReplierPaying(jsonObject.optJSONObject("answerUserInfo").optDouble("price"));
                            qaModel.setReplierSex(jsonObject.optJSONObject("answerUserInfo").optInt("sex"));

                            // Answer fields come from the nested answer object. The questioner's
                            // details come from askUserInfo and the question's own fields from
                            // question.
                            qaModel.setAnwserID(jsonObject.optJSONObject("answer").optString("ID"));
                            qaModel.setCommentCount(jsonObject.optJSONObject("answer").optInt("commentCount"));
                            qaModel.setFileName(jsonObject.optJSONObject("answer").optString("fileName"));
                            qaModel.setAnswerUserIdentity(jsonObject.optString("answerUserIdentity"));
                            qaModel.setQuestionerID(jsonObject.optJSONObject("question").optString("userID"));
                            qaModel.setQuestionerAvatar(jsonObject.optJSONObject("askUserInfo").optString("photo"));
                            qaModel.setQuestionerNick(jsonObject.optJSONObject("askUserInfo").optString("nickName"));
                            qaModel.setQuestionerSex(jsonObject.optJSONObject("askUserInfo").optInt("sex"));

                            qaModel.setStatus(jsonObject.optJSONObject("question").optInt("status"));
                            qaModel.setPublishFlag(jsonObject.optJSONObject("question").optInt("publishFlag"));
                            qaModel.setAnswerPublishDate(jsonObject.optJSONObject("question").optString("publishDate"));
                            // This sets the replier ID a second time, from the question's
                            // appointID. Being the later call, its value is the one the model
                            // keeps.
                            qaModel.setReplierID(jsonObject.optJSONObject("question").optString("appointID"));
                            qaModel.setQuestion(jsonObject.optJSONObject("question").optString("content"));
                            qaModel.setViewCount(jsonObject.optJSONObject("question").optInt("viewCount"));

                            qaModel.setPaying(jsonObject.optJSONObject("question").optDouble("price"));
                            qaModel.setActivity(jsonObject.optJSONObject("question").optInt("activity"));
                            qaModel.setSharePrice(jsonObject.optJSONObject("question").optDouble("sharePrice"));

                            qaModels.add(qaModel);
                        }
                        // A page holding fewer than mPageSize entries is taken as the last one.
                        // For example, 13 entries on page 2 sets isNotMore, and the next scroll to
                        // the bottom disables load-more.
                        if (qaModels.size() < mPageSize) {
                            isNotMore = true;
                        }
                        // setList appends, so successive pages pile up in order. Only onRefresh
                        // clears them.
                        mAdapter.setList(qaModels);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * While this stays true, onBackPressed returns false and the back press is left to the host.
     */
    private boolean hadIntercept = true;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public boolean onBackPressed() {
        // Returning true would mean the fragment consumed the back press. The else branch does
        // that once and then resets the flag to true.
        if (hadIntercept) {
            return false;
        } else {
            hadIntercept = true;
            return true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu keeps the host's options out of the menu while this fragment is shown.
        menu.clear();
    }

    @Override
    public void initView(View view) {
        hideToolbar(view);
        // The adapter is created before the views are looked up so it exists when onRefresh clears
        // it.
        mAdapter = new MYAdapter(TYPE_LINEAR, this);

        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);

        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(getContext());
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        // Draws a black divider of 10 between vertical rows.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(getActivity(),LinearLayoutManager.VERTICAL,10,ContextCompat.getColor(getActivity(),R.color.black)));
        recyclerView.setAdapter(mAdapter);
        // Registering this fragment as both listeners links the layout's gestures to onRefresh and
        // onLoadMore.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Start loading more once scrolling stops at the bottom of the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A negative-direction check would test the top. Direction 1 asks whether the
                    // list can still scroll down, so false means the last row is showing.
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        // Starting load-more on the layout is what calls onLoadMore.
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the rows for the list in qaModels, which only setList, append and clear change. Each
     * change redraws the whole list.
     */
    public class MYAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int mType;
        private final List<QAModel> qaModels;
        /**
         * The only view type, so every row is a ChildHolder. That is why the cast in
         * onBindViewHolder holds.
         */
        private int TYPE_CHILD = 0;
        protected OnItemClickListener mOnItemClickListener;

        public MYAdapter(int type, OnItemClickListener listener) {
            mType = type;
            qaModels = new ArrayList<>();
            mOnItemClickListener = listener;
        }


        public void setList(List<QAModel> list) {
            qaModels.addAll(list);
            notifyDataSetChanged();
        }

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

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

            // In a grid each row takes one span, so with two spans the items sit two to a row.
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

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.qa_listview_item, viewGroup, false);
            return new ChildHolder(convertView);
        }

        private View inflate(ViewGroup parent, int layoutRes) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            onBindChildHolder((ChildHolder) viewHolder, position);
        }

        private void onBindChildHolder(final ChildHolder holder, final int position) {
            // position is captured when the row is bound. The click handler reads the model at
            // that same index.
            final QAModel qaModel = qaModels.get(position);
            holder.qa_content_tv.setText(qaModel.getQuestion());
            holder.questioner_nick_tv.setText(qaModel.getQuestionerNick());
            holder.questioner_school_tv.setText(qaModel.getQuestionerSchool());

            holder.replier_nick_tv.setText(qaModel.getReplierNick());
            holder.replier_major_tv.setText(qaModel.getReplierUnivName());

            holder.qa_item_time_tv.setText(qaModel.getAnswerPublishDate());
            // Counts above 99 are capped for display: 150 shows as "99+", while 42 shows as "42".
            if (qaModel.getCommentCount()>99){
                holder.qa_item_comment_num_tv.setText("99+");
            }else {
                holder.qa_item_comment_num_tv.setText(qaModel.getCommentCount()+"");
            }
            if (qaModel.getViewCount()>99) {
                holder.qa_item_listem_num_tv.setText("99+");
            }else {
                holder.qa_item_listem_num_tv.setText(qaModel.getViewCount()+"");
            }


            holder.qa_item_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null){
                        // The row view, its position and its model are passed on; this fragment's
                        // onItemClick opens the detail screen.
                        mOnItemClickListener.onItemClick(holder.qa_item_root, position, QAListenedFragment.MYAdapter.this.qaModels.get(position));
                    }
                }
            });

            // The activity value picks the listen label. 0 shows the paid price before fixed text,
            // 1 and 2 show fixed labels, and any other value leaves the text as the reused view
            // last had it.
            if (qaModel.getActivity() == 0) {
                holder.qa_item_listen_requirements_tv.setText("¥ " + qaModel.getPaying() + " 蹭听 ");
            } else if (qaModel.getActivity() == 1) {
                holder.qa_item_listen_requirements_tv.setText("免费收听");
            } else if (qaModel.getActivity() == 2) {
                holder.qa_item_listen_requirements_tv.setText("限时免费收听");
            }

            // Glide loads both avatars asynchronously. It shows rp_avatar if a load fails and,
            // with DiskCacheStrategy.ALL, caches both source and resized images on disk.
            Glide.with(QAListenedFragment.this.getContext())
                    .load(qaModel.getQuestionerAvatar())
                    .error(R.drawable.rp_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.questioner_iv_avatar);
            Glide.with(QAListenedFragment.this.getContext())
                    .load(qaModel.getReplierAvatar())
                    .error(R.drawable.rp_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.replier_iv_avatar);

        }

        /**
         * Looks up each row's views once at creation so binding does not repeat findViewById.
         */
        class ChildHolder extends RecyclerView.ViewHolder {
            View qa_item_root;
            TextView qa_content_tv;
            ImageView questioner_iv_avatar;
            TextView questioner_nick_tv;
            TextView questioner_school_tv;
            TextView replier_major_tv;
            TextView replier_nick_tv;
            TextView qa_item_listen_requirements_tv;
            ImageView replier_iv_avatar;
            TextView qa_item_time_tv;
            TextView qa_item_listem_num_tv;
            TextView qa_item_comment_num_tv;

            public ChildHolder(View itemView) {
                super(itemView);
                qa_item_root = itemView.findViewById(R.id.qa_item_root);
                qa_content_tv = (TextView) itemView.findViewById(R.id.qa_content_tv);
                // The cast requires the layout to use CircleImageView for this id, or creating the
                // holder throws ClassCastException.
                questioner_iv_avatar = (CircleImageView) itemView.findViewById(R.id.questioner_iv_avatar);
                questioner_nick_tv = (TextView) itemView.findViewById(R.id.questioner_nick_tv);
                questioner_school_tv = (TextView) itemView.findViewById(R.id.questioner_school_tv);

                replier_major_tv = (TextView) itemView.findViewById(R.id.replier_major_tv);
                replier_nick_tv = (TextView) itemView.findViewById(R.id.replier_nick_tv);
                qa_item_listen_requirements_tv = (TextView) itemView.findViewById(R.id.qa_item_listen_requirements_tv);
                replier_iv_avatar = (ImageView) itemView.findViewById(R.id.replier_iv_avatar);

                qa_item_time_tv = (TextView) itemView.findViewById(R.id.qa_item_time_tv);
                qa_item_listem_num_tv = (TextView) itemView.findViewById(R.id.qa_item_listem_num_tv);
                qa_item_comment_num_tv = (TextView) itemView.findViewById(R.id.qa_item_comment_num_tv);
            }
        }

    }

    @Override
    public void onItemClick(View view, int position, QAModel qaModel) {
        Intent intent = new Intent(getActivity(), QADetailActivity.class);
        Bundle bundle = new Bundle();
        // putSerializable requires QAModel to be Serializable. The detail screen reads the model
        // back under the key "qamodel".
        bundle.putSerializable("qamodel",qaModel);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

}
