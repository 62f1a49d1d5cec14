/*
 * Loads pages of question-and-answer entries as JSON from a remote list endpoint and shows them in
 * a RecyclerView inside a SwipeToLoadLayout. A refresh, started automatically once the activity is
 * created, resets to page 1 and empties the adapter. Pulling up, or scrolling to the bottom, asks
 * for the next page. Both paths share mPageNum, isNotMore and the adapter, and both pass the reply
 * to parseJson, which builds QAModel objects and appends them. A page with fewer than mPageSize
 * items marks the end, so later load-more attempts only switch load-more off until the next
 * refresh.
 */
package com.garnenor.app.qa.qui;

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
import android.view.MenuItem;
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
import com.garnenor.app.qa.base.BaseToolbarFragment;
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
 * The fragment is the refresh and load-more listener for its own SwipeToLoadLayout, and it is the
 * adapter's item-click listener, so every callback of the list comes back here.
 */
public class QAListenedFragment extends BaseToolbarFragment implements OnRefreshListener, OnLoadMoreListener,OnItemClickListener {

    protected RecyclerView recyclerView;
    protected SwipeToLoadLayout swipeToLoadLayout;
    protected MYAdapter mAdapter;
    /**
     * Picks the layout manager in initView by comparing with the TYPE_ constants; at its default
     * of 0 it selects TYPE_LINEAR.
     */
    protected int mType;
    /**
     * One-based page index sent as pageIndex. onRefresh resets it to 1, onLoadMore raises it
     * before each request, and a failed load-more lowers it again.
     */
    protected int mPageNum = 1;
    /**
     * Sent as pageSize and also used by parseJson as the end-of-list test: a reply shorter than
     * this is taken as the last page.
     */
    protected int mPageSize = 20;
    /**
     * Set by parseJson when a page comes back short and cleared by onRefresh; while true,
     * onLoadMore sends no request.
     */
    protected boolean isNotMore = false;
    /**
     * Holds the most recently requested list URL; each request rebuilds it from the current
     * mPageNum and mPageSize.
     */
    protected String url;

    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;
    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment QAListenedFragment.
     */
    public static QAListenedFragment newInstance() {
        return new QAListenedFragment();
    }

    public QAListenedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_qa_listened, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Refreshing is switched on from a posted Runnable, so it runs after the current pass over the
     * view's message queue and not during activity creation; through the listener set in initView
     * this starts onRefresh, which loads page 1.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * 自动刷新
         */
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

    /**
     * Both indicators are stopped when the fragment pauses so they do not stay on screen; a
     * request still in flight will later call setRefreshing or setLoadingMore(false) again from
     * its callback.
     */
    @Override
    public void onPause() {
        super.onPause();
        /**
         * activity pause swipe refresh loadMore
         */
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }
    /**
     * Called by the layout on a pull-up and by the scroll listener from initView when the list
     * cannot scroll further down.
     */
    @Override
    public void onLoadMore() {
        if (isNotMore) {
            /**
             * 关闭上拉加载更多
             */
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }else {
            // The index is raised before the URL is built because the URL embeds it; for example
            // after page 1 the request carries pageIndex=2.
            mPageNum = mPageNum + 1;
            url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&orderType=" + 1+"&publishFlag=1&status=3";
            // The request id 101 comes back to each callback as id, but these callbacks do not
            // read it.
            OkHttpUtils.getAsync(url, 101, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // The page failed, so the next pull asks for it again.
                    mPageNum = mPageNum - 1;
                    swipeToLoadLayout.setLoadingMore(false);
                }

                @Override
                public void onResponse(String response, int id) {
                    // The reply is parsed first, and only then is the loading indicator stopped,
                    // so new rows are already in the adapter when it disappears.
                    parseJson(response);
                    swipeToLoadLayout.setLoadingMore(false);
                }

                @Override
                public void inProgress(float progress, long total, int id) {

                }
            });
        }
    }

    /**
     * A refresh always asks for page 1 and rebuilds the list from scratch; its rows are appended
     * by parseJson to the adapter that was just cleared.
     */
    @Override
    public void onRefresh() {
        // The reset must come before the URL is built, since the URL is built from mPageNum.
        mPageNum = 1;
        url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&orderType=" + 1+"&publishFlag=1&status=3";
        // The adapter is emptied before the request is sent, so the list stays empty while page 1
        // loads. If the request fails, the list also stays empty. Paging starts over, so
        // load-more is allowed again.
        mAdapter.clear();
        isNotMore = false;
        swipeToLoadLayout.setLoadMoreEnabled(true);

        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only the spinner stops; the adapter, already cleared, shows no rows
                // until another refresh succeeds.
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
     * Turns one page reply into QAModel objects and appends them to the adapter. An empty reply, a
     * resultCode other than 200 or a JSONException adds nothing. A missing resultCode reads as 0
     * through optInt, which also counts as not 200.
     */
    protected void parseJson(String response) {
        if (!StringUtils.isEmpty(response)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                int resultCode = jsonObject.optInt("resultCode");
                // The value is not used, but getString throws JSONException when resultMsg is
                // absent, so such a reply goes to the catch block and adds no rows.
                jsonObject.getString("resultMsg");
                if (resultCode == 200) {
                    JSONArray jsonArray = jsonObject.optJSONArray("object");
                    // A reply without the array is an empty page.
                    if (jsonArray == null) {
                        jsonArray = new JSONArray();
                    }
                    // A short page stops the load-more indicator here already; the load-more
                    // callback stops it again after parsing.
                    if (mPageSize > jsonArray.length()) {
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                    QAModel qaModel;
                    JSONObject _jsonObject;
                    List<QAModel> qaModels = new ArrayList<QAModel>();
                        // Each array element is one entry whose data is spread over the nested
                        // answerUserInfo, answer, askUserInfo and question objects; each field is
                        // read with an opt method, so a missing key gives an empty string, 0 or
                        // NaN.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            _jsonObject = jsonArray.optJSONObject(i);

                            qaModel = new QAModel();
                            qaModel.setId(_jsonObject.optString("questionID"));
                            qaModel.setReplierAvatar(_jsonObject.optJSONObject("answerUserInfo").optString("photo"));
                            qaModel.setReplierID(_jsonObject.optJSONObject("answerUserInfo").optString("ID"));
                            qaModel.setReplierDegree(_jsonObject.optJSONObject("answerUserInfo").optString("degree"));
                            qaModel.setReplierGrade(_jsonObject.optJSONObject("answerUserInfo").optString("grade"));
                            qaModel.setReplierMajor(_jsonObject.optJSONObject("answerUserInfo").optString("major"));

                            qaModel.setReplierNick(_jsonObject.optJSONObject("answerUserInfo").optString("nickName"));
                            qaModel.setReplierSummary(_jsonObject.optJSONObject("answerUserInfo").optString("summary"));
                            qaModel.setReplierUnivName(_jsonObject.optJSONObject("answerUserInfo").optString("univName"));
                            qaModel.setReplierFollowCount(_jsonObject.optJSONObject("answerUserInfo").optInt("followCount"));
                            qaModel.setReplierPaying(_jsonObject.optJSONObject("answerUserInfo").optDouble("price"));
                            qaModel.setReplierSex(_jsonObject.optJSONObject("answerUserInfo").optInt("sex"));

                            qaModel.setAnwserID(_jsonObject.optJSONObject("answer").optString("ID"));
                            qaModel.setCommentCount(_jsonObject.optJSONObject("answer").optInt("commentCount"));
                            qaModel.setFileName(_jsonObject.optJSONObject("answer").optString("fileName"));
                            qaModel.setVoiceLength(_jsonObject.optJSONObject("answer").optInt("soundTime"));
                            qaModel.setAnswerUserIdentity(_jsonObject.optString("answerUserIdentity"));


                            qaModel.setQuestionerID(_jsonObject.optJSONObject("question").optString("userID"));
                            qaModel.setQuestionerNick(_jsonObject.optJSONObject("askUserInfo").optString("nickName"));
                            qaModel.setQuestionerSex(_jsonObject.optJSONObject("askUserInfo").optInt("sex"));
                            qaModel.setStatus(_jsonObject.optJSONObject("question").optInt("status"));
                            qaModel.setPublishFlag(_jsonObject.optJSONObject("question").optInt("publishFlag"));
                            qaModel.setAnswerPublishDate(_jsonObject.optJSONObject("question").optString("publishDate"));
                            // This call runs after the one that reads answerUserInfo.ID, so the
                            // model keeps the question's appointID as the replier id.
                            qaModel.setReplierID(_jsonObject.optJSONObject("question").optString("appointID"));
                            qaModel.setQuestion(_jsonObject.optJSONObject("question").optString("content"));
                            qaModel.setViewCount(_jsonObject.optJSONObject("question").optInt("viewCount"));
                            qaModel.setPaying(_jsonObject.optJSONObject("question").optDouble("price"));
                            qaModel.setActivity(_jsonObject.optJSONObject("question").optInt("activity"));

                            qaModel.setSharePrice(_jsonObject.optJSONObject("question").optDouble("sharePrice"));

                            qaModels.add(qaModel);
                    }


                    // For example, with mPageSize 20 a reply of 13 entries sets isNotMore, while a
                    // reply of exactly 20 leaves it false, so one more page is still requested.
                    if (qaModels.size()<mPageSize)
                    {
                        // Until the next refresh resets it, onLoadMore then only disables
                        // pulling up and requests no further page.
                        isNotMore = true;
                    }
                    // setList adds to the rows already shown and does not replace them, which is
                    // how pages accumulate; only onRefresh's clear starts the list over.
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

    /**
     * The home button opens the drawer through the hosting activity, which must implement
     * ToggleDrawerCallBack or the cast throws ClassCastException; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean consumed = true;
        switch (id) {
            case android.R.id.home:
                ((ToggleDrawerCallBack)getActivity()).openDrawer();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Clearing the menu removes any item added earlier, so this fragment's toolbar shows no
        // option items.
        menu.clear();
    }


    /**
     * 开始初始化view.
     *
     * @param rootView
     */
    @Override
    public void initView(View rootView) {
        this.setToolbarDrawer(rootView);
        this.setTitle("已收听");
        // The adapter is created here because onRefresh calls mAdapter.clear, so initView must run
        // before the first refresh.
        mAdapter = new MYAdapter(0,this);

        swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        RecyclerView.LayoutManager layoutManager = null;
        // If mType matches none of the three constants, layoutManager stays null and is set on the
        // RecyclerView as null.
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(getContext());
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        // The decoration is built with the vertical orientation whatever layout manager was
        // picked, and draws a black divider using the size value 10.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 10, ContextCompat.getColor(getActivity(), R.color.black)));
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Scrolling fills in for the pull-up gesture: once scrolling stops at the bottom, loading
        // more starts without the user having to pull.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A direction of 1 checks downward scrolling, so this is true only when the
                    // last rows are fully shown, and also when the list is too short to scroll at
                    // all.
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                        // we have reached bottom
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
     * Holds the accumulated rows in a list it owns and binds each to one row layout; row clicks go
     * to the listener given to the constructor, here the fragment.
     */
    public class MYAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int TYPE_CHILD = 0;
        private final int mType;
        private final List<QAModel> qaModels;
        protected OnItemClickListener mOnItemClickListener;

        public MYAdapter(int type,OnItemClickListener mOnItemClickListener) {
            this.mType = type;
            this.qaModels = new ArrayList<>();
            this.mOnItemClickListener = mOnItemClickListener;
        }



        /**
         * Works the same as append: both add the whole list to the end and redraw every row with
         * notifyDataSetChanged.
         */
        public void setList(List<QAModel> list) {
            this.qaModels.addAll(list);
            notifyDataSetChanged();
        }
        /**
         * Called by onRefresh before page 1 is requested, so a successful refresh shows only the
         * new reply.
         */
        public void clear() {
            qaModels.clear();
            notifyDataSetChanged();
        }
        public void append(List<QAModel> list) {
            this.qaModels.addAll(list);
            notifyDataSetChanged();
        }


        /**
         * Every row gets view type 0, so onCreateViewHolder always builds a ChildHolder and the
         * cast in onBindViewHolder always holds.
         */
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
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // every item takes a single column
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
         * The parent is passed for layout parameters only; attachToRoot is false because the
         * RecyclerView attaches the row itself.
         */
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

        /**
         * Fills one row from the model at this position and fetches the last logged-in user id on
         * every bind to decide the listen label.
         */
        private void onBindChildHolder(final ChildHolder holder, final int position) {
            final String usrId = UserHelper.getLastLoginUserID(getActivity(),"");
            final QAModel qaModel = qaModels.get(position);

            holder.qa_content_tv.setText(qaModel.getQuestion());
            holder.questioner_nick_tv.setText(qaModel.getQuestionerNick());
            holder.questioner_school_tv.setText(qaModel.getQuestionerSchool());
            holder.replier_nick_tv.setText(qaModel.getReplierNick());
            holder.replier_major_tv.setText(qaModel.getReplierUnivName());
            holder.qa_item_time_tv.setText(qaModel.getAnswerPublishDate());
            // Counts above 99 are capped for display: a count of 150 shows "99+", while 42 shows
            // "42". The view count below follows the same rule.
            if (qaModel.getCommentCount()>99)
            {
                holder.qa_item_comment_num_tv.setText("99+");
            }else {
                holder.qa_item_comment_num_tv.setText(""+qaModel.getCommentCount());
            }
            if (qaModel.getViewCount()>99)
            {
                holder.qa_item_listem_num_tv.setText("99+");
            }else {
                holder.qa_item_listem_num_tv.setText(""+qaModel.getViewCount());
            }

            // The click listener captures the position given at bind time and looks the model up
            // again in the list when the row is clicked.
            holder.qa_item_root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {

                        mOnItemClickListener.onItemClick(holder.qa_item_root,position,qaModels.get(position));
                    }
                }
            });

            // Glide loads both avatars into the row's image views, shows rp_avatar when a load
            // fails, and caches on disk with DiskCacheStrategy.ALL.
            Glide.with(getContext()).load(qaModel.getQuestionerAvatar()).error(R.drawable.rp_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.questioner_iv_avatar);
            Glide.with(getContext()).load(qaModel.getReplierAvatar()).error(R.drawable.rp_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.replier_iv_avatar);
            // A row whose questioner id equals the current user's id gets the 回听 label; a missing
            // or empty user id never matches, so such rows fall through to the activity check.
            if (!StringUtils.isEmpty(usrId)&&usrId.equals(qaModel.getQuestionerID()))
            {
                holder.qa_item_listen_requirements_tv.setText("回听");

            }else
            {
                // The label follows the question's activity value: 0 shows the share price, so a
                // sharePrice of 1.0 gives "¥ 1.0 蹭听 ", while 1 and 2 show the two free labels. Any
                // other value leaves the text as it already was.
                if (qaModel.getActivity()==0)
                {
                    holder.qa_item_listen_requirements_tv.setText("¥ "+qaModel.getSharePrice()+" 蹭听 ");
                }else if (qaModel.getActivity()==1)
                {
                    holder.qa_item_listen_requirements_tv.setText("免费收听");
                }else if (qaModel.getActivity()==2)
                {
                    holder.qa_item_listen_requirements_tv.setText("限时免费收听");
                }
            }

        }

        /**
         * Looks up all of the row's child views once, when the holder is created, so binding only
         * sets their content.
         */
        class ChildHolder extends RecyclerView.ViewHolder {
            /**
             * 根节点
             */
            View qa_item_root;
            /**
             *提问内容
             */
            TextView qa_content_tv;
            /**
             *提问者头像
             */
            ImageView questioner_iv_avatar;
            /**
             *提问者昵称
             */
            TextView questioner_nick_tv;
            /**
             *提问者学校
             */
            TextView questioner_school_tv;
            /**
             *回答者学校
             */
            TextView replier_major_tv;
            /**
             *回答者昵称
             */
            TextView replier_nick_tv;
            /**
             *回答者头像
             */
            ImageView replier_iv_avatar;
            /**
             *听要求 回听 支付价格
             */
            TextView qa_item_listen_requirements_tv;
            /**
             *发表时间
             */
            TextView qa_item_time_tv;
            /**
             *收听数
             */
            TextView qa_item_listem_num_tv;
            /**
             *评论数
             */
            TextView qa_item_comment_num_tv;
            public ChildHolder(View itemView) {

                super(itemView);
                this.qa_item_root = itemView.findViewById(R.id.qa_item_root);
                this.qa_content_tv = (TextView) itemView.findViewById(R.id.qa_content_tv);

                // The avatar view is cast to CircleImageView, so qa_listview_item must use that
                // widget for questioner_iv_avatar.
                this.questioner_iv_avatar =(CircleImageView)itemView.findViewById(R.id.questioner_iv_avatar);
                this.questioner_nick_tv =(TextView) itemView.findViewById(R.id.questioner_nick_tv);
                this.questioner_school_tv =(TextView) itemView.findViewById(R.id.questioner_school_tv);
                this.replier_major_tv =(TextView) itemView.findViewById(R.id.replier_major_tv);
                this.replier_nick_tv =(TextView) itemView.findViewById(R.id.replier_nick_tv);
                this.qa_item_listen_requirements_tv =(TextView) itemView.findViewById(R.id.qa_item_listen_requirements_tv);
                this.replier_iv_avatar =(ImageView)itemView.findViewById(R.id.replier_iv_avatar);
                this.qa_item_time_tv =(TextView) itemView.findViewById(R.id.qa_item_time_tv);
                this.qa_item_listem_num_tv =(TextView) itemView.findViewById(R.id.qa_item_listem_num_tv);
                this.qa_item_comment_num_tv =(TextView) itemView.findViewById(R.id.qa_item_comment_num_tv);
            }
        }


    }


    /**
     * Row clicks reach this method from the adapter but do nothing here.
     */
    @Override
    public void onItemClick(View view, int position, QAModel qaModel) {

    }
}
