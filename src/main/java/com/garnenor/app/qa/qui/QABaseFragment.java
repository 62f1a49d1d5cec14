/*
 * Abstract base fragment for a paged question-and-answer list, built on a SwipeToLoadLayout that
 * wraps a RecyclerView. Pull-to-refresh and load-more both issue an async GET to the protected url
 * field and hand the raw body to the subclass's parseJson, which fills mAdapter and may set
 * isNotMore. MYAdapter binds each QAModel row, sends row clicks to the fragment as its
 * OnItemClickListener, and opens the replier's profile when the replier avatar is tapped.
 * isPay4Reply checks the user's payment status for one question and then opens either the detail
 * screen or the payment screen. initView must run before onActivityCreated, because the automatic
 * first refresh started there uses the swipeToLoadLayout that initView looks up.
 */
package com.garnenor.app.qa.qui;

import android.content.Intent;
import android.os.Build;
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
import com.garnenor.app.ask.ui.ReplierInfoFragment;
import com.garnenor.app.ask.ui.SimpleBackActivity;
import com.garnenor.app.ask.ui.SimpleBackToolbarActivity;
import com.garnenor.app.ask.ui.WXPayFragment;
import com.garnenor.app.qa.base.BaseFragment;
import com.garnenor.app.qa.fragment.TwitterRecyclerFragment;
import com.garnenor.app.qa.listen.OnItemClickListener;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.NToast;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.widget.CircleImageView;
import com.garnenor.app.widget.recyclerview.RecyclerViewItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own refresh, load-more and item-click listener, so callbacks from
 * SwipeToLoadLayout and MYAdapter run against the same fields (mAdapter, isNotMore, mPageNum) that
 * subclasses update in parseJson.
 */
public abstract class QABaseFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, OnItemClickListener {
    private static final String TAG = QABaseFragment.class.getSimpleName();

    /**
     * initView compares mType with these values to choose a layout manager: a linear list, a
     * two-column grid, or a two-column vertical staggered grid.
     */
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_STAGGERED_GRID = 2;

    protected MYAdapter mAdapter;
    protected RecyclerView recyclerView;
    protected SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Both onRefresh and onLoadMore send their request to this one endpoint, and both use request
     * id 101.
     */
    protected String url;



    /**
     * An int field starts at 0, so unless it is assigned the value matches TYPE_LINEAR. If it
     * matches none of the three constants, initView sets a null layout manager.
     */
    protected int mType;


    //子类继承的实现该方法
    protected abstract void parseJson(String response);

    /**
     * Puts the requested type into the arguments under "LAYOUT_MANAGER_TYPE" and returns a
     * TwitterRecyclerFragment.
     */
    public static Fragment newInstance(int type) {
        TwitterRecyclerFragment f = new TwitterRecyclerFragment();

        Bundle b = new Bundle();
        b.putInt("LAYOUT_MANAGER_TYPE", type);
        f.setArguments(b);

        return f;
    }


    /**
     * Paging state for subclasses: pages start at 1 with 20 items per page. onRefresh sets
     * isNotMore back to false each time it runs.
     */
    protected int mPageNum = 1;
    protected int mPageSize = 20;
    protected boolean isNotMore = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the swipeToLoadLayout and swipe_target ids, because
        // initView looks both of them up.
        return inflater.inflate(R.layout.fragment_twitter_recycler, container, false);
    }
    @Override
    public void initView(View view) {
        // The adapter always gets TYPE_LINEAR, whatever mType holds. Passing this makes row clicks
        // reach the fragment's onItemClick.
        mAdapter = new MYAdapter(TYPE_LINEAR, this);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // SwipeToLoadLayout uses swipe_target as the id of the scrollable child it drives.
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

        // Adds a vertical divider decoration with the value 30 and the black color. Each call to
        // initView adds one more decoration.
        recyclerView.addItemDecoration(new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,30, ContextCompat.getColor(getActivity(),R.color.black)));
        recyclerView.setAdapter(mAdapter);


        // When scrolling stops and the list cannot scroll any further down (direction 1), this
        // turns on loading-more. The user then gets more items by reaching the bottom, without
        // having to pull up.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) { //已滚动到底部，自动加载更多
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // post queues the call on the view's message queue, so refreshing starts after
        // onActivityCreated returns and not during it. Turning refreshing on is what triggers
        // onRefresh and so the first load.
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
        // Stops both indicators so the fragment does not come back with a spinner still showing.
        // Requests already in flight still finish, and their callbacks still change these states.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }


    @Override
    public void onLoadMore() {
        // The request goes to the same url as a refresh. This method does not change the page
        // number.
        OkHttpUtils.getAsync(url,101,new StringCallback() {
            @Override
            public void inProgress(float progress, long total, int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Subclasses advance mPageNum before calling this; stepping back makes the next
                // load-more ask for the failed page again.
                mPageNum--;
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onResponse(String response, int id) {
                parseJson(response);
                // A full page means more may follow; a short one (isNotMore) ends the list.
                swipeToLoadLayout.setLoadingMore(false);
                // After load-more is disabled here, only onRefresh turns it on again.
                if (isNotMore) {
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The list is emptied before the request is sent. While waiting, and after an error, the
        // list stays empty. Paging starts over, so load-more is allowed again.
        mAdapter.clear();
        isNotMore = false;
        swipeToLoadLayout.setLoadMoreEnabled(true);

        // On success, parseJson refills the adapter that was just emptied. Both the success and
        // error paths stop the spinner, so the user can pull to refresh again.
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
     * Owns its own list of QAModel items and uses a single view type. Each mutator calls
     * notifyDataSetChanged, so the whole list is rebound after every change.
     */
    public class MYAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<QAModel> qaModels;
        private final int mType;

        protected OnItemClickListener mOnItemClickListener;


        /**
         * Adds to the current items and does not replace them, exactly as append does. For
         * example, 20 items plus a list of 20 gives 40. To show a fresh list, call clear first, as
         * onRefresh does.
         */
        public void setList(List<QAModel> list) {
            this.qaModels.addAll(list);
            notifyDataSetChanged();
        }

        public void clear() {
            this.qaModels.clear();
            notifyDataSetChanged();
        }

        public void append(List<QAModel> list) {
            this.qaModels.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * This is the only view type. onBindViewHolder casts every holder to ChildHolder, which
         * depends on getItemViewType always returning this value.
         */
        private int TYPE_CHILD = 0;

        public MYAdapter(int type, OnItemClickListener onItemClickListener) {
            this.mType = type;
            qaModels = new ArrayList<>();
            this.mOnItemClickListener = onItemClickListener;
        }

        @Override
        public int getItemViewType(int position) {
            /* 目前全是child类型 */
            return TYPE_CHILD;
        }

        @Override
        public int getItemCount() {
            return qaModels.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            RecyclerView.LayoutManager mlm = recyclerView.getLayoutManager();
            // When the grid manager is used, each item spans a single column, so with the span
            // count of 2 set in initView each row holds two items.
            if (mlm instanceof GridLayoutManager) {
                final GridLayoutManager glm = (GridLayoutManager) mlm;
                glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return 1; // 只占 1 列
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
            //inflate your layout and pass it to view holder
            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.qa_listview_item, viewGroup,  false);
            return new ChildHolder(convertView);

        }


        /**
         * Inflates without attaching to the parent, because RecyclerView attaches item views
         * itself.
         */
        private View inflate(ViewGroup parent, int layoutRes) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            onBindChildHolder((ChildHolder) viewHolder, position);
        }


        /**
         * Caches the views of qa_listview_item. The questioner avatar is cast to CircleImageView,
         * so the layout must use that widget for that view.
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
            LinearLayout qa_item_replier_content;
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

                qa_item_replier_content = (LinearLayout) itemView.findViewById(R.id.qa_item_replier_content);
            }
        }


        /**
         * Looks up the last logged-in user id on every bind, with an empty string as the default.
         * That id decides which listen label the row shows.
         */
        private void onBindChildHolder(final ChildHolder holder, final int position) {
            String usrId = UserHelper.getLastLoginUserID(getActivity(), "");

            final QAModel qaModel = qaModels.get(position);
            holder.qa_content_tv.setText(qaModel.getQuestion());
            holder.questioner_nick_tv.setText(qaModel.getQuestionerNick());
            holder.questioner_school_tv.setText(qaModel.getQuestionerSchool());
            holder.replier_nick_tv.setText(qaModel.getReplierNick());
            holder.replier_major_tv.setText(qaModel.getReplierUnivName());

            holder.qa_item_time_tv.setText(qaModel.getAnswerPublishDate());

            // Counts above 99 are capped for display: 150 shows as "99+", and 99 shows as "99".
            // The same rule applies to the view count below.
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

            // All three click targets report qa_item_root, the position captured when the row was
            // bound, and the model at that position.
            holder.qa_item_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder.qa_item_root, position,qaModels.get(position));
                    }
                }
            });

            holder.qa_content_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(holder.qa_item_root, position,qaModels.get(position));
                    }
                }
            });

            holder.qa_item_replier_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(holder.qa_item_root, position,qaModels.get(position));
                    }
                }
            });
            // If the current user asked this question, the row shows "回听" on the green background.
            // Otherwise the label depends on getActivity(): 0 shows "¥ " followed by
            // getSharePrice() and " 蹭听 " on green, 1 shows "免费收听" on light green, and 2 shows
            // "限时免费收听" on light green.
            if (!StringUtils.isEmpty(usrId)
                    && usrId.equals(qaModel.getQuestionerID())){//是提问者，则显示回听
                holder.qa_item_listen_requirements_tv.setText("回听");
                // View.setBackground exists only from API 16 onward, so on older devices the row
                // keeps its current background.
                if (Build.VERSION.SDK_INT >= 16) {
                    holder.qa_item_replier_content.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.em_btn_green_normal_shape));
                }

            }else {
                //根据活动类型显示收听方式

                if (qaModel.getActivity() == 0){

                    holder.qa_item_listen_requirements_tv.setText("¥ " +qaModel.getSharePrice() + " 蹭听 ");
                    if (Build.VERSION.SDK_INT >= 16) {
                        holder.qa_item_replier_content.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.em_btn_green_normal_shape));
                    }
                }else if (qaModel.getActivity() == 1){

                    if (Build.VERSION.SDK_INT >= 16) {
                        holder.qa_item_replier_content.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.em_btn_light_green_normal_shape));
                    }
                    holder.qa_item_listen_requirements_tv.setText("免费收听");
                }else if (qaModel.getActivity() == 2){
                    if (Build.VERSION.SDK_INT >= 16) {
                        holder.qa_item_replier_content.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.em_btn_light_green_normal_shape));
                    }
                    holder.qa_item_listen_requirements_tv.setText("限时免费收听");
                }
            }

            // Both avatars load through Glide with every cache level enabled, and rp_avatar is
            // shown if loading fails.
            Glide.with(getContext()).load(qaModel.getQuestionerAvatar()).error(R.drawable.rp_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.questioner_iv_avatar);
            Glide.with(getContext()).load(qaModel.getReplierAvatar()).error(R.drawable.rp_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.replier_iv_avatar);

            holder.replier_iv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens SimpleBackActivity with three extras: the CustomFragment flag, the
                    // replier's id, and the simple name of ReplierInfoFragment.
                    Intent intent = new Intent( getActivity(),SimpleBackActivity.class);
                    intent.putExtra("CustomFragment", true);
                    intent.putExtra("replierID", qaModel.getReplierID());
                    intent.putExtra("FragmentName", ReplierInfoFragment.class.getSimpleName());
                    getActivity().startActivity(intent);

                }
            });



        }


    }



    /**
     * Holds the last status read by isPay4Reply. It is written inside the network callback, not
     * when the method returns.
     */
    private int payStatus =  0;

    /**
     * Asks the server whether the last logged-in user has paid for this question, using the
     * question id and user id as query parameters. If resultCode is 200 and status is 1, it opens
     * QADetailActivity. If resultCode is 200 with any other status, it shows a toast and opens
     * WXPayFragment inside SimpleBackToolbarActivity. Any other result code shows only the toast.
     * Both screens receive the model as a Serializable extra under "qamodel".
     */
    public void isPay4Reply(final QAModel qaModel) {
        final String questionID = qaModel.getId();
        String url = "https://203.0.113.10:8443/salt/salt2rice/pay/status?questionID="
                + questionID + "&userID="
                + UserHelper.getLastLoginUserID(getActivity(), "");
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void inProgress(float progress, long total, int id) {

            }

            // A network error opens no screen and shows no message.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resultCode_ = jsonObject.optInt("resultCode");
                    if (resultCode_ == 200) {
                        // The status is read from the nested "object" element of the response, not
                        // from its top level.
                        payStatus = jsonObject.optJSONObject("object").optInt("status");
                        if (payStatus == 1) {

                            Intent detailIntent = new Intent(getActivity(), QADetailActivity.class);
                            Bundle bundle_ = new Bundle();
                            bundle_.putSerializable("qamodel",qaModel);
                            detailIntent.putExtras(bundle_);
                            getActivity().startActivity(detailIntent);
                        }else {
                            NToast.shortToast(getActivity(),"还没有权限收听!");
                            Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                            intent.putExtra("FragmentName", WXPayFragment.class.getSimpleName());
                            Bundle bundle__ = new Bundle();
                            bundle__.putSerializable("qamodel",qaModel);
                            intent.putExtras(bundle__);
                            getActivity().startActivity(intent);
                        }

                    } else {
                        NToast.shortToast(getActivity(),"还没有权限收听!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }



}
