/*
 * Shows a pageable list of questions and answers under the title 已关注, fetched 20 at a time from a
 * question-list endpoint and shown in a RecyclerView through the inner adapter. A pull refresh
 * goes back to page 1 and empties the adapter. Each load-more moves mPageNum forward and requests
 * the next page, stepping back if the request fails. Both replies go through parseJson, which
 * turns each JSON element into a QAModel, appends it to the adapter and sets isNotMore when a page
 * comes back short. swipeToLoadLayout and mAdapter are only assigned in initView, so the refresh,
 * load-more and pause handlers rely on it having run.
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
 * 关注Fragment
 */

public class QAFollowFragment extends BaseToolbarFragment implements OnRefreshListener , OnLoadMoreListener, OnItemClickListener {

    /**
     * Layout choices compared against mType in initView: 0 gives a linear list, 1 a two-column
     * grid, 2 a two-column staggered grid.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;

    protected SwipeToLoadLayout swipeToLoadLayout;
    protected RecyclerView recyclerView;

    /**
     * Never assigned in this class, so it keeps its default 0, TYPE_LINEAR, unless it is set
     * before initView runs.
     */
    protected int mType;

    protected MYAdapter mAdapter;
    /**
     * 1-based index of the last page requested; onRefresh sets it to 1, onLoadMore increments it
     * and its error path undoes that.
     */
    protected int mPageNum = 1;
    /**
     * Sent with each request and also used as the threshold in parseJson: a page with fewer items
     * than this marks the end of the list.
     */
    protected int mPageSize = 20;
    /**
     * Rebuilt from mPageNum and mPageSize before every request, so it holds the address of the
     * most recent page asked for.
     */
    protected String url;
    /**
     * Set by parseJson after a short page; onRefresh clears it, as paging starts over.
     */
    protected boolean isNotMore = false;

    /**
     * Creates the fragment without arguments, so mType keeps TYPE_LINEAR.
     */
    public static QAFollowFragment newInstance() {
        return new QAFollowFragment();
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
        // Deferred with post so the refreshing state is set once the view has been attached and
        // measured, putting the list into its refreshing state when the fragment appears.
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
        // Stops any running indicator when the fragment leaves the foreground; requests already
        // sent are not cancelled, and their callbacks also reset these states.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }

        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onLoadMore() {
        // Once a short page has been seen, load-more is switched off instead of sending a request;
        // onRefresh turns it on again.
        if (isNotMore) {
            swipeToLoadLayout.setLoadMoreEnabled(false);
        } else {
            // Example: after a refresh mPageNum is 1, so the first load-more asks for pageIndex 2
            // with pageSize 20.
            mPageNum++;
            url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mPageNum + "&pageSize="
                    + mPageSize + "&orderType=1&publishFlag=1&status=3";
            // 101 is the request id handed back to each callback; the callbacks here do not read
            // it.
            OkHttpUtils.getAsync(url, 101, new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    // The page failed, so the next load-more asks for it again.
                    mPageNum--;
                    swipeToLoadLayout.setLoadingMore(false);
                }

                @Override
                public void onResponse(String response, int id) {
                    parseJson(response);
                    // Only the indicator stops: a full page means more may follow.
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
        mPageNum = 1;
        url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mPageNum + "&pageSize="
                + mPageSize + "&orderType=1&publishFlag=1&status=3";
        // The list is emptied before the request is sent, so it stays empty while loading and
        // after a failed refresh. Paging starts over, so load-more is allowed again.
        mAdapter.clear();
        isNotMore = false;
        swipeToLoadLayout.setLoadMoreEnabled(true);
        // The reply runs through the same parseJson as load-more; since the adapter was just
        // cleared, its append leaves only page 1 in the list.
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
     * Turns one page of the question-list reply into QAModel objects and appends them to the
     * adapter. Nothing happens for an empty response or for a resultCode other than 200, and a
     * missing resultCode reads as 0. getString throws when resultMsg is absent, so such a reply is
     * only logged and the list is left as it was.
     */
    protected void parseJson(String response){
        if (StringUtils.isEmpty(response)) return;
        try {
            JSONObject obj = new JSONObject(response);
            int resultCode = obj.optInt("resultCode");
            obj.getString("resultMsg");
            if (resultCode == 200) {
                // With resultCode 200, each element below must hold answerUserInfo, answer,
                // question and askUserInfo objects, since optJSONObject gives null when a key is
                // missing.
                JSONArray jsonArray = obj.optJSONArray("object");
                // A reply without the array is an empty page.
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                // Compares the array size with the page size: 7 items against 20 stops the
                // loading-more indicator, while exactly 20 leaves it to the caller.
                if (mPageSize > jsonArray.length()) {
                    swipeToLoadLayout.setLoadingMore(false);
                }
                ArrayList<QAModel> qaModels = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element must itself be a JSON object, since optJSONObject returns null
                    // for anything else.
                    JSONObject object = jsonArray.optJSONObject(i);
                    QAModel qa = new QAModel();
                    qa.setId(object.optString("questionID"));
                    qa.setReplierAvatar(object.optJSONObject("answerUserInfo").optString("photo"));
                    qa.setReplierID(object.optJSONObject("answerUserInfo").optString("ID"));
                    qa.setReplierDegree(object.optJSONObject("answerUserInfo").optString("degree"));
                    qa.setReplierGrade(object.optJSONObject("answerUserInfo").optString("grade"));
                    qa.setReplierMajor(object.optJSONObject("answerUserInfo").optString("major"));
                    qa.setReplierNick(object.optJSONObject("answerUserInfo").optString("nickName"));
                    qa.setReplierSummary(object.optJSONObject("answerUserInfo").optString("summary"));
                    qa.setReplierUnivName(object.optJSONObject("answerUserInfo").optString("univName"));
                    qa.setReplierFollowCount(object.optJSONObject("answerUserInfo").optInt("followCount"));
                    qa.setReplierPaying(object.optJSONObject("answerUserInfo").optDouble("price"));
                    qa.setReplierSex(object.optJSONObject("answerUserInfo").optInt("sex"));
                    // commentCount comes from the answer object, while viewCount below is read
                    // from the question object.
                    qa.setAnwserID(object.optJSONObject("answer").optString("ID"));
                    qa.setCommentCount(object.optJSONObject("answer").optInt("commentCount"));
                    qa.setFileName(object.optJSONObject("answer").optString("fileName"));
                    qa.setAnswerUserIdentity(object.optString("answerUserIdentity"));
                    qa.setQuestionerID(object.optJSONObject("question").optString("userID"));
                    qa.setQuestionerNick(object.optJSONObject("askUserInfo").optString("nickName"));
                    qa.setQuestionerSex(object.optJSONObject("askUserInfo").optInt("sex"));
                    qa.setStatus(object.optJSONObject("question").optInt("status"));
                    qa.setPublishFlag(object.optJSONObject("question").optInt("publishFlag"));
                    qa.setAnswerPublishDate(object.optJSONObject("question").optString("publishDate"));
                    qa.setReplierID(object.optJSONObject("question").optString("appointID"));
                    qa.setQuestion(object.optJSONObject("question").optString("content"));
                    qa.setViewCount(object.optJSONObject("question").optInt("viewCount"));
                    qa.setPaying(object.optJSONObject("question").optDouble("price"));
                    qaModels.add(qa);
                }
                // Same test as the one above, counted on models, since every element adds exactly
                // one; the flag only takes effect on the next onLoadMore call, which then disables
                // load-more.
                if (qaModels.size() < mPageSize) {
                    isNotMore = true;
                }
                // setList appends rather than replaces, so pages pile up until onRefresh clears
                // the adapter.
                mAdapter.setList(qaModels);
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; the adapter list and isNotMore keep their earlier
            // values.
            e.printStackTrace();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()){
            // The home button opens the drawer through the host activity, which must implement
            // ToggleDrawerCallBack or the cast throws ClassCastException.
            case android.R.id.home:
                ((ToggleDrawerCallBack)getActivity()).openDrawer();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item, so this screen shows no options menu entries.
        menu.clear();
    }
    @Override
    public void initView(View view) {
        // Assigns the views and the adapter the rest of the fragment uses; the adapter exists
        // before the list receives it and before any refresh can call clear on it.
        setToolbarDrawer(view);
        setTitle("已关注");
        // The adapter's own type is fixed at TYPE_LINEAR, apart from the fragment's mType, and the
        // fragment itself receives the item clicks.
        mAdapter = new MYAdapter(TYPE_LINEAR, this);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(getContext());
        } else if (mType == TYPE_GRID) {
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            // Two vertical columns.
            layoutManager =  new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        // Adds a black divider decoration with a size argument of 10, oriented vertically.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 10, ContextCompat.getColor(getActivity(), R.color.black)));
        recyclerView.setAdapter(mAdapter);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Start loading more once the list is idle at its bottom
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Direction 1 asks about scrolling down, so this is true only when the list
                    // cannot move further toward its end.
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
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

    @Override
    public void onItemClick(View view, int position, QAModel qaModel) {

    }

    /**
     * Holds the accumulated QAModel list and binds each model to a qa_listview_item row; every row
     * uses the single view type TYPE_CHILD, so every holder is a ChildHolder.
     */
    public class MYAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int TYPE_CHILD = 0;
        private final int mType;
        /**
         * Owned by the adapter and never replaced; setList, append and clear change it in place
         * and then ask for a full redraw.
         */
        private final List<QAModel> qaModels;

        protected OnItemClickListener mOnItemClickListener;

        public MYAdapter(int type, OnItemClickListener onItemClickListener) {
            mType = type;
            qaModels = new ArrayList<>();
            this.mOnItemClickListener = onItemClickListener;
        }

        /**
         * Appends, the same as append; a caller that wants a fresh list calls clear first, as
         * onRefresh does.
         */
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

        /**
         * With a grid manager every item spans one cell, so a two-column grid shows two items per
         * row.
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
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
            // The cast holds because onCreateViewHolder only ever creates a ChildHolder.
            onBindChildHolder((ChildHolder) viewHolder, position);
        }

        private void onBindChildHolder(final ChildHolder holder, int position) {
            QAModel qaModel =  qaModels.get(position);
            holder.qa_content_tv.setText(qaModel.getQuestion());
            holder.questioner_nick_tv.setText(qaModel.getQuestionerNick());
            holder.questioner_school_tv.setText(qaModel.getQuestionerSchool());
            holder.replier_nick_tv.setText(qaModel.getReplierNick());
            holder.replier_major_tv.setText(qaModel.getReplierUnivName());
            holder.qa_item_time_tv.setText(qaModel.getAnswerPublishDate());
            // Counts above 99 show as 99+: 150 displays "99+", while 42 displays "42".
            if (qaModel.getCommentCount() > 99) {
                holder.qa_item_comment_num_tv.setText("99+");
            } else {
                holder.qa_item_comment_num_tv.setText(qaModel.getCommentCount() + "");
            }
            if (qaModel.getViewCount() > 99) {
                holder.qa_item_listem_num_tv.setText("99+");
            } else {
                holder.qa_item_listem_num_tv.setText(qaModel.getViewCount() + "");
            }
            // The listener reads the list at the position captured at bind time;
            // notifyDataSetChanged rebinds every row after each change, so that position is
            // renewed. The fragment's own onItemClick does nothing.
            holder.qa_item_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder.qa_item_root, position, qaModels.get(position));
                    }
                }
            });
            // Glide loads each avatar with a default avatar as the error image and caches both the
            // source and the resized image on disk.
            Glide.with(getContext()).load(qaModel.getQuestionerAvatar())
                    .error(R.drawable.ease_default_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.questioner_iv_avatar);
            Glide.with(getContext()).load(qaModel.getReplierAvatar())
                    .error(R.drawable.ease_default_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.replier_iv_avatar);
        }

        /**
         * Looks up the row views once per holder; questioner_iv_avatar is cast to CircleImageView,
         * so the layout must use that view type under that id.
         */
        class ChildHolder extends RecyclerView.ViewHolder {
            View qa_item_root;
            TextView qa_content_tv;
            ImageView questioner_iv_avatar;//提问人头像
            TextView questioner_nick_tv;//提问人姓名
            TextView questioner_school_tv;//提问人学校
            TextView replier_major_tv;//解答人专业
            TextView replier_nick_tv;//解答人姓名
            TextView qa_item_listen_requirements_tv;
            ImageView replier_iv_avatar;//解答人头像
            TextView qa_item_time_tv;
            TextView qa_item_listem_num_tv;
            TextView qa_item_comment_num_tv;
            public ChildHolder(View itemView) {
                super(itemView);
                qa_item_root = itemView.findViewById(R.id.qa_item_root);
                qa_content_tv = (TextView) itemView.findViewById(R.id.qa_content_tv);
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
}
