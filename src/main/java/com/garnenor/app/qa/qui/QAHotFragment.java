/*
 * A question-list screen built on QABaseFragment that supplies the page address and its own JSON
 * parsing. Refresh and load-more set mPageNum and url first and then hand over to the superclass.
 * parseJson fills one QAModel per element, including voice length, questioner avatar, activity and
 * share price, and appends the page to mAdapter. A short page sets isNotMore and switches
 * load-more off at once, and item clicks are passed to isPay4Reply.
 */
package com.garnenor.app.qa.qui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门Fragment
 */

public class QAHotFragment extends QABaseFragment {

    private static final String TAG = QAHotFragment.class.getSimpleName();

    /**
     * Stores the layout type in the arguments under LAYOUT_MANAGER_TYPE; nothing in this class
     * reads that key.
     */
    public static Fragment newInstance(int type) {
        QAHotFragment fragment = new QAHotFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("LAYOUT_MANAGER_TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(View view, int position, QAModel qa) {
        // Only the model is passed on; the clicked view and the position are not used.
        isPay4Reply(qa);
    }

    @Override
    public void onLoadMore() {
        //加载更多
        if (isNotMore) {
            // A short page has already turned load-more off in parseJson; this branch keeps it off
            // without sending a request.
            swipeToLoadLayout.setLoadMoreEnabled(false);
        } else {
            // The page number and url are moved forward before super.onLoadMore is called.
            mPageNum++;
            url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mPageNum + "&pageSize="
                    + mPageSize + "&orderType=1&publishFlag=1&status=3";
            super.onLoadMore();
        }
    }

    @Override
    public void onRefresh() {
        // Refresh starts from page 1 with the same query as load-more; only pageIndex differs.
        mPageNum = 1;
        url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mPageNum + "&pageSize="
                + mPageSize + "&orderType=1&publishFlag=1&status=3";
        super.onRefresh();
    }

    /**
     * Parses like QAFollowFragment.parseJson but fills more fields, and it takes viewCount from
     * the answer object rather than from the question object.
     */
    @Override
    protected void parseJson(String response){
        if (StringUtils.isEmpty(response)) return;
        try {
            JSONObject obj = new JSONObject(response);
            int resultCode = obj.optInt("resultCode");
            obj.getString("resultMsg");
            if (resultCode == 200) {
                // With resultCode 200, each element must hold answerUserInfo, answer, question and
                // askUserInfo, because the opt calls return null for missing keys.
                JSONArray jsonArray = obj.optJSONArray("object");
                // A reply without the array is an empty page.
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                // 7 items against a page size of 20 stops the indicator, while a full page of 20
                // leaves it running.
                if (mPageSize > jsonArray.length()) {
                    swipeToLoadLayout.setLoadingMore(false);
                }
                ArrayList<QAModel> qaModels = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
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
                    qa.setAnwserID(object.optJSONObject("answer").optString("ID"));
                    qa.setCommentCount(object.optJSONObject("answer").optInt("commentCount"));
                    qa.setFileName(object.optJSONObject("answer").optString("fileName"));
                    // soundTime from the answer object becomes the voice length.
                    qa.setVoiceLength(object.optJSONObject("answer").optInt("soundTime"));
                    qa.setViewCount(object.optJSONObject("answer").optInt("viewCount"));
                    qa.setAnswerUserIdentity(object.optString("answerUserIdentity"));
                    qa.setQuestionerID(object.optJSONObject("question").optString("userID"));
                    qa.setQuestionerNick(object.optJSONObject("askUserInfo").optString("nickName"));
                    qa.setQuestionerSex(object.optJSONObject("askUserInfo").optInt("sex"));
                    qa.setQuestionerAvatar(object.optJSONObject("askUserInfo").optString("photo"));
                    qa.setStatus(object.optJSONObject("question").optInt("status"));
                    qa.setPublishFlag(object.optJSONObject("question").optInt("publishFlag"));
                    qa.setAnswerPublishDate(object.optJSONObject("question").optString("publishDate"));
                    qa.setReplierID(object.optJSONObject("question").optString("appointID"));
                    qa.setQuestion(object.optJSONObject("question").optString("content"));
                    qa.setPaying(object.optJSONObject("question").optDouble("price"));
                    qa.setActivity(object.optJSONObject("question").optInt("activity"));
                    qa.setSharePrice(object.optJSONObject("question").optDouble("sharePrice"));
                    qaModels.add(qa);
                }
                // Unlike the follow screen, load-more is disabled here right away, so no further
                // load-more can start after the last page.
                if (qaModels.size() < mPageSize) {
                    isNotMore = true;
                    swipeToLoadLayout.setLoadMoreEnabled(false);
                }
                // Appends to whatever the adapter already holds.
                mAdapter.setList(qaModels);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
