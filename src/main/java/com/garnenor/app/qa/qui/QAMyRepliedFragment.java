/*
 * Lists questions from the listQuestion endpoint with orderType=1 and status=3, for the user ID
 * that UserHelper.getLastLoginUserID returns. onRefresh resets mPageNum to 1 and onLoadMore
 * advances it; each rebuilds url before handing off to the superclass. parseJson maps each item's
 * question, asker, answer and answering-user data into a QAModel, sets isNotMore on a short page,
 * and passes the page to mAdapter.setList. Tapping a row opens QADetailActivity with the model as
 * the "qamodel" extra.
 */
package com.garnenor.app.qa.qui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UserHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已回答的问题列表
 */
public class QAMyRepliedFragment extends QABaseFragment {
    private static final String TAG = QAMyRepliedFragment.class.getSimpleName();

    /**
     * @param type 用来指明布局管理器类型
     * @return 带有参数的fragment的实例
     */
    public static Fragment newInstance(int type) {
        // The layout type travels in the arguments bundle, which Android keeps when it recreates
        // the fragment; onCreate reads it back into mType.
        QAMyRepliedFragment fragment = new QAMyRepliedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("LAYOUT_MANAGER_TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mType keeps its inherited value.
        if (getArguments() != null) {
            mType = getArguments().getInt("LAYOUT_MANAGER_TYPE");
        }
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
        // putExtra accepts the model only because QAModel is Parcelable or Serializable, so the
        // detail screen receives a marshalled model.
        Intent intent = new Intent();
        intent.setClass(getActivity(),QADetailActivity.class);
        intent.putExtra("qamodel", qaModel);
        getActivity().startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // Advances first, so the URL asks for the next page: after page 1, load-more requests
        // pageIndex=2.
        mPageNum++;
        url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&orderType=" + 1 + "&status=" + 3 + "&userID=" + UserHelper.getLastLoginUserID(getActivity(), "");
        super.onLoadMore();
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1, so later load-more calls count on from there.
        mPageNum = 1;
        url = "https://203.0.113.10:8443/salt/salt2rice/question/listQuestion?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&orderType=" + 1 + "&status=" + 3 + "&userID=" + UserHelper.getLastLoginUserID(getActivity(), "");
        super.onRefresh();
    }

    @Override
    protected void parseJson(String response) {
        // When StringUtils.isEmpty reports the response empty, nothing is parsed and the adapter
        // is left unchanged.
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject rootJsonObject = new JSONObject(response);
                // optInt gives 0 when resultCode is missing, which fails the 200 check; getString
                // throws JSONException when resultMsg is missing, and the catch swallows it, so no
                // rows are added.
                int resultCode = rootJsonObject.optInt("resultCode");
                String resultMsg = rootJsonObject.getString("resultMsg");
                if (resultCode == 200) {
                    JSONArray jsonArray = rootJsonObject.optJSONArray("object");
                    // A reply without the array is an empty page.
                    if (jsonArray == null) {
                        jsonArray = new JSONArray();
                    }
                    // A page shorter than mPageSize stops the load-more indicator right here; for
                    // example, 7 items against a page size of 20 ends it.
                    if (mPageSize > jsonArray.length()) {//没有更多数据
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                    ArrayList<QAModel> models = new ArrayList<QAModel>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        QAModel model = new QAModel();
                        model.setId(jsonObject.optString("questionID"));
                        // The answerUserInfo, answer, askUserInfo and question sub-objects are
                        // each dereferenced directly, so an item missing any of them throws
                        // NullPointerException, which the JSONException catch does not handle.
                        model.setReplierAvatar(jsonObject.optJSONObject("answerUserInfo").optString("photo"));
                        model.setReplierID(jsonObject.optJSONObject("answerUserInfo").optString("ID"));
                        model.setReplierDegree(jsonObject.optJSONObject("answerUserInfo").optString("degree"));
                        model.setReplierGrade(jsonObject.optJSONObject("answerUserInfo").optString("grade"));
                        model.setReplierMajor(jsonObject.optJSONObject("answerUserInfo").optString("major"));
                        model.setReplierNick(jsonObject.optJSONObject("answerUserInfo").optString("nickName"));
                        model.setReplierSummary(jsonObject.optJSONObject("answerUserInfo").optString("summary"));
                        model.setReplierUnivName(jsonObject.optJSONObject("answerUserInfo").optString("univName"));
                        model.setReplierFollowCount(jsonObject.optJSONObject("answerUserInfo").optInt("followCount"));
                        // The answering user's own price is stored separately from the question's
                        // price, which setPaying reads further down.
                        model.setReplierPaying(jsonObject.optJSONObject("answerUserInfo").optDouble("price"));
                        model.setReplierSex(jsonObject.optJSONObject("answerUserInfo").optInt("sex"));
                        model.setAnwserID(jsonObject.optJSONObject("answer").optString("ID"));
                        model.setCommentCount(jsonObject.optJSONObject("answer").optInt("commentCount"));
                        model.setFileName(jsonObject.optJSONObject("answer").optString("fileName"));
                        model.setVoiceLength(jsonObject.optJSONObject("answer").optInt("soundTime"));
                        // answerUserIdentity is read from the item itself, not from one of its
                        // sub-objects.
                        model.setAnswerUserIdentity(jsonObject.optString("answerUserIdentity"));
                        model.setQuestionerID(jsonObject.optJSONObject("question").optString("userID"));
                        model.setQuestionerNick(jsonObject.optJSONObject("askUserInfo").optString("nickName"));
                        model.setQuestionerSex(jsonObject.optJSONObject("askUserInfo").optInt("sex"));
                        model.setQuestionerAvatar(jsonObject.optJSONObject("askUserInfo").optString("photo"));
                        model.setStatus(jsonObject.optJSONObject("question").optInt("status"));
                        model.setPublishFlag(jsonObject.optJSONObject("question").optInt("publishFlag"));
                        // The question's publishDate is stored as the answer date; unlike the
                        // status=2 list, no creation date is set here.
                        model.setAnswerPublishDate(jsonObject.optJSONObject("question").optString("publishDate"));
                        // Replier ID is set twice, and this later question.appointID value
                        // overwrites the answerUserInfo ID read above.
                        model.setReplierID(jsonObject.optJSONObject("question").optString("appointID"));
                        model.setQuestion(jsonObject.optJSONObject("question").optString("content"));
                        model.setViewCount(jsonObject.optJSONObject("question").optInt("viewCount"));
                        model.setPaying(jsonObject.optJSONObject("question").optDouble("price"));
                        model.setActivity(jsonObject.optJSONObject("question").optInt("activity"));
                        model.setSharePrice(jsonObject.optJSONObject("question").optDouble("sharePrice"));
                        models.add(model);
                    }
                    // models.size() equals the array length, so this agrees with the check above;
                    // a full page leaves isNotMore unchanged.
                    if (models.size() < mPageSize) {
                        isNotMore = true;
                    }
                    // Only a reply with resultCode 200 reaches this call, and each reply passes
                    // one page of rows in item order.
                    mAdapter.setList(models);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
