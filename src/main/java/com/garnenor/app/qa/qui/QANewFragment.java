/*
 * Loads a paged list of questions with their answers for the shared question-and-answer list
 * screen. onRefresh and onLoadMore rebuild the request url for page 1 or the next page, then hand
 * control to the base class. parseJson turns each returned entry into a QAModel and passes the
 * batch to mAdapter. The paging fields mPageNum, mPageSize, url, isNotMore, swipeToLoadLayout and
 * mAdapter are inherited from the base class and set here before each super call.
 */
package com.garnenor.app.qa.qui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QANewFragment extends QABaseFragment {
    private static final String TAG = QANewFragment.class.getSimpleName();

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
    public void onItemClick(View view, int position, QAModel qaModel) {
        // A tap on a row passes that row's QAModel to the inherited isPay4Reply; the view and
        // position arguments are not used here.
        isPay4Reply(qaModel);
    }


    @Override
    public void onLoadMore() {
        // The page advances before the url is built, so after page 1 the request asks for
        // pageIndex=2 with the same page size and fixed filter parameters.
        mPageNum += 1;
        url = "https://203.0.113.1:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&orderType=0&publishFlag=1&status=3";
        super.onLoadMore();

    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from the first page, whatever page load-more had reached.
        mPageNum = 1;
        url = "https://203.0.113.1:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&orderType=0&publishFlag=1&status=3";
        super.onRefresh();
    }

    @Override
    protected void parseJson(String response) {
        // A response that StringUtils reports as empty is ignored, and the list and spinners stay
        // as they were.
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                int resultCode = json.optInt("resultCode");
                // The value is discarded, but getString throws JSONException when resultMsg is
                // absent, so such a reply skips the whole page through the catch below.
                json.getString("resultMsg");
                // Any other result code leaves the list unchanged, including a missing one, which
                // optInt reads as 0.
                if (resultCode == 200) {
                    JSONArray jsonArray = json.optJSONArray("object");
                    // A reply without the array is an empty page.
                    if (jsonArray == null) {
                        jsonArray = new JSONArray();
                    }
                    // Fewer entries than a full page means the server has no more; with a page
                    // size of 20 and 7 entries, the load-more spinner stops here.
                    if (mPageSize > jsonArray.length()) {
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                    ArrayList<QAModel> qaModels = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject subJson = jsonArray.optJSONObject(i);
                        QAModel qaModel = new QAModel();

                        qaModel.setId(subJson.optString("questionID"));
                        // Every field is read with opt calls, so a missing key inside a present
                        // object gives an empty string, 0 or NaN rather than an exception.
                        qaModel.setReplierAvatar(subJson.optJSONObject("answerUserInfo").optString("photo"));
                        qaModel.setReplierID(subJson.optJSONObject("answerUserInfo").optString("ID"));
                        qaModel.setReplierDegree(subJson.optJSONObject("answerUserInfo").optString("degree"));
                        qaModel.setReplierGrade(subJson.optJSONObject("answerUserInfo").optString("grade"));
                        qaModel.setReplierMajor(subJson.optJSONObject("answerUserInfo").optString("major"));
                        qaModel.setReplierNick(subJson.optJSONObject("answerUserInfo").optString("nickName"));
                        qaModel.setReplierSummary(subJson.optJSONObject("answerUserInfo").optString("summary"));
                        qaModel.setReplierUnivName(subJson.optJSONObject("answerUserInfo").optString("univName"));
                        qaModel.setReplierFollowCount(subJson.optJSONObject("answerUserInfo").optInt("followCount"));
                        qaModel.setReplierPaying(subJson.optJSONObject("answerUserInfo").optDouble("price"));
                        qaModel.setReplierSex(subJson.optJSONObject("answerUserInfo").optInt("sex"));

                        qaModel.setAnwserID(subJson.optJSONObject("answer").optString("ID"));
                        qaModel.setCommentCount(subJson.optJSONObject("answer").optInt("commentCount"));
                        qaModel.setViewCount(subJson.optJSONObject("answer").optInt("viewCount"));

                        qaModel.setFileName(subJson.optJSONObject("answer").optString("fileName"));
                        qaModel.setVoiceLength(subJson.optJSONObject("answer").optInt("soundTime"));
                        qaModel.setAnswerUserIdentity(subJson.optString("answerUserIdentity"));

                        qaModel.setQuestionerID(subJson.optJSONObject("question").optString("userID"));
                        qaModel.setQuestionerNick(subJson.optJSONObject("askUserInfo").optString("nickName"));
                        qaModel.setQuestionerSex(subJson.optJSONObject("askUserInfo").optInt("sex"));
                        qaModel.setQuestionerAvatar(subJson.optJSONObject("askUserInfo").optString("photo"));

                        qaModel.setStatus(subJson.optJSONObject("question").optInt("status"));
                        qaModel.setPublishFlag(subJson.optJSONObject("question").optInt("publishFlag"));
                        qaModel.setAnswerPublishDate(subJson.optJSONObject("question").optString("publishDate"));
                        // This replaces the replier ID set from answerUserInfo above, so the model
                        // ends up holding the question's appointID.
                        qaModel.setReplierID(subJson.optJSONObject("question").optString("appointID"));
                        qaModel.setQuestion(subJson.optJSONObject("question").optString("content"));
                        qaModel.setPaying(subJson.optJSONObject("question").optDouble("price"));
                        qaModel.setActivity(subJson.optJSONObject("question").optInt("activity"));
                        qaModel.setSharePrice(subJson.optJSONObject("question").optDouble("sharePrice"));
                        qaModels.add(qaModel);
                    }
                    // Each entry yields exactly one model, so this repeats the length check above;
                    // setting isNotMore and disabling load-more mark the list as complete.
                    if (qaModels.size() < mPageSize) {
                        isNotMore = true;
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    // This hands only this page's models to the adapter, and the list may be
                    // empty.
                    mAdapter.setList(qaModels);
                }
            } catch (JSONException e) {
                // A malformed body is only logged, and the page is dropped without any message to
                // the user.
                e.printStackTrace();
            }
        }
    }

}
