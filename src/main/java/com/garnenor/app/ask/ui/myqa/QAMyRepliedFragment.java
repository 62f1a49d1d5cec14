/*
 * Lists the questions the logged-in user has replied to. It pages through a question-list endpoint
 * and maps each JSON entry into a QAModel. onRefresh and onLoadMore set the page number and
 * rebuild the request url before calling the superclass. parseJson turns a response into models,
 * stops load-more when a page comes back short, and hands the list to the adapter. Tapping a row
 * opens QADetailActivity with that row's model.
 */
package com.garnenor.app.ask.ui.myqa;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.qa.qui.QABaseFragment;
import com.garnenor.app.qa.qui.QADetailActivity;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UserHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QAMyRepliedFragment extends QABaseFragment {

    private static final String TAG = QAMyRepliedFragment.class.getSimpleName();

    /**
     * Returns an instance of this class carrying the layout manager type under
     * "LAYOUT_MANAGER_TYPE".
     */
    public static Fragment newInstance(int layoutManagerType) {
        Fragment fragment = new QAMyRepliedFragment();
        Bundle args = new Bundle();
        args.putInt("LAYOUT_MANAGER_TYPE", layoutManagerType);
        fragment.setArguments(args);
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
    public void onItemClick(View itemView, int position, QAModel model) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), QADetailActivity.class);
        // The detail screen gets the tapped model under the "qamodel" extra, so this key has to
        // match the one QADetailActivity reads.
        intent.putExtra("qamodel", model);
        getActivity().startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the url is built. After a refresh has loaded page 1, the
        // first load-more asks for pageIndex=2.
        mPageNum = mPageNum + 1;
        // The url must be assigned before super.onLoadMore runs. It filters by status 3 and
        // orderType 1 and uses the last-login user ID from UserHelper.
        url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion" + "?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&orderType=1" + "&status=3" + "&userID=" + UserHelper.getLastLoginUserID(getActivity(),"");
        super.onLoadMore();
    }

    @Override
    public void onRefresh() {
        // A refresh always starts over from page 1, whatever page load-more had reached.
        mPageNum = 1;
        url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion" + "?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&orderType=1" + "&status=3" + "&userID=" + UserHelper.getLastLoginUserID(getActivity(),"");
        super.onRefresh();
    }

    @Override
    protected void parseJson(String response) {
        // An empty response is ignored, so the list and the paging flags stay as they were.
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optInt gives 0 when resultCode is absent, so a reply without it fails the 200
                // check and is skipped.
                int resultCode = jsonObject.optInt("resultCode");
                // getString throws when resultMsg is missing, and the catch below then drops the
                // whole page.
                jsonObject.getString("resultMsg");

                if (resultCode == 200) {
                    JSONArray jsonArray = jsonObject.optJSONArray("object");
                    // A reply without the array (no replies) reads as an empty page.
                    if (jsonArray == null) {
                        jsonArray = new JSONArray();
                    }
                    //下拉加载，不足一页
                    if (mPageSize > jsonArray.length()) {
                        // With a page size of 10 and 7 entries returned, the loading-more
                        // indicator is switched off because no further page is expected.
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                    ArrayList<QAModel> data = new ArrayList<QAModel>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array entry holds four nested objects: answerUserInfo for the
                        // replier, answer for the recorded reply, question for the question
                        // itself, and askUserInfo for the asker.
                        JSONObject subObject = jsonArray.optJSONObject(i);
                        QAModel model = new QAModel();
                        model.setId(subObject.optString("questionID"));
                        //answer
                        model.setReplierAvatar(subObject.optJSONObject("answerUserInfo").optString("photo"));//头像也取这个吧
                        model.setReplierID(subObject.optJSONObject("answerUserInfo").optString("ID"));
                        model.setReplierDegree(subObject.optJSONObject("answerUserInfo").optString("degree"));
                        model.setReplierGrade(subObject.optJSONObject("answerUserInfo").optString("grade"));
                        model.setReplierMajor(subObject.optJSONObject("answerUserInfo").optString("major"));
                        model.setReplierNick(subObject.optJSONObject("answerUserInfo").optString("nickName"));
                        model.setReplierSummary(subObject.optJSONObject("answerUserInfo").optString("summary"));
                        model.setReplierUnivName(subObject.optJSONObject("answerUserInfo").optString("univName"));
                        model.setReplierFollowCount(subObject.optJSONObject("answerUserInfo").optInt("followCount"));
                        model.setReplierPaying(subObject.optJSONObject("answerUserInfo").optDouble("price"));
                        model.setReplierSex(subObject.optJSONObject("answerUserInfo").optInt("sex"));
                        // The answer object supplies the answer ID, comment count, audio file name
                        // and its soundTime length.
                        model.setAnwserID(subObject.optJSONObject("answer").optString("ID"));
                        model.setCommentCount(subObject.optJSONObject("answer").optInt("commentCount"));
                        model.setFileName(subObject.optJSONObject("answer").optString("fileName"));
                        model.setVoiceLength(subObject.optJSONObject("answer").optInt("soundTime"));
                        model.setAnswerUserIdentity(subObject.optString("answerUserIdentity"));
                        //问题问题
                        model.setQuestionerID(subObject.optJSONObject("question").optString("userID"));//提问用户ID
                        // The asker's avatar, nickname and sex come from askUserInfo, but the
                        // asker's ID comes from question.userID.
                        model.setQuestionerAvatar(subObject.optJSONObject("askUserInfo").optString("photo"));
                        model.setQuestionerNick(subObject.optJSONObject("askUserInfo").optString("nickName"));
                        model.setQuestionerSex(subObject.optJSONObject("askUserInfo").optInt("sex"));
                        model.setStatus(subObject.optJSONObject("question").optInt("status"));
                        model.setPublishFlag(subObject.optJSONObject("question").optInt("publishFlag"));
                        model.setAnswerPublishDate(subObject.optJSONObject("question").optString("publishDate"));
                        model.setReplierID(subObject.optJSONObject("question").optString("appointID"));
                        model.setQuestion(subObject.optJSONObject("question").optString("content"));
                        model.setViewCount(subObject.optJSONObject("question").optInt("viewCount"));
                        // The question's own price goes into paying, while the replier's price
                        // from answerUserInfo went into replierPaying above.
                        model.setPaying(subObject.optJSONObject("question").optDouble("price"));
                        model.setActivity(subObject.optJSONObject("question").optInt("activity"));
                        model.setSharePrice(subObject.optJSONObject("question").optDouble("sharePrice"));
                        data.add(model);
                    }

                    // One model is added per array entry, so this matches the earlier short-page
                    // test. With 10 expected and 7 parsed, isNotMore is set.
                    if (data.size() < mPageSize) {
                        isNotMore = true;
                    }

                    // The adapter receives only this page's models.
                    mAdapter.setList(data);
                }


            } catch (JSONException e) {
                // Malformed JSON is only logged, and the adapter keeps its current list.
                e.printStackTrace();
            }
        }
    }

}
