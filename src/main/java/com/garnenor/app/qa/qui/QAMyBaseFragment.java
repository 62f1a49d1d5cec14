/*
 * Base list screen for question-and-answer rows: a SwipeToLoadLayout wraps a RecyclerView whose
 * rows come from the inner MYAdapter. Pull-to-refresh and load-more both fetch the text at the url
 * field through OkHttpUtils and pass it to the abstract parseJson, which must fill the adapter and
 * may set isNotMore. Nothing here assigns url or advances mPageNum, so both must be set before
 * onRefresh or onLoadMore send their request. The layout manager chosen from mType is set before
 * the adapter, so that the adapter can configure grid spans when it is attached.
 */
package com.garnenor.app.qa.qui;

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
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.qa.base.BaseFragment;
import com.garnenor.app.qa.fragment.TwitterRecyclerFragment;
import com.garnenor.app.qa.listen.OnItemClickListener;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.widget.CircleImageView;
import com.garnenor.app.widget.recyclerview.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * QA基类
 */
public abstract class QAMyBaseFragment extends BaseFragment implements
        OnRefreshListener, OnLoadMoreListener, OnItemClickListener {
    /**
     * Both views are looked up in onViewCreated and are null before it runs; onActivityCreated,
     * onPause and the request callbacks use swipeToLoadLayout without a null check.
     */
    protected SwipeToLoadLayout swipeToLoadLayout;
    protected RecyclerView recyclerView;
    /**
     * Created in onCreate, which runs once per fragment instance, so the adapter and its rows
     * outlive a recreated view; onViewCreated attaches it to each new RecyclerView.
     */
    protected MYAdapter mAdapter;
    /**
     * Values for mType; onViewCreated maps them to a linear list, a two-span grid and a two-column
     * vertical staggered grid.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;

    /**
     * Page counter and page size for requests; this class never changes either value, so paging
     * depends on whatever code builds url from them.
     */
    protected int mPageNum = 1;//第一页
    protected int mPageSize = 20;//显示20个
    protected String url;
    /**
     * Layout selector, one of the TYPE_ constants; it is never assigned in this class, so it stays
     * 0 (TYPE_LINEAR) unless something sets it before onViewCreated.
     */
    protected int mType;
    /**
     * Read in onLoadMore right after parseJson; if it is true there, load-more is switched off,
     * and onRefresh resets it to false.
     */
    protected boolean isNotMore = false;//判断是否有更多数据

    private static final String TAG = TwitterRecyclerFragment.class.getSimpleName();

    /**
     * @param type 用来指明布局管理器类型
     * @return 带有参数的fragment的实例
     */
    public static Fragment newInstance(int type) {
        // Builds a TwitterRecyclerFragment, not an instance of this abstract class, and stores the
        // layout type under the "LAYOUT_MANAGER_TYPE" argument key; reading that key back is left
        // to the created fragment.
        TwitterRecyclerFragment fragment = new TwitterRecyclerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("LAYOUT_MANAGER_TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter gets type 0 and this fragment as its click listener, so row taps reach the
        // subclass's onItemClick.
        mAdapter = new MYAdapter(0, this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_twitter_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        //初始化一个布局管理器
        RecyclerView.LayoutManager layoutManager = null;
        // Any mType other than the three constants leaves layoutManager null.
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(getContext());
        } else if (mType == TYPE_GRID) {
            // Grid with 2 spans; MYAdapter.onAttachedToRecyclerView gives every item span 1, so
            // two items share each row.
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        // Must come before setAdapter: the adapter's onAttachedToRecyclerView runs when the
        // adapter is set, and it reads getLayoutManager to install the span lookup.
        recyclerView.setLayoutManager(layoutManager);

        // Row divider drawn by RecyclerViewItemDecoration, which receives vertical orientation, 10
        // and black as given; how it uses them is up to that class.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(
                getActivity(),
                LinearLayoutManager.VERTICAL,
                10,
                ContextCompat.getColor(getActivity(), R.color.black)
        ));
        //分割线
        recyclerView.setAdapter(mAdapter);

        // Both gestures call back into this fragment's onRefresh and onLoadMore.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        /*===== 滚动到底部停下时触发加载更多 =======*/
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Direction 1 asks whether the list can still scroll down; false means the last
                // row is fully shown, so stopping there switches on loading-more without any pull
                // gesture.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        !ViewCompat.canScrollVertically(recyclerView, 1)) {

                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted to the view's queue, so refreshing is switched on only after the layout has been
        // attached and laid out, not during onActivityCreated.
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
        // Stops any running refresh or load-more indicator when the screen leaves the foreground,
        // so it is not left spinning; a response that arrives later still runs its callback.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    /**
     * Fetches the text at url with request id 101; the page number is not advanced here, so url
     * must already point at the next page.
     */
    @Override
    public void onLoadMore() {
        //请求数据
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only the indicator stops; load-more stays enabled, so the next stop
                // at the bottom asks for the same url again.
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onResponse(String response, int id) {
                parseJson(response);
                // A full page means more may follow; a short one (isNotMore) ends the list.
                swipeToLoadLayout.setLoadingMore(false);
                // Once load-more is disabled here, only onRefresh turns it back on.
                if (isNotMore) {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {
            }
        });


    }

    /**
     * Also requests url with id 101, so url must already name the first page when this runs.
     */
    @Override
    public void onRefresh() {
        // The adapter only ever adds in setList, so it is emptied before the request; without this
        // a refresh would stack the new first page under the old rows. If the request fails, the
        // list stays empty. Paging starts over, so load-more is allowed again.
        mAdapter.clear();
        isNotMore = false;
        swipeToLoadLayout.setLoadMoreEnabled(true);
        //请求数据
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                // parseJson runs before the indicator stops, so the new rows are already in the
                // adapter when refreshing ends.
                parseJson(response);
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
            }
        });

    }

    /**
     * json解析
     *
     * @param response
     */
    protected abstract void parseJson(String response);


    /**
     * adapter
     */
    public class MYAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The adapter's own type value, which hides the fragment's mType inside this class; the
         * row layout does not depend on it, because getItemViewType always returns TYPE_CHILD.
         */
        private final int mType;
        /**
         * Backing list, created empty and changed only by setList, append and clear.
         */
        private final List<QAModel> qaModels;
        protected OnItemClickListener mOnItemClickListener;


        public MYAdapter(int type, OnItemClickListener onItemClickListener) {
            this.mType = type;
            qaModels = new ArrayList<>();
            mOnItemClickListener = onItemClickListener;
        }

        /**
         * Appends rather than replaces, exactly as append does: 20 existing rows plus a 7-row page
         * gives 27. A fresh list needs clear() first.
         */
        public void setList(List<QAModel> list) {
            qaModels.addAll(list);
            notifyDataSetChanged();
        }

        public void clear() {
            qaModels.clear();
            notifyDataSetChanged();
        }

        /**
         * 追加数据
         */
        public void append(List<QAModel> list) {
            qaModels.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * The only view type (0), reported for every position.
         */
        private int TYPE_CHILD = 0;

        @Override
        public int getItemViewType(int position) {
            return TYPE_CHILD;
        }

        @Override
        public int getItemCount() {
            return qaModels.size();
        }

        /**
         * set different layoutManger params
         *
         * @param recyclerView
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // Runs when the adapter is set on a RecyclerView, so it sees the layout manager set
            // before that; a manager set later gets no span lookup from here.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Every item takes one span, so the two-span grid from onViewCreated
                        // places two items on each row.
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

            // Inflated with attachToRoot false, so RecyclerView adds the row view itself while the
            // parent still supplies the layout params.
            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.qa_listview_item, viewGroup, false);

            return new ChildHolder(convertView);
        }

        private View inflate(ViewGroup parent, int layoutRes) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            // Every position reports TYPE_CHILD and onCreateViewHolder only builds ChildHolder, so
            // the cast always matches.
            if (getItemViewType(position) == TYPE_CHILD) {
                onBindChildHolder(((ChildHolder) viewHolder), position);
            }
        }

        private void onBindChildHolder(final ChildHolder holder, final int position) {
            //refresh child view
            final QAModel qaModel = qaModels.get(position);
            holder.qa_content_tv.setText(qaModel.getQuestion());
            holder.questioner_nick_tv.setText(qaModel.getQuestionerNick());
            holder.questioner_school_tv.setText(qaModel.getQuestionerSchool());
            holder.replier_nick_tv.setText(qaModel.getReplierNick());
            holder.replier_major_tv.setText(qaModel.getReplierUnivName());
            holder.qa_item_time_tv.setText(qaModel.getAnswerPublishDate());
            // Counts above 99 are capped, so 150 shows "99+" and 42 shows "42". The "" + prefix
            // turns the int into text, because TextView.setText(int) would treat the number as a
            // string resource id.
            if (qaModel.getCommentCount() > 99) {
                holder.qa_item_comment_num_tv.setText("99+");
            } else {
                holder.qa_item_comment_num_tv.setText("" + qaModel.getCommentCount());
            }
            if (qaModel.getViewCount() > 99) {
                holder.qa_item_listem_num_tv.setText("99+");
            } else {
                holder.qa_item_listem_num_tv.setText("" + qaModel.getViewCount());
            }
//            还差 qa_item_listen_requirements_tv

            //监听
            holder.qa_item_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the one captured at bind time, and the model is fetched again
                    // when the tap happens; with no listener the tap does nothing.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder.qa_item_root, position, qaModels.get(position));
                    }
                }
            });

            // Avatars load asynchronously using the fragment's context; a failed load shows
            // rp_avatar, and DiskCacheStrategy.ALL caches both the source image and the resized
            // result.
            Glide.with(QAMyBaseFragment.this.getContext()).load(qaModel.getQuestionerAvatar()).error(R.drawable.rp_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.questioner_iv_avatar);
            Glide.with(QAMyBaseFragment.this.getContext()).load(qaModel.getReplierAvatar()).error(R.drawable.rp_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.replier_iv_avatar);

        }

        /**
         * Looks up each row view once per created holder, so binding does not search the view tree
         * again.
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
                // The row layout must hold a CircleImageView under this id, or the cast throws
                // ClassCastException; storing it in an ImageView field compiles only because
                // CircleImageView is an ImageView subtype.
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
