/*
 * Shows, in a pull-to-refresh list, the questions one replier has answered, fetched page by page
 * from a listReply endpoint keyed by the replier ID given to newInstance. onRefresh resets to page
 * 1, clears the adapter and requests again. onLoadMore is triggered by the swipe layout or by the
 * scroll listener when the list reaches its bottom, and requests the next page. Both hand the
 * response to parseRepliedJson, which builds QAModel items, appends them to RepliedAdapter and
 * turns off load-more once a page comes back short. Tapping a row calls isPay4Reply, which checks
 * payment status and opens either the detail screen or a payment screen.
 */
package com.garnenor.app.ask.ui;

import android.content.Intent;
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
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.qa.qui.QADetailActivity;
import com.garnenor.app.utils.NToast;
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
 * Implements both swipe listeners so SwipeToLoadLayout calls back into onRefresh and onLoadMore;
 * the fragment registers itself as those listeners in initView.
 */
public class QARepliedMoreFragment extends BackHandledFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Bundle key under which newInstance stores the replier ID and onCreateView reads it back.
     */
    private static final String ARG_PARAM1 = "replierID";

    public static final String TAG = QARepliedMoreFragment.class.getSimpleName();
    /**
     * Layout type codes; only TYPE_LINEAR is passed to the adapter here.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;

    protected int mType;


    protected SwipeToLoadLayout swipeToLoadLayout;
    protected RecyclerView recyclerView;
    protected RepliedAdapter mAdapter;
    /**
     * Last request URL; onRefresh and onLoadMore each rebuild it from mPageNum, mPageSize and
     * replierID before sending.
     */
    protected String url;
    /**
     * One-based page index; onRefresh sets it to 1 and onLoadMore increments it before building
     * the URL, so the first load-more after a refresh asks for page 2.
     */
    protected int mPageNum = 1;
    /**
     * Also the end-of-data threshold: a page with fewer items than this disables load-more in
     * parseRepliedJson.
     */
    protected int mPageSize = 20;//设置每页请求加载的item数
    protected boolean isNotMore = false;//判断是否还有更多的数据
    private String replierID;
    /**
     * Holds the last status read by isPay4Reply; 1 opens the detail screen, anything else the
     * payment screen.
     */
    private int payStatus = 0;
    @Override
    public boolean onBackPressed() {
        if (hadIntercept) {
            return false;
        } else {
            hadIntercept = true;
            return true;
        }
    }

    /**
     * Starts true, so the first back press is not consumed.
     */
    private boolean hadIntercept = true;

    public QARepliedMoreFragment() {
    /* Required empty public constructor */
    }

    /**
     * The replier ID goes into the arguments Bundle rather than a field, so the framework can
     * restore it when it recreates the fragment.
     */
    public static QARepliedMoreFragment newInstance(String replierID) {
        QARepliedMoreFragment fragment = new QARepliedMoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, replierID);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are absent if the fragment was built with the empty constructor instead of
        // newInstance; replierID then stays null and string concatenation sends the text null in
        // the query.
        if (getArguments() != null) {
            replierID = getArguments().getString(ARG_PARAM1);
        }
        return inflater.inflate(R.layout.fragment_qa_replied_more, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posting defers the call until the view's message queue runs it, after initView has
        // assigned swipeToLoadLayout; setting refreshing to true starts the first load through
        // onRefresh.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void initView(View rootView) {

        // Each row's click goes straight to the payment check rather than opening the detail
        // screen directly.
        mAdapter = new RepliedAdapter(TYPE_LINEAR, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, QAModel qaModel) {
                isPay4Reply(qaModel);
            }
        });

        swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        // A linear vertical layout, so the adapter's grid span lookup is never installed.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Adds a black divider between rows through RecyclerViewItemDecoration.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 10, ContextCompat.getColor(getActivity(), R.color.black)));

        recyclerView.setAdapter(mAdapter);
        // Registering this fragment wires the layout's pull and push gestures to onRefresh and
        // onLoadMore.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //停止滚动且已到底部时加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Direction 1 tests downward scrolling, so this is true only when the last row
                    // is fully shown; setLoadingMore(true) then runs onLoadMore just as a push
                    // gesture would.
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
        // Stops any indicator still spinning so it is not left showing when the fragment comes
        // back; responses that arrive later still reach parseRepliedJson.
        if (swipeToLoadLayout.isRefreshing())
            swipeToLoadLayout.setRefreshing(false);
        if (swipeToLoadLayout.isLoadingMore())
            swipeToLoadLayout.setLoadingMore(false);
    }

    @Override
    public void onLoadMore() {

        // When isNotMore is set, load-more is switched off instead of sending a request.
        if (isNotMore) {
            swipeToLoadLayout.setLoadMoreEnabled(false);
            return;
        } else {
            // The page advances before the request goes out; after a refresh at page 1, the first
            // load-more asks for pageIndex=2.
            mPageNum++;
            url = "https://203.0.113.10:8443/salt/salt2rice/question/listReply?pageIndex="+ mPageNum + "&pageSize=" +mPageSize +"&appointID=" + replierID;
            OkHttpUtils
                    .getAsync(url, 101, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            //这里写解析JSON数据
                            parseRepliedJson(response);
                            // Clears the load-more indicator only after the new items have been
                            // appended.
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
        // Resetting to page 1 and clearing the adapter first matters because parseRepliedJson
        // appends; without the clear a refresh would show the old rows again followed by the new
        // ones.
        mPageNum = 1;
        url = "https://203.0.113.10:8443/salt/salt2rice/question/listReply?pageIndex="+ mPageNum + "&pageSize=" +mPageSize +"&appointID=" + replierID;
        mAdapter.clear();
        // Re-enables load-more, which parseRepliedJson or onLoadMore may have turned off after a
        // short page.
        swipeToLoadLayout.setLoadMoreEnabled(true);
        OkHttpUtils
                .getAsync(url, 101, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only the spinner is stopped; the list stays empty because it
                        // was already cleared.
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //这里写解析JSON数据
                        parseRepliedJson(response);
                        // parseRepliedJson stops refreshing only when resultCode is 200; this call
                        // also covers other codes and parse failures.
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {

                    }
                });
    }

    /**
     * Expects an object with resultCode, resultMsg and an array under object; each element holds
     * question, answer, answerUserInfo and askUserInfo sub-objects, which are flattened into one
     * QAModel. Empty or null responses are ignored.
     */
    protected void parseRepliedJson(String response) {
        //响应数据解析
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                //获取状态码
                int status = jsonObject.optInt("resultCode");
                // getString throws JSONException when resultMsg is missing, which lands in the
                // catch and drops the whole page; msg is not used afterwards.
                String msg = jsonObject.getString("resultMsg");
                // Any other code leaves the adapter unchanged and load-more enabled.
                if (status == 200) {
                    JSONArray jsonArray = jsonObject.optJSONArray("object");
                    ArrayList<QAModel> list = new ArrayList<>();
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject data = jsonArray.optJSONObject(j);
                        QAModel qaModel = new QAModel();
                        qaModel.setId(data.optString("questionID"));
                        qaModel.setReplierAvatar(data.optJSONObject("answerUserInfo").optString("photo"));
                        qaModel.setReplierID(data.optJSONObject("answerUserInfo").optString("ID"));
                        qaModel.setReplierDegree(data.optJSONObject("answerUserInfo").optString("degree"));
                        qaModel.setReplierGrade(data.optJSONObject("answerUserInfo").optString("grade"));
                        qaModel.setReplierMajor(data.optJSONObject("answerUserInfo").optString("major"));
                        qaModel.setReplierNick(data.optJSONObject("answerUserInfo").optString("nickName"));
                        qaModel.setReplierSummary(data.optJSONObject("answerUserInfo").optString("summary"));
                        qaModel.setReplierUnivName(data.optJSONObject("answerUserInfo").optString("univName"));
                        qaModel.setReplierPaying(data.optJSONObject("answerUserInfo").optDouble("price"));
                        qaModel.setReplierSex(data.optJSONObject("answerUserInfo").optInt("sex"));
                        qaModel.setAnwserID(data.optJSONObject("answer").optString("ID"));
                        qaModel.setCommentCount(data.optJSONObject("answer").optInt("commentCount"));
                        qaModel.setFileName(data.optJSONObject("answer").optString("fileName"));
                        qaModel.setVoiceLength(data.optJSONObject("answer").optInt("soundTime"));
                        qaModel.setAnswerPublishDate(data.optJSONObject("answer").optString("publishDate"));
                        qaModel.setAnswerUserIdentity(data.optString("answerUserIdentity"));
                        // The follow count shown in the row is the question's viewCount, the same
                        // value stored by setViewCount below.
                        qaModel.setReplierFollowCount(data.optJSONObject("question").optInt("viewCount"));
                        qaModel.setCreateQuestionDate(data.optJSONObject("question").optString("publishDate"));
                        qaModel.setQuestionerID(data.optJSONObject("question").optString("userID"));
                        qaModel.setQuestionerNick(data.optJSONObject("askUserInfo").optString("nickName"));
                        qaModel.setQuestionerSex(data.optJSONObject("askUserInfo").optInt("sex"));
                        qaModel.setStatus(data.optJSONObject("question").optInt("status"));
                        qaModel.setPublishFlag(data.optJSONObject("question").optInt("publishFlag"));
                        // Overwrites the replier ID taken from answerUserInfo.ID above, so the
                        // model keeps the question's appointID.
                        qaModel.setReplierID(data.optJSONObject("question").optString("appointID"));
                        qaModel.setQuestion(data.optJSONObject("question").optString("content"));
                        qaModel.setViewCount(data.optJSONObject("question").optInt("viewCount"));
                        qaModel.setPaying(data.optJSONObject("question").optDouble("price"));

                        qaModel.setPaying(data.optJSONObject("question").optDouble("price"));
                        qaModel.setActivity(data.optJSONObject("question").optInt("activity"));
                        qaModel.setSharePrice(data.optJSONObject("question").optDouble("sharePrice"));

                        //添加解析数据
                        list.add(qaModel);

                    }
                    // setList appends to the existing items, so load-more pages accumulate after
                    // earlier ones.
                    mAdapter.setList(list);
                    swipeToLoadLayout.setRefreshing(false);

                    //没有更多数据了
                    if (jsonArray.length() < mPageSize) {
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    //判断是否已付费
    public void isPay4Reply(final QAModel qaModel){
        // Asks the pay status endpoint whether the last logged-in user (empty string if none) has
        // paid for this question; the result decides which screen opens.
        String questionID = qaModel.getId();
        String url = "https://203.0.113.10:8443/salt/salt2rice/pay/status?questionID="+questionID+"&userID="+UserHelper.getLastLoginUserID(getActivity(),"");
        OkHttpUtils
                .getAsync(url, 101, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //这里写解析JSON数据
                        try {
                                // A body that is not JSON throws JSONException, goes to the catch,
                                // and no screen opens.
                                JSONObject data = new JSONObject(response);
                                int resultCode = data.optInt("resultCode");
                                if (resultCode==200){
                                    JSONObject data1 = data.optJSONObject("object");
                                    // Status 1 means paid; any other value, including a missing
                                    // field read as 0, routes to payment.
                                    payStatus = data1.optInt("status");
                                   if (payStatus==1){
                                       // The QAModel travels as a Serializable extra under
                                       // qamodel, so QAModel must stay Serializable for this to
                                       // compile.
                                       Intent i = new Intent(getActivity(), QADetailActivity.class);
                                       Bundle bundle1 = new Bundle();
                                       bundle1.putSerializable("qamodel", qaModel);
                                       i.putExtras(bundle1);
                                       getActivity().startActivity(i);
                                   }else {
                                       NToast.shortToast(getActivity(),"还没有权限收听!");
                                       // SimpleBackToolbarActivity is told which fragment to host
                                       // by WXPayFragment's simple class name under FragmentName,
                                       // and the question model is passed along for the payment.
                                       Intent i = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                                       i.putExtra("FragmentName", WXPayFragment.class.getSimpleName());
                                       Bundle bundle = new Bundle();
                                       bundle.putSerializable("qamodel", qaModel);
                                       i.putExtras(bundle);
                                       getActivity().startActivity(i);
                                   }
                                }else {
                                    // A non-200 result shows the same toast but opens no screen.
                                    NToast.shortToast(getActivity(),"还没有权限收听!");
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {

                    }
                });
    }

    /**
     * 问题适配器
     */
    public class RepliedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Backing list owned by the adapter; setList and append both add to it, and only clear
         * empties it.
         */
        private final List<QAModel> qaModels;
        private final int mType;

        /**
         * Single view type, so every row uses ChildHolder, which onBindViewHolder relies on when
         * it casts.
         */
        private int TYPE_CHILD = 0;

        protected OnItemClickListener mOnItemClickListener;

        public RepliedAdapter(int type, OnItemClickListener onItemClickListener) {
            mType = type;
            qaModels = new ArrayList<>();
            mOnItemClickListener = onItemClickListener;
        }

        public void setList(List<QAModel> list) {
            qaModels.addAll(list);
            notifyDataSetChanged();
        }

        //add
        public void append(List<QAModel> list) {
            qaModels.addAll(list);
            notifyDataSetChanged();
        }

        //clear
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
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // Applies only with a GridLayoutManager, where every item takes one span; the linear
            // manager set in initView skips this branch.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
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
            // Every view type inflates the same row layout; attachToRoot is false so the parent
            // supplies layout params only.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.replyer_info_replied_recyclerview_item, viewGroup, false);
            return new ChildHolder(view);
        }

        private View inflate(ViewGroup parent, int layoutRes) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder creates only ChildHolder.
            onBindChildHolder((ChildHolder) viewHolder, position);
        }

        class ChildHolder extends RecyclerView.ViewHolder {
            TextView qa_content_tv;
            TextView qa_item_listen_requirements_tv;
            TextView reply_question_time_tv;
            TextView questioner_school_tv;
            TextView questioner_nick_tv;
            TextView create_question_time_tv;
            TextView qa_item_listem_num_tv;
            TextView qa_item_comment_num_tv;
            ImageView replier_iv_avatar;
            ImageView questioner_iv_avatar;
            TextView replier_nick_tv;

            //整个条目点击事件
            View qa_item_root;


            /**
             * Looks up each row view once per holder, so binding does not repeat findViewById.
             */
            public ChildHolder(View itemView) {
                super(itemView);
                //最外层布局
                qa_item_root = itemView.findViewById(R.id.qa_item_root);

                questioner_iv_avatar = (ImageView) itemView.findViewById(R.id.questioner_iv_avatar);
                questioner_school_tv = (TextView) itemView.findViewById(R.id.questioner_school_tv);
                qa_content_tv = (TextView) itemView.findViewById(R.id.qa_content_tv);
                questioner_nick_tv = (TextView) itemView.findViewById(R.id.questioner_nick_tv);
                create_question_time_tv = (TextView) itemView.findViewById(R.id.create_question_time_tv);

                replier_iv_avatar = (ImageView) itemView.findViewById(R.id.replier_iv_avatar);
                replier_nick_tv = (TextView) itemView.findViewById(R.id.replier_nick_tv);
                qa_item_listen_requirements_tv = (TextView) itemView.findViewById(R.id.qa_item_listen_requirements_tv);
                reply_question_time_tv = (TextView) itemView.findViewById(R.id.reply_question_time_tv);
                qa_item_listem_num_tv = (TextView) itemView.findViewById(R.id.qa_item_listem_num_tv);
                qa_item_comment_num_tv = (TextView) itemView.findViewById(R.id.qa_item_comment_num_tv);


            }
        }

        private void onBindChildHolder(final ChildHolder holder, final int position) {
            // position is the adapter index at bind time and is also what the click listener
            // reports.
            final QAModel qaModel = qaModels.get(position);
            holder.qa_content_tv.setText(qaModel.getQuestion());
            // The listener is replaced on each bind, so a recycled row reports its current item
            // rather than the one it showed before.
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
            holder.create_question_time_tv.setText(qaModel.getCreateQuestionDate());
            // Glide shows the placeholder until the avatar loads and caches both the source and
            // the resized image on disk.
            Glide.with(getContext()).load(qaModel.getQuestionerAvatar()).placeholder(R.drawable.em_default_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.questioner_iv_avatar);

            holder.replier_nick_tv.setText(qaModel.getReplierNick());
            // The answer date is formatted through StringUtils.friendly_time rather than shown
            // raw.
            holder.reply_question_time_tv.setText(StringUtils.friendly_time(qaModel.getAnswerPublishDate()));
            // Numbers become text by concatenation, because setText with an int would be read as a
            // string resource ID.
            holder.qa_item_listem_num_tv.setText(qaModel.getReplierFollowCount()+"");
            holder.qa_item_comment_num_tv.setText(qaModel.getCommentCount()+"");
            Glide.with(getContext()).load(qaModel.getReplierAvatar()).placeholder(R.drawable.rp_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.replier_iv_avatar);
            // Uses the double's default toString, so a price of 1.0 reads ¥ 1.0 蹭听.
            holder.qa_item_listen_requirements_tv.setText("¥ " + qaModel.getPaying() + " 蹭听 ");
        }

    }
}
