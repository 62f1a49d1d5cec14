/*
 * Shows a replier's profile page with their details, a follow toggle, a short list of questions
 * they have answered, and a form for sending them a question. newInstance stores the replier ID
 * and a public-question flag in the arguments. onResume reads those arguments, looks up every view
 * in the root view saved by initView, wires the click handlers and starts the asynchronous
 * follow-status, profile and answer-list requests. Each response callback writes straight into
 * views that onResume has already bound. Tapping an answer row checks the pay status and opens
 * either the answer detail or a payment screen. A question accepted with result code 200 closes
 * the hosting activity.
 */
package com.garnenor.app.ask.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.AppManager;
import com.garnenor.app.qa.listen.OnItemClickListener;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.qa.qui.QADetailActivity;
import com.garnenor.app.utils.CommonUtils;
import com.garnenor.app.utils.NToast;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.widget.CircleImageView;
import com.garnenor.app.widget.LoadDialog;
import com.garnenor.app.widget.recyclerview.RecyclerViewItemDecoration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ReplierInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReplierInfoFragment extends BackHandledFragment {
    /**
     * While true, onBackPressed returns false and the host handles back as usual. When it is
     * false, one back press is consumed and the flag goes back to true.
     */
    private boolean hadIntercept = true;
    public static final String TAG = ReplierInfoFragment.class.getSimpleName();
    /**
     * Argument keys shared by the newInstance factories and onResume, which reads all three on
     * every resume.
     */
    private static final String ARG_PARAM_REPLIER_ID = "ARG_PARAM_REPLIER_ID";
    private static final String ARG_PARAM_IS_PUBLIC_QUESTION = "ARG_PARAM_IS_PUBLIC_QUESTION";
    private static final String ARG_PARAM_QUESTION = "ARG_PARAM_QUESTION";

    /**
     * Filled only from the arguments in onResume and appended as-is to each request URL that
     * identifies the replier.
     */
    private String replierID;
    private String mQuestion;
    private boolean isPublicQuestion;
    private SimpleBackActivity outAty;
    private EditText ask_question_et;
    private CheckBox public_question_cb;
    private Button btn_commit_question;
    private View rootView;
    private TextView follow_replier_tv;
    private CircleImageView iv_avatar;
    private ImageView iv_gender;
    private TextView replier_nick_tv;
    private TextView ask_question_fee_tv;
    private TextView answer_univ_name_tv;
    private TextView answer_major_tv;
    private TextView replied_answer_num_tv;
    private TextView replier_introduce_tv;
    private TextView follow_num_tv;
    private RecyclerView swipe_target;
    protected int mType;
    /**
     * Rebuilt on every onResume before initReplidRecyclerView attaches it to the list.
     */
    protected ReplierInfoFragment.RepliedAdapter mRepliedAdapter;
    private String url;
    /**
     * The list loads only page 1 with three items; the full list is on the screen opened from the
     * answer-count label.
     */
    protected int mPageNum=1;
    protected int mPageSize=3;
    /**
     * Holds the last status read by isPay4Reply; 1 opens the answer detail and any other value
     * opens the payment screen.
     */
    private int payStatus=0;
    /**
     * initView resets this to false, so only the first onResume after the view is created prefills
     * the question text and checkbox. Later resumes keep whatever the user has typed or toggled.
     */
    private boolean isQuestionShown;


    /**
     * The arguments are only read in onResume, so values put here take effect when the fragment
     * resumes, not in onCreate.
     */
    public static ReplierInfoFragment newInstance(String replierID,boolean isPublicQuestion) {
        ReplierInfoFragment fragment = new ReplierInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_REPLIER_ID, replierID);
        args.putBoolean(ARG_PARAM_IS_PUBLIC_QUESTION,isPublicQuestion);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Same as the two-argument factory, with the public-question flag defaulting to true.
     */
    public static ReplierInfoFragment newInstance(String replierID) {
        ReplierInfoFragment fragment = new ReplierInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_REPLIER_ID, replierID);
        args.putBoolean(ARG_PARAM_IS_PUBLIC_QUESTION,true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments, onResume skips reading them and replierID, mQuestion and isPublicQuestion
     * keep their field defaults.
     */
    public static ReplierInfoFragment newInstance() {
        ReplierInfoFragment fragment = new ReplierInfoFragment();
        return fragment;
    }

    /**
     * Returning false lets the host do its default back handling; the else branch swallows exactly
     * one press and re-arms the flag.
     */
    @Override
    public boolean onBackPressed() {
        if (hadIntercept) {
            return false;
        } else {
            hadIntercept = true;
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a SimpleBackActivity or this cast throws; outAty is later used for the
        // toolbar home action and for the login user ID in submitQuestion.
        outAty = (SimpleBackActivity) getActivity();
        // This local shadows the field; the field is set only in initView, which onResume depends
        // on.
        View rootView=inflater.inflate(R.layout.fragment_replier_info, container, false);
        return rootView;
    }

    @Override
    public void initView(View rootView){
       setToolbar(rootView);
        this.rootView=rootView;
        isQuestionShown=false;
    }
    /**
     * Sets up the answered-questions list and loads its first page. mRepliedAdapter must already
     * exist, because it is attached and cleared here, so onResume creates it just before calling
     * this. The response is handed to parseRepliedJson, which adds the parsed rows to the adapter.
     */
    public void initReplidRecyclerView(View rootView) {
        replied_answer_num_tv = (TextView) rootView.findViewById(R.id.replied_answer_num_tv);
        replied_answer_num_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target screen is picked by the "FragmentName" extra, and the replier ID is
                // passed along so it can list this replier's answers.
                Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                intent.putExtra("FragmentName", QARepliedMoreFragment.class.getSimpleName());
                intent.putExtra("replierID",replierID);
                getActivity().startActivity(intent);
            }
        });
        swipe_target = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        swipe_target.setLayoutManager(layoutManager);
        // onResume runs this again on every resume, so without this check each resume would add
        // one more divider decoration to the same RecyclerView.
        if (swipe_target.getItemDecorationCount() == 0)
            swipe_target.addItemDecoration(new RecyclerViewItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,10, ContextCompat.getColor(getActivity(),R.color.black)));
        swipe_target.setAdapter(mRepliedAdapter);
        // Every resume starts again from page 1, matching the clear that follows.
        mPageNum = 1;
        url = "https://203.0.113.10:8443/salt/salt2rice/" + "question/listReply" + "?pageIndex=" + mPageNum + "&pageSize=" + mPageSize + "&appointID="+replierID;
        // Clearing before the request matters because setList adds to the existing rows; without
        // it, each resume would append another copy of the same answers.
        mRepliedAdapter.clear();
        // The same request id 101 is passed on every call in this class, and none of the callbacks
        // here read it.
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                parseRepliedJson(response);
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });
    }
    /**
     * Toggles following on the server; the caller shows the loading dialog first. The server
     * replies with a status message in "object", and the label is set by an exact match after
     * trimming. The first message gives the unfollow label, and every other message gives the
     * follow label. The dialog is dismissed on error, and after the response even if its JSON
     * fails to parse.
     */
    private void sendFollowInfo(){
        String url = "https://203.0.113.10:8443/salt/salt2rice/"+"userInfo/follow"+"?userID="+ UserHelper.getLastLoginUserID(getActivity(),"")+"&userFollowID="+replierID;
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String followStatus = jsonObject.optString("object");
                    Log.e("followStatus",followStatus);
                    // trim() removes surrounding whitespace so a padded server message still
                    // matches.
                    if (followStatus.trim().equals("关注成功")){
                        follow_replier_tv.setText("取消关注");
                    }else if(followStatus.trim().equals("取消关注成功")){
                        follow_replier_tv.setText("关注");
                    }else {
                        follow_replier_tv.setText("关注");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissLoading();
            }
            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });

    }
    /**
     * Sets the follow label from the numeric followStatus. 1 gives the unfollow label; 0, any
     * other value, or a missing field (optInt defaults to 0) gives the follow label.
     * follow_replier_tv is bound in onResume before this is called.
     */
    private void getFollowInfo() {
        String followStatusUrl = "https://203.0.113.10:8443/salt/salt2rice/"+"userInfo/getFollowStatus"+"?userID="+UserHelper.getLastLoginUserID(getActivity(),"")+"&userFollowID="+replierID;
        OkHttpUtils.getAsync(followStatusUrl, 101, new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject object=jsonObject.optJSONObject("object");
                    int followStatus = object.optInt("followStatus");
                    if (1==followStatus){
                        follow_replier_tv.setText("取消关注");
                    }else if(followStatus==0){
                        follow_replier_tv.setText("关注");
                    }else{
                        follow_replier_tv.setText("关注");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });
    }

    /**
     * Loads the replier's profile and fills the header views; the result code is not checked, only
     * the "object" fields. Missing strings come back from optString as empty text.
     */
    private void getReplierInfo() {
        String replierInfoUrl = "https://203.0.113.10:8443/salt/salt2rice/"+"userInfo/getUserInfo"+"?userID="+replierID;
        OkHttpUtils.getAsync(replierInfoUrl, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject object=jsonObject.optJSONObject("object");
                    String nick = object.optString("nickName");
                    String avatar=object.optString("photo");
                    String summary = object.optString("summary");
                    String univName = object.optString("univName");
                    String degree = object.optString("degree");
                    String grade = object.optString("grade");
                    String major = object.optString("major");
                    // optDouble yields NaN when "price" is absent, so the fee label would read "¥
                    // NaN"; a price of 10 prints as "¥ 10.0" because a double is concatenated.
                    double price = object.optDouble("price");
                    int sex = object.optInt("sex");
                    int followCount= object.optInt("followCount");
                    // Only 0 selects the female icon; 1 and every other value select the male
                    // icon.
                    if (sex == 0) {
                        iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.female));
                    } else if (1 == sex) {
                        iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.male));
                    } else {
                        iv_gender.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.male));
                    }
                    // The error drawable replaces the avatar if loading fails;
                    // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on
                    // disk.
                    Glide.with(getActivity())
                            .load(avatar)
                            .error(ContextCompat.getDrawable(getActivity(), R.drawable.em_default_avatar))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(iv_avatar);
                    replier_nick_tv.setText(nick);
                    answer_univ_name_tv.setText(univName);
                    answer_major_tv.setText(major);
                    replier_introduce_tv.setText(summary);
                    // Appending "" turns the int into text, e.g. 12 becomes "12"; passing an int
                    // to setText directly would be treated as a resource id.
                    follow_num_tv.setText(followCount+"");
                    ask_question_fee_tv.setText("¥ "+price);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });
    }
    /**
     * The toolbar home arrow delegates to the host's back handling; any other item goes to the
     * superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle=true;
        switch (item.getItemId()) {
            case android.R.id.home:
                outAty.onBackPressed();
                break;
            default:
                isHandle = super.onOptionsItemSelected(item);
                break;
        }
        return isHandle;
    }


    /**
     * Does all binding and loading on every resume, so data is refreshed each time the screen
     * returns to the foreground. The order matters: each request starts only after the views its
     * callback writes are bound, and the adapter exists before the list setup uses it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Arguments are read here rather than in onCreate, so replierID is not set until the first
        // resume.
        if (getArguments() != null) {
            replierID = getArguments().getString(ARG_PARAM_REPLIER_ID);
            mQuestion= getArguments().getString(ARG_PARAM_QUESTION);
            isPublicQuestion = getArguments().getBoolean(ARG_PARAM_IS_PUBLIC_QUESTION);
        }
        ask_question_et = (EditText) rootView.findViewById(R.id.ask_question_et);
        public_question_cb = (CheckBox) rootView.findViewById(R.id.public_question_cb);
        CommonUtils.onInactive(getActivity(), ask_question_et);
        btn_commit_question = (Button) rootView.findViewById(R.id.btn_commit_question);
        if (!isQuestionShown){
            isQuestionShown=true;
            // A missing question argument gives null, which TextView.setText shows as empty text.
            ask_question_et.setText(mQuestion);
            if (isPublicQuestion){
                public_question_cb.setChecked(true);
            }else{
                public_question_cb.setChecked(false);
            }
        }
        btn_commit_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              submitQuestion();
            }
        });
        // Bound before getFollowInfo starts, because that callback writes this label.
        follow_replier_tv=(TextView)rootView.findViewById(R.id.follow_replier_tv);
        follow_replier_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                sendFollowInfo();
            }
        });
        // Runs on every resume, so the follow label is re-synced with the server after returning
        // to this screen.
        getFollowInfo();
        iv_gender=(ImageView)rootView.findViewById(R.id.iv_gender);
        iv_avatar=(CircleImageView)rootView.findViewById(R.id.iv_avatar);
        replier_nick_tv=(TextView)rootView.findViewById(R.id.replier_nick_tv);
        answer_univ_name_tv=(TextView)rootView.findViewById(R.id.answer_univ_name_tv);
        answer_major_tv=(TextView)rootView.findViewById(R.id.answer_major_tv);
        replier_introduce_tv=(TextView)rootView.findViewById(R.id.replier_introduce_tv);
        follow_num_tv =(TextView)rootView.findViewById(R.id.follow_num_tv);
        ask_question_fee_tv=(TextView)rootView.findViewById(R.id.ask_question_fee_tv);
        // Called only after all the header views above are bound, since its callback writes into
        // them directly.
        getReplierInfo();
        // Row taps go through isPay4Reply, which decides between the answer detail and the payment
        // screen.
        mRepliedAdapter = new ReplierInfoFragment.RepliedAdapter(0, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, QAModel c) {
                isPay4Reply(c);
            }
        });
        initReplidRecyclerView(rootView);
        // submitQuestion disables the button after a successful submit, so it is re-enabled here
        // whenever the screen resumes.
        btn_commit_question.setClickable(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The same submitting-question message is shown both for question submission and for the
     * follow toggle.
     */
    @Override
    public void showLoading() {
        LoadDialog.show(getActivity(),"正在提交问题...");
    }
    @Override
    public void dismissLoading() {
        LoadDialog.dismiss(getActivity());
    }


    /**
     * Sends the typed question to this replier. publishFlag is 1 when the public checkbox is
     * ticked and 0 otherwise. Text that is empty after trimming only shows a toast, and no request
     * is made. The loading dialog is dismissed in both the error and response callbacks.
     */
    private void submitQuestion() {
        int publishFlag=0;
        if (public_question_cb.isChecked()){
            publishFlag=1;
        }else{
            publishFlag=0;
        }
        if (TextUtils.isEmpty(ask_question_et.getText().toString().trim())) {
            NToast.shortToast(getActivity(), "问题不能为空!");
        } else {
            showLoading();
            String content;
            try {
                // Encodes the text for a query string, e.g. "a b?" becomes "a+b%3F"; Java always
                // supports UTF-8, so the raw-text fallback is not reached in practice.
                content = URLEncoder.encode(ask_question_et.getText().toString().trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                content = ask_question_et.getText().toString().trim();
            }
            // All parameters go in the GET query; the asking user comes from the last login ID,
            // with "" as the default.
            String createQuestionUrl ="https://203.0.113.10:8443/salt/salt2rice/"+"question/create"+"?userID="+UserHelper.getLastLoginUserID(outAty,"")+"&"+"content="+content +"&"+"appointID="+replierID+"&"+"publishFlag="+publishFlag;
            OkHttpUtils.getAsync(createQuestionUrl, 101, new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    dismissLoading();
                    btn_commit_question.setClickable(true);
                    NToast.shortToast(getActivity(),"提交失败");

                }
                @Override
                public void onResponse(String response, int id) {
                    // Dismissed before parsing, so a malformed response still closes the dialog,
                    // but then shows no toast.
                    dismissLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int resultCode = jsonObject.optInt("resultCode");
                        // Only 200 counts as success: the button is disabled so it cannot submit
                        // again, and the hosting activity is finished. Any other code re-enables
                        // the button so the user can retry.
                        if (200 == resultCode) {
                            NToast.shortToast(getActivity(),"提交成功");
                            btn_commit_question.setClickable(false);
                            AppManager.getAppManager().finishActivity(getActivity());
                        } else {
                            btn_commit_question.setClickable(true);
                            NToast.shortToast(getActivity(),"提交失败,请重新提交");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void inProgress(float progress, long total, int id) {

                }
            });
        }
    }
    /**
     * Turns the first-page response into QAModel rows and adds them to the adapter. Empty text is
     * ignored, and only result code 200 is processed. getString("resultMsg") throws when that key
     * is missing, which aborts parsing before any rows are added. Each array element is flattened
     * from four nested objects: answerUserInfo, answer, question and askUserInfo.
     */
    protected void parseRepliedJson(String jsonRawText) {
        if(!StringUtils.isEmpty(jsonRawText)){
            JSONObject jobject;
            try {
                jobject = new JSONObject(jsonRawText);
                final int resultCode = jobject.optInt("resultCode");
                final String resultMsg = jobject.getString("resultMsg");
                if (resultCode == 200) {
                    JSONArray jsonArray = jobject.optJSONArray("object");
                        List<QAModel> qaModelList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject ob = jsonArray.optJSONObject(i);
                            QAModel qaModel = new QAModel();
                            qaModel.setId(ob.optString("questionID"));
                            qaModel.setReplierAvatar(ob.optJSONObject("answerUserInfo").optString("photo"));
                            // setReplierID is called again below from question.appointID, and that
                            // later value is the one kept.
                            qaModel.setReplierID(ob.optJSONObject("answerUserInfo").optString("ID"));
                            qaModel.setReplierDegree(ob.optJSONObject("answerUserInfo").optString("degree"));
                            qaModel.setReplierGrade(ob.optJSONObject("answerUserInfo").optString("grade"));
                            qaModel.setReplierMajor(ob.optJSONObject("answerUserInfo").optString("major"));
                            qaModel.setReplierNick(ob.optJSONObject("answerUserInfo").optString("nickName"));
                            qaModel.setReplierSummary(ob.optJSONObject("answerUserInfo").optString("summary"));
                            qaModel.setReplierUnivName(ob.optJSONObject("answerUserInfo").optString("univName"));
                            qaModel.setReplierPaying(ob.optJSONObject("answerUserInfo").optDouble("price"));
                            qaModel.setReplierSex(ob.optJSONObject("answerUserInfo").optInt("sex"));
                            qaModel.setAnwserID(ob.optJSONObject("answer").optString("ID"));
                            qaModel.setCommentCount(ob.optJSONObject("answer").optInt("commentCount"));
                            qaModel.setFileName(ob.optJSONObject("answer").optString("fileName"));
                            qaModel.setVoiceLength(ob.optJSONObject("answer").optInt("soundTime"));
                            qaModel.setAnswerPublishDate(ob.optJSONObject("answer").optString("publishDate"));
                            qaModel.setAnswerUserIdentity(ob.optString("answerUserIdentity"));
                            // The replier follow count is filled from the question's viewCount,
                            // the same value as setViewCount; the row's listen count shows this
                            // field.
                            qaModel.setReplierFollowCount(ob.optJSONObject("question").optInt("viewCount"));
                            qaModel.setCreateQuestionDate(ob.optJSONObject("question").optString("publishDate"));
                            qaModel.setQuestionerID(ob.optJSONObject("question").optString("userID"));
                            qaModel.setQuestionerNick(ob.optJSONObject("askUserInfo").optString("nickName"));
                            qaModel.setQuestionerSex(ob.optJSONObject("askUserInfo").optInt("sex"));
                            qaModel.setStatus(ob.optJSONObject("question").optInt("status"));
                            qaModel.setPublishFlag(ob.optJSONObject("question").optInt("publishFlag"));
                            qaModel.setReplierID(ob.optJSONObject("question").optString("appointID"));
                            qaModel.setQuestion(ob.optJSONObject("question").optString("content"));
                            qaModel.setViewCount(ob.optJSONObject("question").optInt("viewCount"));
                            qaModel.setPaying(ob.optJSONObject("question").optDouble("price"));
                            qaModel.setActivity(ob.optJSONObject("question").optInt("activity"));
                            qaModel.setSharePrice(ob.optJSONObject("question").optDouble("sharePrice"));
                            qaModelList.add(qaModel);
                    }
                    // setList adds to the rows already present; initReplidRecyclerView clears the
                    // adapter before the request so this yields only the current page.
                    mRepliedAdapter.setList(qaModelList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Decides what a tapped answer opens. The result is also kept in payStatus. With result code
     * 200 and status 1, QADetailActivity opens. With 200 and any other status, a no-permission
     * toast shows and WXPayFragment opens in a SimpleBackToolbarActivity. Both screens receive the
     * model as the serializable "qamodel" extra. Any other result code shows only the toast, and a
     * network error does nothing.
     */
    public void isPay4Reply(final QAModel qaModel){
        String questionID=qaModel.getId();
        String url ="https://203.0.113.10:8443/salt/salt2rice/"+"pay/status"+ "?questionID="+questionID+"&userID="+UserHelper.getLastLoginUserID(getActivity(),"");
        OkHttpUtils.getAsync(url, 101, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }
            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (200 == jsonObject.optInt("resultCode")){
                        payStatus=jsonObject.optJSONObject("object").optInt("status");
                        if (payStatus==1){
                            Intent intent = new Intent(getActivity(), QADetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("qamodel", qaModel);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }
                        else {
                            //交付金额
                            NToast.shortToast(getActivity(),"还没有权限收听!");
                            Intent intent = new Intent(getActivity(), SimpleBackToolbarActivity.class);
                            intent.putExtra("FragmentName", WXPayFragment.class.getSimpleName());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("qamodel", qaModel);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }
                    }else{
                        NToast.shortToast(getActivity(),"还没有权限收听!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }
        });
    }
    /**
     * Adapter for the answered-questions list with a single row type. It owns its own model list;
     * setList and append both add to the end and refresh the whole list.
     */
    public class RepliedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int TYPE_CHILD = 0;
        private final int mType;
        private final List<QAModel> qaModels;
        protected OnItemClickListener mOnItemClickListener;

        public RepliedAdapter(int type, OnItemClickListener onItemClickListener) {
            this.mType = type;
            this.qaModels = new ArrayList<>();
            mOnItemClickListener= onItemClickListener;
        }

        /**
         * Adds to the current rows instead of replacing them; callers call clear first when they
         * want a fresh list.
         */
        public void setList(List<QAModel> list) {
            qaModels.addAll(list);

            notifyDataSetChanged();
        }

        public void append(List<QAModel> list) {
            qaModels.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Empties the rows and redraws, so the list shows nothing until the next setList.
         */
        public void clear() {
            qaModels.clear();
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
         * Takes effect only under a GridLayoutManager, where each row spans a single column; with
         * the LinearLayoutManager used by this fragment it changes nothing.
         */
        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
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


        /**
         * viewType is ignored because getItemViewType always returns the one row type.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.replyer_info_replied_recyclerview_item, viewGroup, false);
            return new ReplierInfoFragment.RepliedAdapter.ChildHolder(view);
        }

        private View inflate(ViewGroup parent, int layout) {
            return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder only ever builds ChildHolder.
            onBindChildHolder((ReplierInfoFragment.RepliedAdapter.ChildHolder) viewHolder, position);
        }


        /**
         * Fills one row from its QAModel. The click listener captures the position and model at
         * bind time and is skipped when no listener was given. The question date is shown raw,
         * while the answer date goes through StringUtils.friendly_time.
         */
        private void onBindChildHolder(final ReplierInfoFragment.RepliedAdapter.ChildHolder holder, final int position) {
            final QAModel qaModel = qaModels.get(position);
            holder.qa_content_tv.setText(qaModel.getQuestion());
            holder.qa_item_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnItemClickListener) {
                        mOnItemClickListener.onItemClick(holder.qa_item_root, position, qaModel);
                    }
                }
            });
            holder.questioner_school_tv.setText(qaModel.getQuestionerSchool());
            holder.questioner_nick_tv.setText(qaModel.getQuestionerNick());
            holder.create_question_time_tv.setText(qaModel.getCreateQuestionDate());
            holder.replier_nick_tv.setText(qaModel.getReplierNick());
            holder.reply_question_time_tv.setText(StringUtils.friendly_time(qaModel.getAnswerPublishDate()));
            // Shows the replier follow count, which parseRepliedJson fills from the question's
            // view count.
            holder.qa_item_listem_num_tv.setText(qaModel.getReplierFollowCount()+"");
            holder.qa_item_comment_num_tv.setText(qaModel.getCommentCount()+"");
            Glide.with(getContext())
                    .load(qaModel.getReplierAvatar())
                    .placeholder(R.drawable.em_default_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.replier_iv_avatar);
            // Shows the question price after "¥ " (e.g. 2.0 gives "¥ 2.0"), followed by a fixed
            // label.
            holder.qa_item_listen_requirements_tv.setText("¥ "+qaModel.getPaying()+" \u8e6d\u542c ");
        }

        /**
         * Looks up every row widget once when the holder is created, so binding only sets values.
         */
        class ChildHolder extends RecyclerView.ViewHolder {
            View qa_item_root;
            ImageView questioner_iv_avatar;//提问者的头像
            TextView questioner_school_tv;//提问者学校信息
            TextView qa_content_tv;//问题内容
            TextView questioner_nick_tv;//提问者昵称
            TextView create_question_time_tv;//创建问题时间
            ImageView replier_iv_avatar;//回答者头像
            TextView replier_nick_tv;
            TextView qa_item_listen_requirements_tv;//收听要求
            TextView reply_question_time_tv;//回答时间
            TextView qa_item_listem_num_tv;//收听次数
            TextView qa_item_comment_num_tv;//评论次数
            public ChildHolder(View itemView) {
                super(itemView);
                qa_item_root=itemView.findViewById(R.id.qa_item_root);
                questioner_iv_avatar=(ImageView)itemView.findViewById(R.id.questioner_iv_avatar);
                questioner_school_tv=(TextView)itemView.findViewById(R.id.questioner_school_tv);
                qa_content_tv=(TextView)itemView.findViewById(R.id.qa_content_tv);
                questioner_nick_tv=(TextView)itemView.findViewById(R.id.questioner_nick_tv);
                create_question_time_tv=(TextView)itemView.findViewById(R.id.create_question_time_tv);
                replier_iv_avatar=(ImageView)itemView.findViewById(R.id.replier_iv_avatar);
                replier_nick_tv=(TextView)itemView.findViewById(R.id.replier_nick_tv);
                qa_item_listen_requirements_tv=(TextView)itemView.findViewById(R.id.qa_item_listen_requirements_tv);
                reply_question_time_tv=(TextView)itemView.findViewById(R.id.reply_question_time_tv);
                qa_item_listem_num_tv=(TextView)itemView.findViewById(R.id.qa_item_listem_num_tv);
                qa_item_comment_num_tv=(TextView)itemView.findViewById(R.id.qa_item_comment_num_tv);
            }

        }
    }
}
