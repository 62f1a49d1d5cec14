/*
 * Shows a list of candidate repliers for the question passed in the arguments and opens a detail
 * screen for the replier the user taps. initView reads the question text and the public flag from
 * the arguments, then calls requestRepliers. requestRepliers fetches the list with an async GET,
 * and parseJson turns the response's "object" array into Replier models for the inner adapter,
 * which binds each one to a row. A tap on a list item, on a row's root layout or on its ask button
 * builds the same argument bundle and adds the activity-held ReplierInfoFragment on top with a
 * back stack entry. mQuestion and isPublicQuestion are used by both the request and the
 * navigation, so they must be set before either runs.
 */
package com.garnenor.app.ask.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.ask.model.Replier;
import com.garnenor.app.base.BaseListViewAdapter;
import com.garnenor.app.utils.NToast;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.widget.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a SimpleBackActivity, because onCreateView casts getActivity() to it and every
 * navigation path reads and writes that activity's replierInfoFragment field.
 */
public class ChooseReplierFragment extends BackHandledFragment
{

    public static final String TAG = ChooseReplierFragment.class.getSimpleName();

    private ListView listView;
    private ChooseReplierListViewAdapter mAdapter;

    private TextView title;
    private ProgressBar pb;

    private String mQuestion;

    private SimpleBackActivity outAty;

    private boolean isPublicQuestion;


    /**
     * This flag starts true, and the only other assignment in this class also sets it true, so
     * onBackPressed takes its first branch and returns false.
     */
    private boolean hadIntercept = true;

    /**
     * On the second branch the flag is set before returning true, so the press after that one
     * takes the false branch.
     */
    @Override
    public boolean onBackPressed()
    {
        if (hadIntercept)
        {
            return false;
        }else
        {
            hadIntercept = true;
            return true;
        }
    }

    public static ChooseReplierFragment newInstance()
    {
        ChooseReplierFragment fragment = new ChooseReplierFragment();
        return fragment;
    }

    /**
     * Inflating with a null parent means the root element's XML layout_ attributes are not
     * applied. The activity is captured here so that the adapter and click handlers created later
     * can use it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        outAty = (SimpleBackActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_choose_replier, null);
        return rootView;
    }

    /**
     * The order matters here. The adapter must exist before setAdapter, and the arguments must be
     * read before requestRepliers, whose URL embeds mQuestion. With no arguments, mQuestion stays
     * null and isPublicQuestion stays false.
     */
    @Override
    public void initView(View rootView)
    {
        super.setToolbar(rootView);

        mAdapter = new ChooseReplierListViewAdapter(outAty, this);

        pb = (ProgressBar) rootView.findViewById(R.id.progressBar);
        listView = (ListView) rootView.findViewById(R.id.list);

        // This listener reacts only when scrolling has stopped, cursor is non-null, more data is
        // expected, no load is running and the last visible position is the list's last row.
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == SCROLL_STATE_IDLE && cursor != null)
                {
                    int lasPos = view.getLastVisiblePosition();
                    if (hasMoreData && !isLoading && lasPos == listView.getCount() - 1)
                    {

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

        listView.setAdapter(mAdapter);

        if (getArguments() != null)
        {
            mQuestion = getArguments().getString("ARG_PARAM_QUESTION");
            isPublicQuestion = getArguments().getBoolean("ARG_PARAM_IS_PUBLIC_QUESTION");
        }
        requestRepliers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's home icon is routed to the host activity's onBackPressed rather than
            // handled here.
            case android.R.id.home:
                //点击返回图标事件
                outAty.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The listener is set again on every resume and replaces the previous one. A single
        // ReplierInfoFragment is created lazily and kept on the activity, so later taps reuse it
        // with fresh arguments. add plus addToBackStack lets a back press remove it and show this
        // list again.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (outAty.replierInfoFragment == null)
                    outAty.replierInfoFragment = ReplierInfoFragment.newInstance();
                Replier replier = mAdapter.getItem(position);
                Bundle args = new Bundle();
                args.putString("ARG_PARAM_REPLIER_ID", replier.getId());
                args.putString("ARG_PARAM_QUESTION", mQuestion);
                args.putBoolean("ARG_PARAM_IS_PUBLIC_QUESTION", isPublicQuestion);

                outAty.replierInfoFragment.setArguments(args);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                transaction.add(R.id.root, outAty.replierInfoFragment, ReplierInfoFragment.TAG).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * This is an inner, non-static class, so its click handlers reach the fragment's mAdapter,
     * mQuestion and isPublicQuestion directly. The activity and fragment passed to the constructor
     * are stored alongside them.
     */
    public class ChooseReplierListViewAdapter extends BaseListViewAdapter<Replier>
    {
        HashMap<String, Boolean> states = new HashMap<>();
        private SimpleBackActivity outAty;
        private ChooseReplierFragment fragment;

        public ChooseReplierListViewAdapter(SimpleBackActivity activity, ChooseReplierFragment fragment)
        {
            this.outAty = activity;
            this.fragment = fragment;
        }

        @SuppressLint("InflateParams")
        @Override
        protected View getRealView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder vh = null;
            // A recycled view without a ViewHolder tag is treated like no view and is inflated
            // again. Otherwise the holder from the tag is reused, so findViewById runs only once
            // per inflated row.
            if (convertView == null || convertView.getTag() == null)
            {
                convertView = getLayoutInflater(parent.getContext())
                        .inflate(R.layout.choose_replier_recycleview_item, null);
                vh = new ViewHolder(convertView);
                vh.choose_replier_item_root = (LinearLayout) convertView.findViewById(R.id.choose_replier_item_root);
                vh.replier_major_tv = (TextView) convertView.findViewById(R.id.replier_major_tv);
                vh.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
                vh.replier_univ_name_tv = (TextView) convertView.findViewById(R.id.replier_univ_name_tv);
                vh.replier_nick_tv = (TextView) convertView.findViewById(R.id.replier_nick_tv);
                vh.replier_grade_tv = (TextView) convertView.findViewById(R.id.replier_grade_tv);
                vh.replier_major_tv = (TextView) convertView.findViewById(R.id.replier_major_tv);
                vh.replier_paying_tv = (TextView) convertView.findViewById(R.id.replier_paying_tv);
                vh.reply_num_tv = (TextView) convertView.findViewById(R.id.reply_num_tv);
                vh.question2him_btn = (Button) convertView.findViewById(R.id.question2him_btn);
                vh.replier_create_time_tv = (TextView) convertView.findViewById(R.id.replier_create_time_tv);
                convertView.setTag(vh);
            } else
            {
                vh = (ViewHolder) convertView.getTag();
            }

            final Replier item = mDatas.get(position);
            {
                // Loads the avatar from the photo URL into the round image view and caches both
                // the source and the resized image on disk. If the load fails, the default avatar
                // drawable is shown instead.
                Glide.with(parent.getContext()).load(item.getPhoto())
                        .error(ContextCompat.getDrawable(parent.getContext(), R.drawable.rp_avatar))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(vh.iv_avatar);
                vh.replier_major_tv.setText(item.getMajor());
                vh.replier_univ_name_tv.setText(item.getUnivName());
                vh.replier_nick_tv.setText(item.getNick());
                vh.replier_grade_tv.setText(item.getGrade());
                // The price is a double, so 10 shows as "¥10.0" and 9.5 as "¥9.5". The reply count
                // is turned into text by concatenation because setText(int) would treat the number
                // as a resource id.
                vh.replier_paying_tv.setText("¥" + item.getPaying());
                vh.reply_num_tv.setText("" + item.getRepliedNum());
                vh.replier_create_time_tv.setText(item.getCreateDate());
                // Listeners are set again on every bind, so a recycled row always points at its
                // current position. Both this handler and the button's handler open the same
                // replier info screen as the list's item click.
                vh.choose_replier_item_root.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (outAty.replierInfoFragment == null)
                            outAty.replierInfoFragment = ReplierInfoFragment.newInstance();
                        Replier replier = mAdapter.getItem(position);
                        Bundle args = new Bundle();
                        args.putString("ARG_PARAM_REPLIER_ID", replier.getId());
                        args.putString("ARG_PARAM_QUESTION", mQuestion);
                        args.putBoolean("ARG_PARAM_IS_PUBLIC_QUESTION", isPublicQuestion);

                        outAty.replierInfoFragment.setArguments(args);

                        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        transaction.add(R.id.root, outAty.replierInfoFragment, ReplierInfoFragment.TAG).addToBackStack(null).commit();
                    }
                });

                vh.question2him_btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (outAty.replierInfoFragment == null)
                            outAty.replierInfoFragment = ReplierInfoFragment.newInstance();
                        Replier replier = mAdapter.getItem(position);
                        Bundle args = new Bundle();
                        args.putString("ARG_PARAM_REPLIER_ID", replier.getId());
                        args.putString("ARG_PARAM_QUESTION", mQuestion);
                        args.putBoolean("ARG_PARAM_IS_PUBLIC_QUESTION", isPublicQuestion);

                        outAty.replierInfoFragment.setArguments(args);

                        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        transaction.add(R.id.root, outAty.replierInfoFragment, ReplierInfoFragment.TAG).addToBackStack(null).commit();
                    }
                });
            }
            return convertView;
        }

        @Override
        protected boolean hasFooterView()
        {
            return false;
        }

        /**
         * getRealView fills these fields after construction; the constructor does nothing with the
         * view.
         */
        class ViewHolder
        {
            LinearLayout choose_replier_item_root;
            CircleImageView iv_avatar;
            TextView replier_major_tv;
            TextView replier_univ_name_tv;
            TextView replier_nick_tv;
            TextView replier_grade_tv;
            TextView replier_paying_tv;
            TextView reply_num_tv;
            Button question2him_btn;
            TextView replier_create_time_tv;

            public ViewHolder(View view)
            {
            }
        }
    }

    private String cursor;
    private boolean isLoading;
    private LinearLayout footLoadingLayout;
    private ProgressBar footLoadingPB;

    private static final int mPageSize = 20;
    private int mPageNum = 1;
    private boolean isFirstLoading = true;
    private final int pagesize = 50;

    // URL-encodes a query parameter value
    private static String encodeParam(String value)
    {
        // String.valueOf turns a null question into the text "null" before encoding, and spaces
        // become "+", so "how to apply" is sent as "how+to+apply". UTF-8 is always supported in
        // Java, so the catch branch that returns the raw text is only a fallback.
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            return String.valueOf(value);
        }
    }

    /**
     * Shows the loading view, then requests the list for the last logged-in user and the encoded
     * question. Both callbacks dismiss the loading view; on success the body is parsed first.
     */
    private void requestRepliers()
    {
        showLoading();
        String url = "https://203.0.113.10:8443/salt/salt2rice/question/listAppoint?userID="
                + UserHelper.getLastLoginUserID(outAty, "") +
                "&content=" + encodeParam(mQuestion);
        OkHttpUtils.getAsync(url, 101, new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                dismissLoading();
            }

            @Override
            public void onResponse(String response, int id)
            {
                // parseJson catches JSONException itself, so dismissLoading still runs after a
                // malformed body.
                parseJson(response);
                dismissLoading();
            }

            @Override
            public void inProgress(float progress, long total, int id)
            {

            }
        });
    }

    private boolean hasMoreData = true;


    /**
     * Null or empty text is ignored. resultCode defaults to 0 when absent, which matches neither
     * branch. A missing resultMsg makes getString throw; the catch only logs it, so nothing is
     * shown.
     */
    private void parseJson(String json)
    {
        if (!StringUtils.isEmpty(json))
        {
            try
            {
                JSONObject obj = new JSONObject(json);
                int resultCode = obj.optInt("resultCode");
                String resultMsg = obj.getString("resultMsg");
                // Code 200 builds one Replier per array element, and code 500 shows the server's
                // message as a toast. Any other code is ignored.
                if (resultCode == 200)
                {
                    JSONArray ja = obj.optJSONArray("object");
                    // A missing or empty array adds nothing and shows a toast.
                    if (ja != null && ja.length() > 0)
                    {
                        ArrayList<Replier> repliers = new ArrayList<>();
                        for (int i = 0; i < ja.length(); i++)
                        {
                            // optString gives "" for an absent field, optDouble gives NaN for a
                            // missing price and optInt gives 0 for a missing answer count.
                            JSONObject remoteObj = ja.optJSONObject(i);
                            Replier replier = new Replier();
                            replier.setId(remoteObj.optString("ID"));
                            replier.setCreateDate(remoteObj.optString("createDate"));
                            replier.setDegree(remoteObj.optString("degree"));
                            replier.setGrade(remoteObj.optString("grade"));
                            replier.setMajor(remoteObj.optString("major"));
                            replier.setModifyDate(remoteObj.optString("modifyDate"));
                            replier.setPhoto(remoteObj.optString("photo"));
                            replier.setSchool(remoteObj.optString("school"));
                            replier.setUnivName(remoteObj.optString("univName"));
                            replier.setPaying(remoteObj.optDouble("price"));
                            replier.setNick(remoteObj.optString("nickName"));
                            replier.setRepliedNum(remoteObj.optInt("answerCount"));
                            repliers.add(replier);
                        }
                        // The whole batch goes to the adapter in one addData call after the loop
                        // has finished.
                        mAdapter.addData(repliers);
                    } else
                    {
                        // The toast tells the user the query failed and asks them to retry.
                        NToast.shortToast(getActivity(), "无法查询,请重试!");
                    }
                } else if (resultCode == 500)
                {
                    Toast.makeText(outAty, resultMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
