/*
 * Lets the user pick the questioner or answerer role and registers that choice with the server.
 * Tapping either image sets usrRole, shows loading and sends a GET request. The request carries
 * the account name, login type, gender and avatar that onResume last read through UserHelper. A
 * successful reply's result object is written back through UserHelper. The role and status the
 * server returns then decide whether the user goes to a main screen or the answer profile screen,
 * or sees an account-state toast.
 */
package com.garnenor.app.ask.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.garnenor.R;
import com.garnenor.app.AppManager;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.user.login.activity.AnswerProfileActivity2;
import com.garnenor.app.utils.NToast;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UIHelper;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link QorARoleFragment#newInstance} factory method to
 * create an instance of this fragment.
 * <p/>
 * to choose a question role or an answer role
 */
public class QorARoleFragment extends BackHandledFragment {
    public static final String TAG = QorARoleFragment.class.getSimpleName();

    private ImageView choose_question_role_iv;
    private ImageView choose_answer_role_iv;

    private boolean hadIntercept = true; //默认是true,表示不拦截物理返回键，false拦截


    /**
     * Set to 0 by a tap on the question-role image and to 1 by the answer-role image, then sent as
     * userRole in register.
     */
    private int usrRole;


    /**
     * loginType, usrName, gender and avatar hold the last-login values read in onResume; register
     * reads them again only when it builds its query.
     */
    private int loginType;
    private String usrName;
    private int gender;
    private String avatar;


    /**
     * 用于返回键监听
     *
     * @return
     */
    @Override
    public boolean onBackPressed() {
        // While hadIntercept is true the press is left to the activity. When it is false, one
        // press is consumed and the flag returns to true, so the next press reaches the activity
        // again.
        if (hadIntercept) {
            return false;
        } else {
            hadIntercept = true;
            return true;
        }
    }

    /**
     * The model is stored under "qamodel", the same key SimpleBackToolbarActivity reads from its
     * intent before calling this factory.
     */
    public static QorARoleFragment newInstance(QAModel qaModel) {
        QorARoleFragment fragment = new QorARoleFragment();
        Bundle args = new Bundle();
        args.putSerializable("qamodel", qaModel);
        fragment.setArguments(args);
        return fragment;
    }

    public QorARoleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_q_or_a_role, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView(View rootView) {
        choose_question_role_iv = (ImageView) rootView.findViewById(R.id.choose_question_role_iv);
        choose_answer_role_iv = (ImageView) rootView.findViewById(R.id.choose_answer_role_iv);

        // Both images start the same register flow and differ only in the role value set before
        // the request.
        choose_question_role_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usrRole = 0;
                showLoading();
                register();
            }
        });
        choose_answer_role_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usrRole = 1;
                showLoading();
                register();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // These are re-read on every resume, so a later tap sends the values saved most recently.
        // Missing values fall back to "" and 0.
        usrName = UserHelper.getLastLoginAccount(getActivity(), "");
        gender = UserHelper.getLastLoginUserGender(getActivity(), 0);
        avatar = UserHelper.getLastLoginAvatar(getActivity(), "");
        loginType = UserHelper.getLastLoginType(getActivity(), 0);
    }

    // Encodes a query parameter value; null is sent as "null"
    private static String encodeParam(String value) {
        // URLEncoder maps spaces to + and reserved characters to %XX, so "a b&c" becomes "a+b%26c"
        // and cannot break the query apart.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw text is not
            // expected to run.
            return text;
        }
    }

    private void register() {
        // Only the name and avatar go through encodeParam; the three int fields are appended as
        // decimal text. With loginType 2 and usrRole 1, the query contains loginType=2&userRole=1.
        String registerUrl = "https://203.0.113.10:8443/salt/salt2rice/user/register?" +
                "username=" + encodeParam(usrName) + "&loginType=" + loginType + "&userRole=" + usrRole + "&photoUrl=" +
                encodeParam(avatar) + "&sex=" + gender;

        OkHttpUtils.getAsync(registerUrl, 101, new StringCallback() {
            @Override
            public void inProgress(float progress, long total, int id) {

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request only hides the loading view. No message is shown, and the user
                // can tap a role image again.
                dismissLoading();
            }

            @Override
            public void onResponse(String response, int id) {
                // A screen left before the reply has no activity to report to or store through.
                if (getActivity() == null)
                    return;
                // An empty reply body counts as a failed login and nothing is stored.
                if (StringUtils.isEmpty(response)) {
                    dismissLoading();
                    Toast.makeText(getActivity(), "登录失败,请重试!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject object = new JSONObject(response);
                        // optInt yields 0 when resultCode is missing or not a number, which takes
                        // the non-200 branch like any other code.
                        int resultCode = object.optInt("resultCode");
                        // Unlike the opt calls, getString and getJSONObject throw when "resultMsg"
                        // or the result object is absent, so such a reply ends in the catch below.
                        String resultMsg = object.getString("resultMsg");
                        if (resultCode == 200) {
                            JSONObject result = object.getJSONObject("object");
                            result.optString("username");
                            // These locals shadow the fields of the same name and hold the
                            // server's values. The routing below uses the role the server
                            // returned, not the one tapped.
                            int loginType = result.optInt("loginType");
                            int usrRole = result.optInt("userRole");
                            int status = result.optInt("status");
                            String usrID = result.optString("ID");
                            String avatar = result.optString("photo");

                            // An empty ID is treated as a failed login, so none of the values
                            // below are stored.
                            if (StringUtils.isEmpty(usrID)) {
                                dismissLoading();
                                Toast.makeText(getActivity(), "登录失败,请重试!", Toast.LENGTH_SHORT).show();
                            } else {

                                // The stored account name depends on the returned login type: 0
                                // takes email, 1 takes phone and 2 takes username. Any other value
                                // keeps the previous account name.
                                if (loginType == 0) {
                                    UserHelper.setLastLoginAccount(getActivity(), result.optString("email"));
                                } else if (loginType == 1) {
                                    UserHelper.setLastLoginAccount(getActivity(), result.optString("phone"));
                                } else if (loginType == 2) {
                                    UserHelper.setLastLoginAccount(getActivity(), result.optString("username"));
                                }

                                // These four values are saved whenever the ID is non-empty, even
                                // when the status then blocks entry with a deleted or disabled
                                // toast.
                                UserHelper.setLastLoginType(getActivity(), loginType);
                                UserHelper.setLastLoginAvatar(getActivity(), avatar);
                                UserHelper.setLastLoginUserRole(getActivity(), usrRole);
                                UserHelper.setLastLoginUserID(getActivity(), usrID);

                                // Loading is hidden before routing. A role other than 0 or 1, or a
                                // status outside 0 to 3, ends here with no further action.
                                dismissLoading();
                                if (1 == usrRole) {//开讲
                                    if (status == 0) {
                                        NToast.shortToast(getActivity(), "该账号已被删除");
                                    } else if (1 == status) {
                                        NToast.shortToast(getActivity(), "该账号已被禁用");
                                    } else if (2 == status) {
                                        // Status 2 for an answerer opens the answer profile screen
                                        // and removes the host activity through AppManager.
                                        Intent intent = new Intent(getActivity(), AnswerProfileActivity2.class);
                                        getActivity().startActivity(intent);
                                        AppManager.getAppManager().finishActivity(getActivity());
                                    } else if (3 == status) {
                                        UIHelper.showAMainActivity(getActivity());
                                    }
                                } else if (usrRole == 0) {//求教
                                    if (status == 0) {
                                        NToast.shortToast(getActivity(), "该账号已被删除");
                                    } else if (1 == status) {
                                        NToast.shortToast(getActivity(), "该账号已被禁用");
                                    } else if (2 == status) {
                                        // For a questioner, statuses 2 and 3 lead to the same main
                                        // screen.
                                        UIHelper.showQMainActivity(getActivity());
                                    } else if (3 == status) {
                                        UIHelper.showQMainActivity(getActivity());
                                    }
                                }

                            }
                        } else {
                            // For any other code the server's own message is shown unchanged.
                            Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_SHORT).show();
                            dismissLoading();
                        }
                    } catch (JSONException e) {
                        // This catch covers malformed JSON as well as a missing resultMsg or
                        // result object, and it ends like the other failure paths.
                        e.printStackTrace();
                        dismissLoading();
                        Toast.makeText(getActivity(), "登录失败,请重试!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
