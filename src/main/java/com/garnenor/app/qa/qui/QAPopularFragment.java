/*
 * Shows a paged list of repliers in a RecyclerView wrapped in a SwipeToLoadLayout, and fetches
 * each page with OkHttpUtils.getAsync. onRefresh clears the adapter, resets the page to 1 and
 * re-enables load-more; onLoadMore advances mPageNum and steps it back when the request fails.
 * Both pass the response body to parseJson, which builds Replier objects, appends them through
 * MYAdapter.setList and switches load-more off once a page comes back short or empty. Row, avatar
 * and ask-button taps each start SimpleBackActivity with ReplierInfoFragment's name and the
 * replier's ID. The type given to newInstance selects a linear, two-column grid or two-column
 * staggered layout.
 */
package com.garnenor.app.qa.qui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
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
import com.garnenor.app.ask.model.Replier;
import com.garnenor.app.ask.ui.ReplierInfoFragment;
import com.garnenor.app.ask.ui.SimpleBackActivity;
import com.garnenor.app.qa.base.BaseFragment;
import com.garnenor.app.qa.listen.OnReplyItemClickListener;
import com.garnenor.app.utils.NToast;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QAPopularFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, OnReplyItemClickListener {
    /**
     * These layout codes are stored in the arguments by newInstance, read back in onCreate, and
     * mapped to a layout manager in initView.
     */
    static public final int TYPE_LINEAR = 0;
    static public final int TYPE_GRID = 1;
    static public final int TYPE_STAGGERED_GRID = 2;

    private static final String TAG = QAPopularFragment.class.getSimpleName();
    /**
     * This is the index of the last page requested, starting at 1; url is rebuilt from it and
     * mPageSize before every request.
     */
    protected int mPageNum = 1;
    protected int mPageSize = 20;
    /**
     * The layout's refresh and load-more listeners are this fragment, so its swipe gestures end in
     * onRefresh and onLoadMore.
     */
    protected SwipeToLoadLayout swipeToLoadLayout;
    protected RecyclerView recyclerView;
    protected int mType;
    protected MYAdapter mAdapter;
    protected String url;
    /**
     * parseJson sets this when a non-empty page holds fewer than mPageSize entries, and onRefresh
     * clears it again.
     */
    protected boolean isNotMore = false;

    /**
     * Passes the layout type under the key LAYOUT_MANAGER_TYPE.
     */
    public static Fragment newInstance(int type) {
        QAPopularFragment fragment = new QAPopularFragment();
        Bundle args = new Bundle();
        args.putInt("LAYOUT_MANAGER_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mType keeps its default of 0, which is TYPE_LINEAR.
        if (getArguments() != null) {
            mType = getArguments().getInt("LAYOUT_MANAGER_TYPE");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView looks up the swipeToLoadLayout and swipe_target views in this layout and casts
        // them to their expected types.
        return inflater.inflate(R.layout.fragment_twitter_recycler, container, false);
    }

    @Override
    public void initView(View view) {
        // The adapter is built before the listeners are attached so that onRefresh, which calls
        // mAdapter.clear(), finds it; the fragment itself receives row taps.
        mAdapter = new MYAdapter(0, this);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        RecyclerView.LayoutManager layoutManager = null;
        if (mType == TYPE_LINEAR) {
            layoutManager = new LinearLayoutManager(getContext());
        } else if (mType == TYPE_GRID) {
            // Both grid variants use two columns, and the adapter's span lookup puts each item in
            // one of them.
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else if (mType == TYPE_STAGGERED_GRID) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                             @Override
                                             public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                                 // Once scrolling stops and the list can no longer
                                                 // scroll down (direction 1), the layout is put into
                                                 // its loading-more state.
                                                 if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                                     if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                                                         swipeToLoadLayout.setLoadingMore(true);
                                                     }
                                                 }
                                             }
                                         }
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //request data
        swipeToLoadLayout.post(new Runnable() {
            // Posting queues the call on the view, so it runs after onActivityCreated has returned
            // rather than inside it.
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both indicators are cleared on pause; a request still in flight still reaches its
        // callback, which runs parseJson and clears its indicator again.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }

        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onItemClick(View view, int position, Replier replier) {
        // This puts CustomFragment, replierID and ReplierInfoFragment's simple name as extras for
        // SimpleBackActivity; the avatar and ask-button listeners in the adapter send the same
        // three extras.
        Intent intent = new Intent(QAPopularFragment.this.getActivity(), SimpleBackActivity.class);
        intent.putExtra("CustomFragment", true);
        intent.putExtra("replierID", replier.getId());
        intent.putExtra("FragmentName", ReplierInfoFragment.class.getSimpleName());
        getActivity().startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        mPageNum += 1;
        // With the default page size, the first load-more after a refresh asks for
        // pageIndex=2&pageSize=20.
        url = "https://203.0.113.1:8443/salt/salt2rice/userInfo/listHotUserInfo?pageIndex=" + mPageNum + "&pageSize=" + mPageSize;
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The page failed, so the next load-more asks for it again.
                mPageNum -= 1;
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onResponse(String response, int id) {
                // This runs even after onPause, since the callback is not cancelled when the
                // fragment pauses.
                parseJson(response);
                // Only the spinner stops here; parseJson turns load-more off at a short or empty page.
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });
    }

    @Override
    public void onRefresh() {
        mPageNum = 1;
        url = "https://203.0.113.1:8443/salt/salt2rice/userInfo/listHotUserInfo?pageIndex=" + mPageNum + "&pageSize=" + mPageSize;
        // The list is emptied before the request is sent, so it stays blank if the request fails.
        mAdapter.clear();
        isNotMore = false;
        // Load-more is re-enabled because an earlier short or empty page may have switched it off
        // in parseJson.
        swipeToLoadLayout.setLoadMoreEnabled(true);
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only the spinner stops; mPageNum stays at 1 and the cleared list is
                // left empty.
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
     * Appends one page of repliers from a reply holding resultCode, resultMsg and an object array.
     * With 20 per page, 20 entries leave load-more on, while 12 entries are added and load-more is
     * switched off. An empty array switches load-more off and shows a toast. resultCode 500 shows
     * the same toast without changing load-more, and any other code is ignored.
     */
    private void parseJson(String response) {

        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                int resultCode = json.optInt("resultCode");
                // The value is unused, but getString throws JSONException when resultMsg is
                // missing, so such a reply is dropped through the catch.
                json.getString("resultMsg");
                if (resultCode == 200) {
                    JSONArray jsonArray = json.optJSONArray("object");
                    // A reply without the array is an empty page.
                    if (jsonArray == null) {
                        jsonArray = new JSONArray();
                    }
                    // A missing array was replaced by an empty one above, so it also takes the
                    // else branch and its toast.
                    if(jsonArray.length() > 0){
                        ArrayList<Replier> repliers = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subJson = jsonArray.optJSONObject(i);
                            Replier replier = new Replier();
                            replier.setId(subJson.optString("ID"));
                            replier.setCreateDate(subJson.optString("createDate"));
                            replier.setDegree(subJson.optString("degree"));
                            replier.setGrade(subJson.optString("grade"));
                            replier.setMajor(subJson.optString("major"));
                            replier.setModifyDate(subJson.optString("modifyDate"));
                            replier.setPhoto(subJson.optString("photo"));
                            replier.setSchool(subJson.optString("school"));
                            replier.setUnivName(subJson.optString("univName"));
                            // optDouble gives NaN when price is absent, and the adapter then shows
                            // that value as ¥NaN.
                            replier.setPaying(subJson.optDouble("price"));
                            replier.setNick(subJson.optString("nickName"));
                            // A missing answerCount is read as 0.
                            replier.setRepliedNum(subJson.optInt("answerCount"));
                            repliers.add(replier);
                        }

                        if (repliers.size() < mPageSize) {
                            isNotMore = true;
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                        }
                        // setList adds to the existing rows instead of replacing them, which lets
                        // load-more pages pile up after onRefresh has cleared the list.
                        mAdapter.setList(repliers);
                    } else {
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                        NToast.shortToast(getActivity(), "暂时还没有新人气榜哦!");
                    }

                } else if( resultCode == 500){
                    // On a 500 code, load-more is left as it was and the list is not touched.
                    NToast.shortToast(getActivity(), "暂时还没有新人气榜哦!");
                }
            } catch (JSONException e) {
                // A malformed body is only logged; both callers still stop their spinners after
                // parseJson returns.
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds every loaded Replier in one list that setList and append both extend and clear
     * empties, and each change is followed by notifyDataSetChanged. All rows share one view type
     * and the ChildHolder layout, so onBindViewHolder can cast every holder to ChildHolder.
     */
    public class MYAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Replier> repliers;
        private final int mType;
        /**
         * This single view type is returned for every position.
         */
        private int TYPE_CHILD = 0;
        /**
         * The fragment passes itself here, so a row tap ends in QAPopularFragment.onItemClick.
         */
        protected OnReplyItemClickListener mOnItemClickListener;

        public MYAdapter(int type, OnReplyItemClickListener onReplyItemClickListener) {
            mType = type;
            repliers = new ArrayList<>();
            mOnItemClickListener = onReplyItemClickListener;
        }


        public void setList(List<Replier> list) {
            repliers.addAll(list);
            // notifyDataSetChanged rebinds every visible row, not just the rows that were added.
            notifyDataSetChanged();
        }

        public void clear() {
            repliers.clear();
            notifyDataSetChanged();
        }

        public void append(List<Replier> list) {
            repliers.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_CHILD;
        }

        @Override
        public int getItemCount() {
            // The count grows with each appended page and drops to 0 only through clear.
            return repliers.size();
        }

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // Only grid managers get a span lookup; returning 1 keeps each item in a single
            // column, so the two-column grid shows two items per row.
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
            // Every row, whatever its viewType, is inflated from the same item layout and wrapped
            // in a ChildHolder.
            View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.choose_replier_recycleview_item, viewGroup, false);
            return new ChildHolder(convertView);
        }

        private View inflate(ViewGroup viewGroup, int layoutRes) {
            return LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            onBindChildHolder((ChildHolder) viewHolder, position);
        }

        private void onBindChildHolder(final ChildHolder holder, final int position) {
            final Replier item = repliers.get(position);
            // A failed photo load falls back to rp_avatar, and DiskCacheStrategy.ALL lets Glide
            // keep both the source image and the resized result on disk.
            Glide.with(QAPopularFragment.this.getContext())
                    .load(item.getPhoto())
                    .error(R.drawable.rp_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.iv_avatar);

            holder.replier_major_tv.setText(item.getMajor());
            holder.replier_univ_name_tv.setText(item.getUnivName());
            holder.replier_nick_tv.setText(item.getNick());
            holder.replier_grade_tv.setText(item.getGrade());
            // Concatenation uses Java's double-to-string form, so a price of 10 shows as ¥10.0 and
            // 9.9 as ¥9.9.
            holder.replier_paying_tv.setText("¥" + item.getPaying());
            // Prefixing an empty string selects the CharSequence overload, since setText(int)
            // would treat the count as a string resource id.
            holder.reply_num_tv.setText("" + item.getRepliedNum());
            holder.replier_create_time_tv.setText(item.getCreateDate());

            // set the item click listener
            holder.choose_replier_item_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no listener was given, a row tap does nothing.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(holder.choose_replier_item_root, position, repliers.get(position));
                    }
                }
            });


            // 点击头像
            holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The avatar opens the same replier screen as a row tap, using the item
                    // captured when the row was bound.
                    Intent intent = new Intent(QAPopularFragment.this.getActivity(), SimpleBackActivity.class);
                    intent.putExtra("CustomFragment", true);
                    intent.putExtra("replierID", item.getId());
                    intent.putExtra("FragmentName", ReplierInfoFragment.class.getSimpleName());
                    getActivity().startActivity(intent);
                }
            });

            // 点击提问他
            holder.question2him_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ask button sends the same three extras as the avatar tap.
                    Intent intent = new Intent(QAPopularFragment.this.getActivity(), SimpleBackActivity.class);
                    intent.putExtra("CustomFragment", true);
                    intent.putExtra("replierID", item.getId());
                    intent.putExtra("FragmentName", ReplierInfoFragment.class.getSimpleName());
                    getActivity().startActivity(intent);
                }
            });
        }

        /**
         * Caches a row's views, which are looked up once per inflated row so that binding only
         * sets text, images and listeners.
         */
        class ChildHolder extends RecyclerView.ViewHolder {
            CircleImageView iv_avatar;

            TextView replier_univ_name_tv;  // 大学名字
            TextView replier_nick_tv;       // 用户昵称
            TextView replier_grade_tv;      // 年级
            TextView replier_major_tv;      // 专业
            TextView replier_paying_tv;     // 悬赏价格
            TextView reply_num_tv;          // 回复数量
            TextView replier_create_time_tv;// 创建日期
            LinearLayout choose_replier_item_root; // 根节点控件；
            Button question2him_btn;// 提问他

            public ChildHolder(View itemView) {
                super(itemView);
                choose_replier_item_root = (LinearLayout) itemView.findViewById(R.id.choose_replier_item_root);
                replier_major_tv = (TextView) itemView.findViewById(R.id.replier_major_tv);
                iv_avatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
                replier_univ_name_tv = (TextView) itemView.findViewById(R.id.replier_univ_name_tv);  // 大学名字
                replier_nick_tv = (TextView) itemView.findViewById(R.id.replier_nick_tv);       // 用户昵称
                replier_grade_tv = (TextView) itemView.findViewById(R.id.replier_grade_tv);      // 年级
                replier_major_tv = (TextView) itemView.findViewById(R.id.replier_major_tv);      // 专业
                replier_paying_tv = (TextView) itemView.findViewById(R.id.replier_paying_tv);     // 悬赏价格
                reply_num_tv = (TextView) itemView.findViewById(R.id.reply_num_tv);          // 回复数量
                replier_create_time_tv = (TextView) itemView.findViewById(R.id.replier_create_time_tv);
                question2him_btn = (Button) itemView.findViewById(R.id.question2him_btn); // 提问他;
            }
        }
    }
}
