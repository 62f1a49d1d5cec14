/*
 * Drives a combined login and registration screen that switches between two panels, checks input,
 * and talks first to an HTTP backend and then to the EMClient chat SDK. Login reads the account
 * and password, classifies the account as email, phone or other, and sends it with an
 * EncrypAES-encrypted password through OkHttpUtils. It saves the returned profile in UserHelper,
 * then signs in to EMClient and routes by role and status. Registration follows the same path
 * through qSignUp and then creates the chat account on a background thread in signUpEM. A
 * DownTimer and an SmsObserver share the verification-code button and field, and isBright decides
 * whether the account watcher may re-enable buttons.
 */
package com.garnenor.app.user.login.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.CryptoUtils;
import com.garnenor.R;
import com.garnenor.app.AppContext;
import com.garnenor.app.AppManager;
import com.garnenor.app.ask.ui.QorARoleFragment;
import com.garnenor.app.ask.ui.SimpleBackToolbarActivity;
import com.garnenor.app.base.BaseActivity;
import com.garnenor.app.observer.sms.SmsObserver;
import com.garnenor.app.observer.sms.SmsResponseCallback;
import com.garnenor.app.observer.sms.VerificationCodeSmsFilter;
import com.garnenor.app.utils.CommonUtils;
import com.garnenor.app.utils.EncrypAES;
import com.garnenor.app.utils.NToast;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UIHelper;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.downtime.DownTimer;
import com.garnenor.app.utils.downtime.DownTimerListener;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.widget.ClearWriteEditText;
import com.garnenor.em.EMHelper;
import com.garnenor.em.db.DemoDBManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.util.Map;

import javax.crypto.Cipher;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements its own click, countdown and SMS callbacks, so this instance is passed as the
 * listener to the views, to each DownTimer and to the SmsObserver.
 */
public class LoginRegisterActivity1 extends BaseActivity implements View.OnClickListener, DownTimerListener,
        SmsResponseCallback
{
    private boolean autoLogin = false;
    private boolean isRequestCode = false;
    //用户名
    private ClearWriteEditText mLoginAccountEt;
    //密码
    private ClearWriteEditText mLoginPwdEt;
    private TextView mLoginTv;
    private RelativeLayout mLoginLL, mLoginRegisterLL;
    private Button mRegisterGetCodeBtn;
    private Button login_submit_btn, login_register_next_btn;
    private EditText mRegisterAccountEt, mRegisterPwdEditText, mRegisterConfirmPwdEditText;
    private ClearWriteEditText mRegisterCodeEt;
    private TextView login_tip_tv, login_register_tip_tv,mLoginRegisterTv;
    /**
     * True from the moment the login dialog is shown until the user cancels it; the chat sign-in
     * error path only shows its failure toast while this is still true.
     */
    private boolean progressShow;
    private String TAG = LoginRegisterActivity1.class.getSimpleName();
    /**
     * A new instance is created on each get-code tap, with this activity receiving its onTick and
     * onFinish calls.
     */
    private DownTimer downTimer;
    /**
     * Created and registered in initView and unregistered in onStop; it pushes SMS content that
     * passes its filter into the code field through onCallbackSmsContent.
     */
    private SmsObserver smsObserver;
    private RadioButton user_role_question_rb, user_role_answer_rb;
    /**
     * Set from the trimmed login fields in login(); the password is reused as typed for the chat
     * sign-in once the backend replies.
     */
    private String currentUsername;
    private String currentPassword;
    private String lastLoginUser = null;
    private String lastLoginAccount = null;
    private String lastLoginPwd = null;
    private int lastLoginType = 0;
    private CryptoUtils cryptoUtils = new CryptoUtils();
    public static final String ARG_ACCOUNT = "account";
    public static final String ARG_PWD = "pwd";
    public static final String ARG_ROLE = "user_role";
    /**
     * 0 when the question radio button is checked and 1 for the answer one; registerNext reads the
     * radio buttons again itself rather than this field.
     */
    private int userRole = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because its findViewById calls depend on it.
        setContentView(R.layout.em_activity_login);
        // Registering with AppManager lets AppManager.finishActivity close this screen later, as
        // the role-1 paths in signInEM and signUpEM do.
        AppManager.getAppManager().addActivity(this);
        cryptoUtils.init(Cipher.ENCRYPT_MODE);
        //获取第三方登录api对象
        mShareAPI = UMShareAPI.get(this);
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so no options menu items are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds both panels, wires their listeners and sets the submit, get-code and next buttons to
     * unclickable; the text watchers enable them as the user types.
     */
    public void initView()
    {
        //实例化短信内容监听实例
        smsObserver = new SmsObserver(this, this, new VerificationCodeSmsFilter("180"));
        smsObserver.registerSMSObserver();
 /*
 * 登录布局
 * */
        mLoginAccountEt = (ClearWriteEditText) findViewById(R.id.login_account);
        mLoginPwdEt = (ClearWriteEditText) findViewById(R.id.login_password);
        mLoginTv = (TextView) findViewById(R.id.login_tv);
        mLoginTv.setOnClickListener(this);
        login_tip_tv = (TextView) findViewById(R.id.login_tip_tv);
        login_submit_btn = (Button) findViewById(R.id.login_submit_btn);
        login_submit_btn.setOnClickListener(this);
        // Stays unclickable until the account watcher below sees non-blank text.
        login_submit_btn.setClickable(false);
        mLoginLL = (RelativeLayout) findViewById(R.id.login_ll);
        /**
         * 判断登录按钮变化
         */
        mLoginAccountEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // Every edit to the account empties the password field, so a password typed for
                // one account is not kept when the account changes.
                mLoginPwdEt.setText(null);
                // Text that is blank after trimming, such as three spaces, counts as empty and
                // leaves the button unclickable and grey.
                if (!StringUtils.isEmpty(s.toString().trim()))
                {
                    login_submit_btn.setClickable(true);
                    login_submit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_register_button_normal_shape_press));
                    login_submit_btn.setTextColor(ContextCompat.getColor(LoginRegisterActivity1.this, R.color.text_black_color));
                }
                else
                {
                    login_submit_btn.setClickable(false);
                    login_submit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_register_button_normal_shape));
                    login_submit_btn.setTextColor(ContextCompat.getColor(LoginRegisterActivity1.this, R.color.color_grey_969696));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // Pre-fills the last saved account; setText fires the watcher above, which enables the
        // submit button and clears the password field.
        if (!StringUtils.isEmpty(UserHelper.getLastLoginAccount(this, "")))
        {
            mLoginAccountEt.setText(UserHelper.getLastLoginAccount(this, ""));
        }
        // Puts the cursor after any pre-filled text.
        mLoginAccountEt.setSelection(mLoginAccountEt.getText().length());
        mLoginPwdEt.setSelection(mLoginPwdEt.getText().length());
/*
* 注册布局
* */
        mLoginRegisterTv = (TextView) findViewById(R.id.login_register_tv);
        mLoginRegisterTv.setOnClickListener(this);
        login_register_tip_tv = (TextView) findViewById(R.id.login_register_tip_tv);
        mLoginRegisterLL = (RelativeLayout) findViewById(R.id.login_register_ll);
        mRegisterCodeEt = (ClearWriteEditText) findViewById(R.id.reg_code);
        mRegisterGetCodeBtn = (Button) findViewById(R.id.reg_getcode);
        mRegisterGetCodeBtn.setOnClickListener(this);
        // Starts unclickable; the account watcher and the countdown callbacks change it later.
        mRegisterGetCodeBtn.setClickable(false);
        mRegisterAccountEt = (EditText) findViewById(R.id.login_register_account);
        mRegisterPwdEditText = (EditText) findViewById(R.id.login_register_password);
        mRegisterConfirmPwdEditText = (EditText) findViewById(R.id.login_register_confirm_pwd);
        login_register_next_btn = (Button) findViewById(R.id.login_register_next_btn);
        login_register_next_btn.setOnClickListener(this);
        login_register_next_btn.setClickable(false);
        //角色选择
        user_role_question_rb = (RadioButton) findViewById(R.id.user_role_question_rb);
        // The two role radio buttons keep userRole and the next button's label in step: the
        // question role sets 0 with the register label, the answer role sets 1 with the next-step
        // label.
        user_role_question_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    userRole = 0;
                    login_register_next_btn.setText(getString(R.string.register));
                }
            }
        });

        user_role_answer_rb = (RadioButton) findViewById(R.id.user_role_answer_rb);
        user_role_answer_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    userRole = 1;
                    login_register_next_btn.setText(getString(R.string.btn_next_step));
                }
            }
        });
        mRegisterAccountEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Buttons can only be enabled here while isBright is true, which holds whenever no
                // countdown is running; onTick clears it and onFinish sets it again.
                if (!StringUtils.isEmpty(s.toString().trim()) && isBright)
                {
                    // The account passes if StringUtils accepts it as email or phone, or if its
                    // getStrLength value is above 4; e.g. a value of exactly 4 fails unless one of
                    // the first two tests matches.
                    if (StringUtils.isEmailorPhone(s.toString().trim()) || StringUtils.getStrLength(s.toString().trim()) > 4)
                    {
                        mRegisterGetCodeBtn.setClickable(true);
                        mRegisterGetCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_blue));
                        login_register_next_btn.setClickable(true);
                        login_register_next_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_register_button_normal_shape_press));
                        login_register_next_btn.setTextColor(ContextCompat.getColor(LoginRegisterActivity1.this, R.color.text_black_color));
                    }
                    else
                    {
                        mRegisterGetCodeBtn.setClickable(false);
                        mRegisterGetCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_gray));
                        login_register_next_btn.setClickable(false);
                        login_register_next_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_register_button_normal_shape));
                        login_register_next_btn.setTextColor(ContextCompat.getColor(LoginRegisterActivity1.this, R.color.color_grey_969696));
                    }
                }
                else
                {
                    mRegisterGetCodeBtn.setClickable(false);
                    mRegisterGetCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_gray));
                }

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        mRegisterCodeEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Fires when the code reaches exactly six characters, whether typed or filled from
                // an SMS, and hands the code field to CommonUtils.onInactive.
                if (s.length() == 6)
                {
                    CommonUtils.onInactive(LoginRegisterActivity1.this, mRegisterCodeEt);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // Moves each registration cursor to the end of its text.
        mRegisterAccountEt.setSelection(mRegisterAccountEt.getText().length());
        mRegisterPwdEditText.setSelection(mRegisterPwdEditText.getText().length());
        mRegisterConfirmPwdEditText.setSelection(mRegisterConfirmPwdEditText.getText().length());

    }

    /**
     * =================================================================================================
     * 友盟第三方登录
     * =================================================================================================
     */
    //第三方登录监听
    private UMAuthListener umAuthListener = new UMAuthListener()
    {
        // On authorisation success this stores the platform uid as the last account and records
        // login type 3 for Sina, 4 for QQ and 5 for any other platform. Gender "1" is stored as 1
        // and anything else, including a missing value, as 0. It saves the icon url and then opens
        // SimpleBackToolbarActivity showing QorARoleFragment, leaving this activity open.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data)
        {

            Toast.makeText(getApplicationContext(), "Authorize succeed", Toast.LENGTH_SHORT).show();
            Log.d("user info", "user info received: " + platform);
            UserHelper.setLastLoginAccount(LoginRegisterActivity1.this, data.get("uid"));
            if (platform == SHARE_MEDIA.SINA)
            {
                UserHelper.setLastLoginType(LoginRegisterActivity1.this, 3);
            }
            else if (platform == SHARE_MEDIA.QQ)
            {
                UserHelper.setLastLoginType(LoginRegisterActivity1.this, 4);
            }
            else
            {
                UserHelper.setLastLoginType(LoginRegisterActivity1.this, 5);
            }
            // Comparing from the literal side means a null gender simply falls to the else branch.
            if ("1".equals(data.get("gender")))
            {
                UserHelper.setLastLoginUserGender(LoginRegisterActivity1.this, 1);
            }
            else
            {
                UserHelper.setLastLoginUserGender(LoginRegisterActivity1.this, 0);
            }
            UserHelper.setLastLoginAvatar(LoginRegisterActivity1.this, data.get("iconurl"));
            Intent intent = new Intent(LoginRegisterActivity1.this, SimpleBackToolbarActivity.class);
            intent.putExtra(SimpleBackToolbarActivity.ARG_PARAM_FragmentName, QorARoleFragment.class.getSimpleName());
            startActivity(intent);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t)
        {
            // Failure and cancel only show a toast and store nothing.
            Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action)
        {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Obtained in onCreate; it starts OAuth in onClickAuth and needs the results forwarded in
     * onActivityResult.
     */
    private UMShareAPI mShareAPI = null;

    /**
     * Maps the tapped view's id to a platform and starts OAuth with umAuthListener as the
     * callback; an id matching none of the branches leaves platform null, and that null is still
     * passed on.
     */
    public void onClickAuth(View view)
    {
        SHARE_MEDIA platform = null;

        if (view.getId() == R.id.login_with_sina)
        {
            platform = SHARE_MEDIA.SINA;
        }
        else if (view.getId() == R.id.login_with_qq)
        {
            platform = SHARE_MEDIA.QQ;
        }
        else if (view.getId() == R.id.login_with_wechat)
        {
            platform = SHARE_MEDIA.WEIXIN;
        }
        else if (view.getId() == R.id.login_with_qq)
        {
            platform = SHARE_MEDIA.TENCENT;
        }
        mShareAPI.doOauthVerify(LoginRegisterActivity1.this, platform, umAuthListener);
    }

    //回调监听,调用第三方登录回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to UMShareAPI as well, so it can finish the authorisation it started
        // and call umAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (autoLogin)
        {
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // SMS listening stops as soon as the activity is no longer visible.
        smsObserver.unregisterSMSObserver();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 登录
     */
    public void login()
    {

        // The connectivity check comes first, so offline taps show a toast and neither open the
        // dialog nor send a request.
        if (!EaseCommonUtils.isNetWorkConnected(this))
        {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        currentUsername = mLoginAccountEt.getText().toString().trim();
        currentPassword = mLoginPwdEt.getText().toString().trim();

        // Each failed check shows a toast, shakes the offending field and returns before anything
        // is saved or sent.
        if (TextUtils.isEmpty(currentUsername))
        {
            NToast.shortToast(this, R.string.User_name_cannot_be_empty);
            mLoginAccountEt.setShakeAnimation();
            return;
        }
        else if (TextUtils.isEmpty(currentPassword))
        {
            Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
            mLoginPwdEt.setShakeAnimation();
            return;
        }
        // Set before the dialog shows; cancelling the dialog with back runs the listener and
        // clears it.
        progressShow = true;
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {
                progressShow = false;
            }
        });
        pd.setMessage(getString(R.string.Is_landing));
        pd.show();
        int loginType;
        // Same classification as qSignUp: 0 for email, 1 for phone, 2 for anything else; the email
        // test runs first, so a string both tests accept is sent as 0.
        if (StringUtils.isEmail(currentUsername))
        {
            loginType = 0;
        }
        else if (StringUtils.isPhone(currentUsername))
        {
            loginType = 1;
        }
        else
        {
            loginType = 2;
        }
        // The password is saved before the server answers, so it stays stored even when the login
        // then fails.
        UserHelper.setLastLoginPwd(this, currentPassword.trim());
        // The account is URL-encoded and the password goes through EncrypAES before both are
        // placed in the query with loginType.
        final String loginUrl = "https://203.0.113.10:8443/salt/salt2rice/user/login?username=" + Uri.encode(currentUsername) + "&password="
                + EncrypAES.getInstance("").EncrytorString(currentPassword) + "&loginType=" + loginType;

        OkHttpUtils.getAsync(loginUrl, 101, new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                pd.dismiss();
                Toast.makeText(LoginRegisterActivity1.this, "登录失败,请重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id)
            {
                // An empty body is handled like a network error: dismiss the dialog and show the
                // retry toast.
                if (StringUtils.isEmpty(response))
                {
                    pd.dismiss();
                    Toast.makeText(LoginRegisterActivity1.this, "登录失败,请重试!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    JSONObject object = null;
                    try
                    {
                        object = new JSONObject(response);
                        // resultCode comes from optInt, so a missing field reads as 0, which
                        // matches neither branch; resultMsg uses getString, so a missing field
                        // throws JSONException and ends in the catch.
                        int resultCode = object.optInt("resultCode");
                        String resultMsg = object.getString("resultMsg");
                        if (resultCode == 200)
                        {
                            // Every field is read from the nested "object"; only code 200 with a
                            // non-empty ID goes on to save the profile and sign in to chat.
                            String name = object.optJSONObject("object").optString("username");
                            int loginType = object.optJSONObject("object").optInt("loginType");
                            int usrRole = object.optJSONObject("object").optInt("userRole");
                            int status = object.optJSONObject("object").optInt("status");
                            String usrID = object.optJSONObject("object").optString("ID");
                            String avatar = object.optJSONObject("object").optString("photo");
                            if (StringUtils.isEmpty(usrID))
                            {
                                Toast.makeText(LoginRegisterActivity1.this, "登录失败,请重试!", Toast.LENGTH_SHORT)
                                        .show();
                                pd.dismiss();
                            }
                            else
                            {
                                //判断loginType 存入登录账号
                                if (loginType == 0)
                                {
                                    // The saved account follows the server's loginType: email for
                                    // 0, phone for 1, username for 2, and an empty string for 3,
                                    // 4, 5 or any other value; e.g. a phone login returning 1
                                    // pre-fills the phone number next time.
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,
                                            object.optJSONObject("object").optString("email"));
                                }
                                else if (loginType == 1)
                                {
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,
                                            object.optJSONObject("object").optString("phone"));
                                }
                                else if (loginType == 2)
                                {
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,
                                            object.optJSONObject("object").optString("username"));
                                }
                                else if (loginType == 3)
                                {
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,"");
                                }
                                else if (loginType == 4)
                                {
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,"");
                                }
                                else if (loginType == 5)
                                {
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,"");
                                }
                                else
                                {
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,"");
                                }
                                // Profile values are saved before the chat sign-in and remain
                                // saved whatever that sign-in returns.
                                EMHelper.getInstance().setCurrentUserName(name);
                                UserHelper.setLastLoginType(LoginRegisterActivity1.this, loginType);
                                UserHelper.setLastLoginAvatar(LoginRegisterActivity1.this, avatar);
                                UserHelper.setLastLoginUserRole(LoginRegisterActivity1.this, usrRole);
                                UserHelper.setLastLoginUserID(LoginRegisterActivity1.this, usrID);
                                // Passes on the same dialog for signInEM to dismiss; the chat
                                // sign-in uses the server's username and the password as typed,
                                // not the encrypted form.
                                signInEM(pd, name, currentPassword, usrRole, status);
                            }

                        }
                        else if (resultCode == 500)
                        {
                            // Code 500 shows the server's resultMsg unchanged and closes the
                            // dialog.
                            Toast.makeText(LoginRegisterActivity1.this, resultMsg, Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                        }
                    }
                    catch (JSONException e)
                    {
                        // Malformed JSON only prints a stack trace.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void inProgress(float progress, long total, int id)
            {

            }
        });

    }

    /**
     * Signs in to EMClient and, on success, loads chat data and routes by role and status. For
     * role 1, status 0 or 1 shows the account-deleted or account-disabled toast and stays here,
     * status 2 opens AnswerProfileActivity2 and finishes this screen, status 3 calls
     * UIHelper.showAMainActivity. For role 0, status 0 and 1 show the same toasts and status 2 or
     * 3 calls UIHelper.showQMainActivity. Any other role or status value only dismisses the
     * dialog.
     */
    private void signInEM(final ProgressDialog pd, final String name, final String pwd, final int usrRole, final int status)
    {
        // DemoDBManager's database is closed before the new chat login begins.
        DemoDBManager.getInstance().closeDB();
        EMClient.getInstance().login(name, pwd, new EMCallBack()
        {

            @Override
            public void onSuccess()
            {
                android.util.Log.d(TAG, "login: onSuccess");
                // Groups and conversations are loaded before any next screen opens.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                // A failed nickname update is only logged; the login carries on.
                boolean updatenick = EMClient.getInstance().updateCurrentUserNick(
                        AppContext.currentUserNick.trim());
                if (!updatenick)
                {
                    android.util.Log.e("LoginActivity", "update current user nick fail");
                }
                // The profile fetch is asynchronous; the routing below does not wait for it.
                EMHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                // Dismisses only if the activity is not finishing and the dialog is still up, e.g.
                // not already cancelled by the user.
                if (!LoginRegisterActivity1.this.isFinishing() && pd.isShowing())
                {
                    pd.dismiss();
                }
                if (1 == usrRole)
                {
                    if (status == 0)
                    {
                        NToast.shortToast(LoginRegisterActivity1.this, "该账号已被删除");
                    }
                    else if (1 == status)
                    {
                        NToast.shortToast(LoginRegisterActivity1.this, "该账号已被禁用");
                    }
                    else if (2 == status)
                    {
                        Intent intent = new Intent(LoginRegisterActivity1.this, AnswerProfileActivity2.class);
                        startActivity(intent);
                        AppManager.getAppManager().finishActivity(LoginRegisterActivity1.this);
                    }
                    else if (3 == status)
                    {
                        UIHelper.showAMainActivity(LoginRegisterActivity1.this);
                    }
                }
                else if (usrRole == 0)
                {
                    if (status == 0)
                    {
                        NToast.shortToast(LoginRegisterActivity1.this, "该账号已被删除");
                    }
                    else if (1 == status)
                    {
                        NToast.shortToast(LoginRegisterActivity1.this, "该账号已被禁用");
                    }
                    else if (2 == status)
                    {
                        UIHelper.showQMainActivity(LoginRegisterActivity1.this);
                    }
                    else if (3 == status)
                    {
                        UIHelper.showQMainActivity(LoginRegisterActivity1.this);
                    }
                }
            }

            @Override
            public void onProgress(int progress, String status)
            {
                android.util.Log.d(TAG, "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message)
            {
                android.util.Log.d(TAG, "login: onError: " + code);
                // The first dismiss runs on the callback's own thread; when progressShow is still
                // true the runnable dismisses again on the UI thread and shows Login_failed
                // followed by the SDK's message.
                if (!LoginRegisterActivity1.this.isFinishing() && pd.isShowing())
                {
                    pd.dismiss();
                }
                if (progressShow)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            pd.dismiss();
                            Toast.makeText(LoginRegisterActivity1.this,
                                    getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Checks the form in a fixed order: account, password, confirmation, then equality; the first
     * failure shows a toast, focuses its field in the first three cases, and returns.
     */
    public void registerNext()
    {
        String username = mRegisterAccountEt.getText().toString()
                .trim();
        String pwd = mRegisterPwdEditText.getText().toString().trim();
        String confirm_pwd = mRegisterConfirmPwdEditText.getText().toString()
                .trim();
        mRegisterCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(username))
        {
            Toast.makeText(this,
                    getResources().getString(R.string.User_name_cannot_be_empty),
                    Toast.LENGTH_SHORT).show();
            mRegisterAccountEt.requestFocus();
            return;
        }
        else if (TextUtils.isEmpty(pwd))
        {
            Toast.makeText(this,
                    getResources().getString(R.string.Password_cannot_be_empty),
                    Toast.LENGTH_SHORT).show();
            mRegisterPwdEditText.requestFocus();
            return;
        }

        else if (TextUtils.isEmpty(confirm_pwd))
        {
            Toast.makeText(
                    this,
                    getResources().getString(
                            R.string.Confirm_password_cannot_be_empty),
                    Toast.LENGTH_SHORT).show();
            mRegisterConfirmPwdEditText.requestFocus();
            return;
        }
        else if (!pwd.equals(confirm_pwd))
        {
            Toast.makeText(this,
                    getResources().getString(R.string.Two_input_password),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd))
        {
            // This local role starts at 0, so if neither radio button is checked the account is
            // registered with role 0; the label updates mirror the radio listeners.
            int userRole = 0;
            if (user_role_question_rb.isChecked())
            {
                login_register_next_btn.setText(getString(R.string.register));
                userRole = 0;
            }
            else if (user_role_answer_rb.isChecked())
            {
                userRole = 1;
                login_register_next_btn.setText(getString(R.string.btn_next_step));

            }
            qSignUp(username, pwd, userRole);
        }

    }

    /**
     * Handles the request and response like login, against the register endpoint with userRole
     * added; on success it also saves the password and continues in signUpEM.
     */
    private void qSignUp(final String username, final String pwd, final int userRole)
    {
        int loginType;
        if (StringUtils.isEmail(username))
        {
            loginType = 0;
        }
        else if (StringUtils.isPhone(username))
        {
            loginType = 1;
        }
        else
        {
            loginType = 2;
        }
        // This dialog has no cancel listener, so progressShow plays no part in registration.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.Is_the_registered));
        pd.show();
        // The account is URL-encoded and the password encrypted by EncrypAES, with loginType and
        // userRole appended.
        final String registerUrl = "https://203.0.113.10:8443/salt/salt2rice/user/register?username=" + Uri.encode(username) + "&password="
                + EncrypAES.getInstance("").EncrytorString(pwd) + "&loginType=" + loginType + "&userRole=" + userRole;
        OkHttpUtils.getAsync(registerUrl, 101, new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                pd.dismiss();
                Toast.makeText(LoginRegisterActivity1.this, "注册失败,请重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id)
            {
                if (StringUtils.isEmpty(response))
                {
                    pd.dismiss();
                    Toast.makeText(LoginRegisterActivity1.this, "注册失败,请重试!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    JSONObject object = null;
                    try
                    {
                        object = new JSONObject(response);
                        int resultCode = object.optInt("resultCode");
                        String resultMsg = object.getString("resultMsg");
                        if (resultCode == 200)
                        {
                            // The role read back here shadows the parameter, so signUpEM routes by
                            // the server's value rather than the radio button.
                            String name = object.optJSONObject("object").optString("username");
                            String userID = object.optJSONObject("object").optString("ID");
                            String avatar = object.optJSONObject("object").optString("photo");
                            int loginType = object.optJSONObject("object").optInt("loginType");
                            int userRole = object.optJSONObject("object").optInt("userRole");
                            if (StringUtils.isEmpty(userID))
                            {
                                pd.dismiss();
                                Toast.makeText(LoginRegisterActivity1.this, "注册失败,请重试!", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                //判断loginType 存入登录账号
                                if (loginType == 0)
                                {
                                    // Same account choice as in login: email, phone or username
                                    // for types 0, 1 and 2, an empty string otherwise.
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,
                                            object.optJSONObject("object").optString("email"));
                                }
                                else if (loginType == 1)
                                {
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,
                                            object.optJSONObject("object").optString("phone"));
                                }
                                else if (loginType == 2)
                                {
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,
                                            object.optJSONObject("object").optString("username"));
                                }
                                else if (loginType == 3)
                                {
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,"");
                                }
                                else if (loginType == 4)
                                {
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,"");
                                }
                                else if (loginType == 5)
                                {
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,"");
                                }
                                else
                                {
                                    UserHelper.setLastLoginAccount(LoginRegisterActivity1.this,"");
                                }
                                EMHelper.getInstance().setCurrentUserName(name);
                                UserHelper.setLastLoginType(LoginRegisterActivity1.this, loginType);
                                // Unlike login, the password is saved only after the server
                                // accepts the registration.
                                UserHelper.setLastLoginPwd(LoginRegisterActivity1.this, pwd);
                                UserHelper.setLastLoginUserRole(LoginRegisterActivity1.this, userRole);
                                UserHelper.setLastLoginUserID(LoginRegisterActivity1.this, userID);
                                UserHelper.setLastLoginAvatar(LoginRegisterActivity1.this, avatar);
                                signUpEM(pd, name, pwd, userRole);
                            }

                        }
                        else if (resultCode == 500)
                        {
                            // Code 500 closes the dialog and shows the server's message.
                            pd.dismiss();
                            Toast.makeText(LoginRegisterActivity1.this, resultMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void inProgress(float progress, long total, int id)
            {

            }
        });

    }

    /**
     * EMClient.createAccount runs on a new Thread, and both the success and the failure handling
     * are posted back with runOnUiThread, since views and dialogs belong to the main thread.
     */
    private void signUpEM(final ProgressDialog pd, final String username, final String password, final int usrRole)
    {
        // call method in SDK
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    EMClient.getInstance().createAccount(username, password);
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (!LoginRegisterActivity1.this.isFinishing())
                                pd.dismiss();
                            Toast.makeText(LoginRegisterActivity1.this, getResources().getString(R.string.Registered_successfully),
                                    Toast.LENGTH_SHORT).show();
                            // Role 1 calls UIHelper.showAMainActivity, then starts
                            // AnswerProfileActivity2 and finishes this screen; role 0 calls
                            // UIHelper.showQMainActivity and leaves this screen open; any other
                            // role only sees the success toast.
                            if (1 == usrRole)
                            {
                                UIHelper.showAMainActivity(LoginRegisterActivity1.this);
                                Intent intent = new Intent(LoginRegisterActivity1.this, AnswerProfileActivity2.class);
                                startActivity(intent);
                                AppManager.getAppManager().finishActivity(LoginRegisterActivity1.this);
                            }
                            else if (usrRole == 0)
                            {
                                UIHelper.showQMainActivity(LoginRegisterActivity1.this);
                            }
                        }
                    });
                }
                catch (final HyphenateException e)
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (!LoginRegisterActivity1.this.isFinishing())
                                pd.dismiss();
                            // Codes 2, 203, 202 and 205 each map to their own string resource; any
                            // other code shows Registration_failed followed by the exception
                            // message.
                            int errorCode = e.getErrorCode();
                            if (errorCode == 2)
                            {
                                Toast.makeText(LoginRegisterActivity1.this, getResources().getString(R.string.network_anomalies),
                                        Toast.LENGTH_SHORT).show();
                            }
                            else if (errorCode == 203)
                            {
                                Toast.makeText(LoginRegisterActivity1.this,
                                        getResources().getString(R.string.User_already_exists),
                                        Toast.LENGTH_SHORT).show();
                            }
                            else if (errorCode == 202)
                            {
                                Toast.makeText(
                                        LoginRegisterActivity1.this,
                                        getResources().getString(
                                                R.string.registration_failed_without_permission),
                                        Toast.LENGTH_SHORT).show();
                            }
                            else if (errorCode == 205)
                            {
                                Toast.makeText(LoginRegisterActivity1.this,
                                        getResources().getString(R.string.illegal_user_name),
                                        Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(
                                        LoginRegisterActivity1.this,
                                        getResources().getString(R.string.Registration_failed)
                                                + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

            }
        }).start();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Switching tabs highlights the chosen one, shows its panel and tip and hides the
            // other's; both cases clear the three registration fields, which fires the account
            // watcher and greys the get-code button.
            case R.id.login_tv:
                mLoginTv.setTextColor(ContextCompat.getColor(this, R.color.login_txt_press));
                mLoginLL.setVisibility(View.VISIBLE);
                login_tip_tv.setVisibility(View.VISIBLE);
                mLoginRegisterTv.setBackgroundColor(ContextCompat.getColor(this, R.color.de_transparent));
                mLoginRegisterTv.setTextColor(ContextCompat.getColor(this, R.color.login_txt_normal));
                login_register_tip_tv.setVisibility(View.GONE);
                mLoginRegisterLL.setVisibility(View.GONE);
                mRegisterAccountEt.setText("");
                mRegisterPwdEditText.setText("");
                mRegisterConfirmPwdEditText.setText("");
                break;
            case R.id.login_register_tv:
                mLoginRegisterTv.setTextColor(ContextCompat.getColor(this, R.color.login_txt_press));
                login_register_tip_tv.setVisibility(View.VISIBLE);
                mLoginRegisterLL.setVisibility(View.VISIBLE);
                mLoginTv.setBackgroundColor(ContextCompat.getColor(this, R.color.de_transparent));
                mLoginTv.setTextColor(ContextCompat.getColor(this, R.color.login_txt_normal));
                login_tip_tv.setVisibility(View.GONE);
                mLoginLL.setVisibility(View.GONE);
                mRegisterAccountEt.setText("");
                mRegisterPwdEditText.setText("");
                mRegisterConfirmPwdEditText.setText("");
                break;
            case R.id.login_submit_btn:
                login();
                break;
            case R.id.reg_getcode:
                // A blank account gets a long toast and starts no countdown.
                if (TextUtils.isEmpty(mRegisterAccountEt.getText().toString().trim()))
                {
                    NToast.longToast(this, R.string.phone_number_is_null);
                    return;
                }
                // Starts a fresh DownTimer of 60 * 1000 = 60000 ms with this activity as its
                // listener.
                isRequestCode = true;
                downTimer = new DownTimer();
                downTimer.setListener(this);
                downTimer.startDown(60 * 1000L);

                break;
            case R.id.login_register_next_btn:
                registerNext();
                break;

            default:
                break;
        }

    }

    /**
     * Shows whole seconds left, e.g. 42999 ms gives "seconds:42", and keeps the button grey;
     * clearing isBright stops the account watcher from re-enabling it mid-countdown.
     */
    @Override
    public void onTick(long millisUntilFinished)
    {
        mRegisterGetCodeBtn.setText("seconds:" + String.valueOf(millisUntilFinished / 1000));
        mRegisterGetCodeBtn.setClickable(false);
        mRegisterGetCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_gray));
        isBright = false;
    }

    /**
     * Restores the label, colour and clickability and sets isBright; the next button is only
     * re-evaluated when the account text changes again.
     */
    @Override
    public void onFinish()
    {
        mRegisterGetCodeBtn.setText(R.string.get_verification_code);
        mRegisterGetCodeBtn.setClickable(true);
        mRegisterGetCodeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rs_select_btn_blue));
        isBright = true;
    }

    /**
     * Shared by the countdown callbacks and the account watcher; it starts true so typing can
     * enable buttons before any countdown.
     */
    boolean isBright = true;

    @Override
    public void onCallbackSmsContent(String smsContent)
    {
        // Setting the text fires the code watcher, so content of exactly six characters also
        // triggers CommonUtils.onInactive.
        mRegisterCodeEt.setText(smsContent);
    }

}
