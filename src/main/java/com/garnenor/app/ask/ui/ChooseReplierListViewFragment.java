/*
 * Lets the user pick one replier from a fetched list and send the question to that person.
 * onViewCreated reads the question and the public flag from the arguments, sets up a single-choice
 * ListView with a hidden footer that cannot be selected, and starts requestRepliers. parseJson
 * converts the response into Replier models for the adapter. Clicking a row only marks it checked;
 * the commit button then reads the checked position and sends a create request with that replier's
 * ID and a publish flag. The arguments must be read before the list request, because its URL
 * embeds mQuestion.
 */
package com.garnenor.app.ask.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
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

import com.garnenor.R;
import com.garnenor.app.ask.adpter.ChooseReplierListViewAdapter;
import com.garnenor.app.ask.model.Replier;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is registered as the commit button's click listener, and onClick dispatches on the
 * view id.
 */
public class ChooseReplierListViewFragment extends BackHandledFragment implements View.OnClickListener
{

    private ListView listView;
    private ChooseReplierListViewAdapter mAdapter;
    private ArrayList<Replier> repliers;

    private TextView title;
    private ProgressBar pb;

    private String mQuestion;

    private SimpleBackActivity outAty;

    private boolean isPublicQuestion;

    private Button btn_commit_question;

    public static ChooseReplierListViewFragment newInstance()
    {
        ChooseReplierListViewFragment fragment = new ChooseReplierListViewFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflating with a null parent means the root element's XML layout params are not applied.
        View rootview = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_choose_replier, null);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // The cast requires a SimpleBackActivity host. The arguments are read here, before
        // requestRepliers at the end of this method, because that URL carries mQuestion.
        outAty = (SimpleBackActivity) getActivity();
        if (getArguments() != null)
        {
            mQuestion = getArguments().getString("ARG_PARAM_QUESTION");
            isPublicQuestion = getArguments().getBoolean("ARG_PARAM_IS_PUBLIC_QUESTION");
        }

        pb = (ProgressBar) view.findViewById(R.id.progressBar);
        listView = (ListView) view.findViewById(R.id.list);
        // This adapter comes from the adpter package and is given a null fragment reference.
        mAdapter = new ChooseReplierListViewAdapter(outAty, null);
        listView.setAdapter(mAdapter);

        final View footView = getLayoutInflater(savedInstanceState).inflate(R.layout.em_listview_footer_view, null);
        footLoadingLayout = (LinearLayout) footView.findViewById(R.id.loading_layout);
        footLoadingPB = (ProgressBar) footView.findViewById(R.id.loading_bar);
        TextView footMessageTV = (TextView) footView.findViewById(R.id.loading_text);

        btn_commit_question = (Button) view.findViewById(R.id.btn_commit_question);
        btn_commit_question.setOnClickListener(this);
        // Passing false as isSelectable stops the footer from being clicked or checked, so checked
        // positions line up with adapter indexes. The loading row starts hidden.
        listView.addFooterView(footView, null, false);
        footLoadingLayout.setVisibility(View.GONE);


        // Single-choice mode makes a row click mark that row as checked, and onClick later reads
        // it through getCheckedItemPosition. The empty item listener adds nothing to that.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

            }
        });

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

        requestRepliers();
    }

    /**
     * The flag starts false, so the first back press returns true and sets it, and every later
     * press returns false.
     */
    private boolean hadIntercept;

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

    @Override
    public void initView(View rootView)
    {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    private String cursor;
    private boolean isLoading;
    private LinearLayout footLoadingLayout;
    private ProgressBar footLoadingPB;

    private static final int mPageSize = 20;
    private int mPageNum = 1;
    private boolean isFirstLoading = true;
    private boolean hasMoreData = true;
    private final int pagesize = 50;

    // URL-encodes a query parameter value
    private static String encodeParam(String value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            return String.valueOf(value);
        }
    }

    /**
     * Shows the loading view, then fetches candidates for the last logged-in user and the encoded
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
                dismissLoading();//异常时
            }

            @Override
            public void onResponse(String response, int id)
            {
                // parseJson handles its own JSONException, so the loading view is dismissed even
                // after a malformed body.
                parseJson(response);
                dismissLoading();
            }

            @Override
            public void inProgress(float progress, long total, int id)
            {

            }
        });
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        switch (id)
        {
            case R.id.btn_commit_question:
                {
                    // The item is taken from the checked row. With no row checked, the ListView
                    // reports -1 and the user is asked to choose one.
                    if (listView.getCheckedItemPosition() == ListView.INVALID_POSITION)
                    {
                        Toast.makeText(outAty, "请选择回答者", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Replier replier = mAdapter.getItem(listView.getCheckedItemPosition());
                    String appointID = replier.getId();
                    // publishFlag is 1 for a public question and 0 otherwise. For example, a
                    // public question sent to replier "42" ends with
                    // "&appointID=42&publishFlag=1". Only the question text is URL-encoded; the ID
                    // is appended as is.
                    int publishFlag = isPublicQuestion ? 1 : 0;
                    String url = "https://203.0.113.10:8443/salt/salt2rice/question/create?userID="
                            + UserHelper.getLastLoginUserID(outAty, "") +
                            "&content=" + encodeParam(mQuestion) + "&appointID="
                            + appointID + "&publishFlag=" + publishFlag;
                    // Neither outcome of the create request changes this screen.
                    OkHttpUtils.getAsync(url,
                            101, new StringCallback()
                            {
                                @Override
                                public void onError(Call call, Exception e
                                        , int id)
                                {

                                }

                                @Override
                                public void onResponse(String response, int id)
                                {

                                }

                                @Override
                                public void inProgress(float progress, long total, int id)
                                {

                                }
                            });
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    private void parseJson(String json)
    {
        // Only id, dates, degree, grade, major, photo, school and university name are read, not
        // the price, nickname or answer count. Code 200 passes the list to addData even when it is
        // empty, and code 500 shows resultMsg as a toast. Other codes are ignored, and a missing
        // resultMsg throws an exception that is only logged.
        if (!StringUtils.isEmpty(json))
        {
            try
            {
                JSONObject obj = new JSONObject(json);
                int resultCode = obj.optInt("resultCode");
                String resultMsg = obj.getString("resultMsg");
                if (resultCode == 200)
                {
                    JSONArray ja = obj.optJSONArray("object");
                    ArrayList<Replier> repliers = new ArrayList<>();
                    // A missing or empty array runs the loop zero times and shows no message.
                    for (int i = 0; ja != null && i < ja.length(); i++)
                    {
                        JSONObject subObject = ja.optJSONObject(i);
                        Replier replier = new Replier();
                        replier.setId(subObject.optString("ID"));
                        replier.setCreateDate(subObject.optString("createDate"));
                        replier.setDegree(subObject.optString("degree"));
                        replier.setGrade(subObject.optString("grade"));
                        replier.setMajor(subObject.optString("major"));
                        replier.setModifyDate(subObject.optString("modifyDate"));
                        replier.setPhoto(subObject.optString("photo"));
                        replier.setSchool(subObject.optString("school"));
                        replier.setUnivName(subObject.optString("univName"));
                        repliers.add(replier);
                    }
                    mAdapter.addData(repliers);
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
