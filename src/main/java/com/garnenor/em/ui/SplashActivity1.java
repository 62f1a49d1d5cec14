/*
 * Shows a fading splash screen, then decides on a background thread which screen comes next. If
 * the chat helper reports a session and an account is stored, it re-sends the stored credentials
 * to the login endpoint and saves the returned profile fields through UserHelper. It then signs
 * into EMClient with the stored password and routes the user by role and account status. Failures
 * such as a network error, a non-200 result or a chat login error fall back to the login/register
 * screen. With no session it waits two seconds, then opens the intro screen on first install or
 * the login/register screen otherwise.
 */
package com.garnenor.em.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.garnenor.R;
import com.garnenor.app.AppContext;
import com.garnenor.app.AppManager;
import com.garnenor.app.user.login.activity.AnswerProfileActivity2;
import com.garnenor.app.base.BaseActivity;
import com.garnenor.app.user.login.activity.LoginRegisterActivity1;
import com.garnenor.app.utils.EncrypAES;
import com.garnenor.app.utils.NToast;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UIHelper;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.em.EMHelper;
import com.garnenor.em.db.DemoDBManager;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No navigation happens in onCreate; it only comes from the worker thread started in onStart and
 * from the callbacks that thread sets up.
 */
public class SplashActivity1 extends BaseActivity {
    private RelativeLayout rootLayout;
    private TextView versionText;

    /**
     * Delay in milliseconds used only on the no-session path; it is longer than the 1500 ms fade,
     * so the animation finishes before the screen changes.
     */
    private static final int sleepTime = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so BaseActivity's onCreate already runs with
        // the views inflated.
        setContentView(R.layout.em_activity_splash);
        super.onCreate(savedInstanceState);
        // Registering with AppManager lets the role 1, status 2 branch in signInEM close this
        // screen through AppManager.finishActivity.
        AppManager.getAppManager().addActivity(SplashActivity1.this);
        rootLayout = (RelativeLayout) findViewById(R.id.splash_root);
        versionText = (TextView) findViewById(R.id.tv_version);

        // The version label is fixed text, not read from the SDK.
        versionText.setText("1.0");
        // Fades the whole root layout from 30% to full opacity over 1.5 seconds.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(1500);
        rootLayout.startAnimation(animation);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new thread starts each time onStart runs, so coming back to this activity repeats the
        // whole check.
        new Thread(new Runnable() {
            public void run() {

                if (EMHelper.getInstance().isLoggedIn()) {
                    // This stored password is used for the server request; signInEM later gets a
                    // fresh read from the same store.
                    final String currentPassword = UserHelper
                            .getLastLoginPwd(SplashActivity1.this);
                    // When no type has been stored, the default 0 applies, so the request is sent
                    // with loginType=0.
                    final int loginType = UserHelper.getLastLoginType(
                            SplashActivity1.this, 0);
                    // An empty stored account skips the request and goes to the login/register
                    // screen at the else below.
                    if (!StringUtils.isEmpty(UserHelper
                            .getLastLoginAccount(SplashActivity1.this, ""))) {
                        String url = null;
                        // The three branches build the same URL and differ only in the loginType
                        // value they append; for example, type 1 ends with "&loginType=1". The
                        // account is Uri-encoded and the password goes through
                        // EncrypAES.EncrytorString before it is appended.
                        if (loginType == 0) {
                            url = "https://203.0.113.10:8443/salt/salt2rice/user/login"
                                    + "?username="
                                    + Uri.encode(UserHelper.getLastLoginAccount(
                                    SplashActivity1.this, "")) + "&password="
                                    + EncrypAES.getInstance("").EncrytorString(currentPassword) + "&loginType=" + loginType;
                        } else if (loginType == 1) {
                            url = "https://203.0.113.10:8443/salt/salt2rice/user/login"
                                    + "?username="
                                    + Uri.encode(UserHelper.getLastLoginAccount(
                                    SplashActivity1.this, "")) + "&password="
                                    + EncrypAES.getInstance("").EncrytorString(currentPassword) + "&loginType=" + loginType;
                        } else if (loginType == 2) {
                            url = "https://203.0.113.10:8443/salt/salt2rice/user/login"
                                    + "?username="
                                    + Uri.encode(UserHelper.getLastLoginAccount(
                                    SplashActivity1.this, "")) + "&password="
                                    + EncrypAES.getInstance("").EncrytorString(currentPassword) + "&loginType=" + loginType;
                        } else {
                            // Any type other than 0, 1 or 2 returns here, so no request is made.
                            UIHelper.showLoginRegisterActivity(SplashActivity1.this);
                            return;
                        }
                        // The call is asynchronous, so run() ends once the request is queued; id
                        // 101 comes back to each callback as id, and this code does not read it.
                        OkHttpUtils.getAsync(url, 101, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                UIHelper.showLoginRegisterActivity(SplashActivity1.this);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // An empty body counts as a failed auto-login.
                                if (!StringUtils.isEmpty(response)) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(response);
                                        // optInt gives 0 when resultCode is missing, so a missing
                                        // code also fails the 200 test.
                                        int resultCode = jsonObject
                                                .optInt("resultCode");
                                        // The value is discarded, but getString requires resultMsg
                                        // to exist; if it is absent, control jumps to the catch
                                        // and skips the resultCode test.
                                        jsonObject.getString("resultMsg");
                                        if (resultCode == 200) {// 业务成功
                                            // Each profile field is read from the nested "object";
                                            // optString yields "" and optInt yields 0 for absent
                                            // keys.
                                            final String username = jsonObject
                                                    .optJSONObject("object")
                                                    .optString("username");
                                            final String userId = jsonObject
                                                    .optJSONObject("object")
                                                    .optString("ID");
                                            final String photo = jsonObject
                                                    .optJSONObject("object")
                                                    .optString("photo");
                                            // This server-side loginType shadows the stored one
                                            // and decides which field becomes the saved account
                                            // below.
                                            final int loginType = jsonObject
                                                    .optJSONObject("object")
                                                    .optInt("loginType");
                                            final int usrRole = jsonObject
                                                    .optJSONObject("object")
                                                    .optInt("userRole");
                                            final int status = jsonObject
                                                    .optJSONObject("object")
                                                    .optInt("status");
                                            // An empty username means the server sent no usable
                                            // profile, so the user must log in manually.
                                            if (StringUtils.isEmpty(username)) {
                                                UIHelper.showLoginRegisterActivity(SplashActivity1.this);
                                            } else {
                                                // The saved account follows the type: 0 saves email,
                                                // 1 saves phone, 2 saves username, and any other
                                                // type saves "". An empty account sends the next
                                                // launch straight to the login screen at the account
                                                // check above.
                                                if (loginType == 0) {
                                                    UserHelper.setLastLoginAccount(
                                                            SplashActivity1.this,
                                                            jsonObject
                                                                    .optJSONObject(
                                                                            "object")
                                                                    .optString(
                                                                            "email"));
                                                } else if (loginType == 1) {
                                                    UserHelper.setLastLoginAccount(
                                                            SplashActivity1.this,
                                                            jsonObject
                                                                    .optJSONObject(
                                                                            "object")
                                                                    .optString(
                                                                            "phone"));
                                                } else if (loginType == 2) {
                                                    UserHelper.setLastLoginAccount(
                                                            SplashActivity1.this,
                                                            jsonObject
                                                                    .optJSONObject(
                                                                            "object")
                                                                    .optString(
                                                                            "username"));
                                                } else {
                                                    UserHelper.setLastLoginAccount(
                                                            SplashActivity1.this,
                                                            "");
                                                }
                                                // These stored values feed the next launch: the
                                                // saved type selects the URL branch, and the saved
                                                // account is sent as username.
                                                EMHelper.getInstance().setCurrentUserName(username);
                                                UserHelper.setLastLoginType(SplashActivity1.this, loginType);
                                                UserHelper.setLastLoginAvatar(SplashActivity1.this, photo);
                                                UserHelper.setLastLoginUserRole(SplashActivity1.this, usrRole);
                                                UserHelper.setLastLoginUserID(SplashActivity1.this, userId);
                                                // signInEM only runs when a stored password exists;
                                                // otherwise the user is sent to log in manually.
                                                final String password = UserHelper
                                                        .getLastLoginPwd(SplashActivity1.this);
                                                if (StringUtils.isEmpty(password)) {
                                                    UIHelper.showLoginRegisterActivity(SplashActivity1.this);
                                                } else {
                                                    signInEM(username, password, usrRole, status);
                                                }
                                            }
                                        } else {
                                            UIHelper.showLoginRegisterActivity(SplashActivity1.this);
                                        }
                                    } catch (JSONException e) {
                                        // A malformed response is only printed here, and this path
                                        // starts no other screen.
                                        e.printStackTrace();
                                    }

                                } else {
                                    UIHelper.showLoginRegisterActivity(SplashActivity1.this);
                                }
                            }

                            @Override
                            public void inProgress(float progress, long total, int id) {
                            }
                        });
                    } else {
                        UIHelper.showLoginRegisterActivity(SplashActivity1.this);
                    }
                } else {
                    try {
                        // An interrupt only shortens the wait; it is ignored and the flow
                        // continues.
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                    // On first install the intro screen opens, and the return skips the finish
                    // call below.
                    if (UserHelper.isFirstInstall(SplashActivity1.this)) {
                        UIHelper.showIntroActivity(SplashActivity1.this);
                        return;
                    }
                    // Finishing after startActivity removes the splash, so Back from the login
                    // screen does not return here.
                    startActivity(new Intent(SplashActivity1.this,
                            LoginRegisterActivity1.class));
                    finish();
                }
            }
        }).start();
    }

    /**
     * Signs into EMClient with the given credentials. On success it loads local groups and
     * conversations, sets the nickname, requests the profile asynchronously, and then routes by
     * usrRole and status. On error it sends the user to the login/register screen.
     */
    private void signInEM(final String username, String password, final int usrRole, final int status) {
        DemoDBManager.getInstance().closeDB();
        EMClient.getInstance().login(username, password, new EMCallBack() {

            public void onSuccess() {
                // ** manually load all local groups and conversation
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();

                // update current user's display name
                boolean updatenick = EMClient.getInstance().updateCurrentUserNick(
                        AppContext.currentUserNick.trim());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }

                //异步获取当前用户信息
                EMHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

                // Routing table: for both roles, status 0 shows a deleted-account toast and status
                // 1 a disabled-account toast, each followed by the login/register screen. Role 1
                // with status 2 opens AnswerProfileActivity2 and status 3 the A main screen. Role
                // 0 with status 2 or 3 opens the Q main screen. For example, role 0 and status 3
                // leads to showQMainActivity. Other role or status values start no screen.
                if (1 == usrRole) {
                    if (status == 0) {
                        NToast.shortToast(SplashActivity1.this, "该账号已被删除");
                        UIHelper.showLoginRegisterActivity(SplashActivity1.this);
                    } else if (1 == status) {
                        NToast.shortToast(SplashActivity1.this, "该账号已被禁用");
                        UIHelper.showLoginRegisterActivity(SplashActivity1.this);
                    } else if (2 == status) {
                        Intent intent = new Intent(SplashActivity1.this, AnswerProfileActivity2.class);
                        startActivity(intent);
                        // Closed through AppManager, which holds this activity since onCreate.
                        AppManager.getAppManager().finishActivity(SplashActivity1.this);
                    } else if (3 == status) {
                        UIHelper.showAMainActivity(SplashActivity1.this);
                    }
                } else if (0 == usrRole) {
                    if (status == 0) {
                        NToast.shortToast(SplashActivity1.this, "该账号已被删除");
                        UIHelper.showLoginRegisterActivity(SplashActivity1.this);
                    } else if (1 == status) {
                        NToast.shortToast(SplashActivity1.this, "该账号已被禁用");
                        UIHelper.showLoginRegisterActivity(SplashActivity1.this);
                    } else if (2 == status) {
                        UIHelper.showQMainActivity(SplashActivity1.this);
                    } else if (3 == status) {
                        UIHelper.showQMainActivity(SplashActivity1.this);
                    }
                }
            }

            public void onProgress(int progress, String status) {
            }

            public void onError(int code, String message) {
                // The error code and message are not inspected; every chat login error leads to
                // manual login.
                UIHelper.showLoginRegisterActivity(SplashActivity1.this);
            }
        });
    }

    @SuppressWarnings("unused")
    private String getVersion() {
        return EMClient.getInstance().getChatConfig().getVersion();
    }
}
