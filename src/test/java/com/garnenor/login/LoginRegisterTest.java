/*
 * Robolectric tests of log in, registration, the SMS verification code, third-party sign-in and
 * the automatic log in at start-up. Each test runs against a fresh AppRun built from the login
 * seed file. Each checks which activity opens next, which toast or dialog shows, and what
 * UserHelper saved as the last login. receiveSms fakes a message arriving in the SMS inbox, for
 * the verification-code test.
 */
package com.garnenor.login;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.garnenor.AppRun;
import com.garnenor.R;
import com.garnenor.app.ask.ui.SimpleBackToolbarActivity;
import com.garnenor.app.ui.activity.AMainActivity;
import com.garnenor.app.ui.activity.QMainActivity;
import com.garnenor.app.user.login.activity.AnswerProfileActivity2;
import com.garnenor.app.user.login.activity.LoginRegisterActivity1;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun("src/test/resources/login/seed.txt");
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private static EditText edit(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /**
     * Reads expected texts from the app's resources, so the assertions follow whatever the string
     * resources say.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startWithASavedSessionLogsInAgainAndRoutesAQuestionerHome() throws Exception {
        assertEquals(QMainActivity.class, AppRun.logIn("xiaoming", "123456").getClass());
        // With the session saved by logIn, a new start goes straight to the questioner home
        // without the login screen.
        assertEquals(QMainActivity.class, AppRun.next(AppRun.launch()).getClass());
    }

    @Test
    public void logInChecksTheFieldsAndThePasswordThenSavesTheLoginAndRoutesAnAnswererHome() throws Exception {
        Activity login = AppRun.loginScreen();
        Button submit = (Button) login.findViewById(R.id.login_submit_btn);
        // The button is not clickable while the account is empty. performClick still runs its
        // listener, so the empty-field check and its toast are exercised anyway.
        assertFalse(submit.isClickable());
        submit.performClick();
        assertEquals(string(R.string.User_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // An animation is set on the account field to mark it as the field at fault.
        assertNotNull(login.findViewById(R.id.login_account).getAnimation());

        edit(login, R.id.login_account).setText("wanglaoshi@example.com");
        // Typing an account is enough to make the button clickable.
        assertTrue(submit.isClickable());
        submit.performClick();
        assertEquals(string(R.string.Password_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        edit(login, R.id.login_password).setText("654321");
        submit.performClick();
        AppRun.waitForToast("账号或密码错误");

        edit(login, R.id.login_password).setText("123456");
        submit.performClick();
        assertEquals(AMainActivity.class, AppRun.next(login).getClass());
        assertEquals("wanglaoshi@example.com", UserHelper.getLastLoginAccount(login, ""));
        // Login type 0 is saved for an account and password log in. The QQ sign-in below saves 4.
        assertEquals(0, UserHelper.getLastLoginType(login, -1));
        assertEquals("wang.png", UserHelper.getLastLoginAvatar(login, ""));
        // Role 1 is the answerer role, which also sends this login to AMainActivity.
        assertEquals(1, UserHelper.getLastLoginUserRole(login, -1));
        assertEquals("3", UserHelper.getLastLoginUserID(login, ""));
        assertEquals("123456", UserHelper.getLastLoginPwd(login));
    }

    @Test
    public void aDisabledAccountIsRefused() throws Exception {
        Activity login = AppRun.loginScreen();
        edit(login, R.id.login_account).setText("13800000007");
        edit(login, R.id.login_password).setText("123456");
        login.findViewById(R.id.login_submit_btn).performClick();
        AppRun.waitForToast("该账号已被禁用");
        // The disabled account starts no activity at all.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Starting again, the account is refused again and the start opens the login screen.
        assertEquals(LoginRegisterActivity1.class, AppRun.next(AppRun.launch()).getClass());
        // A third-party sign-in saves a login type the start cannot log in again with: it opens the login screen.
        login.findViewById(R.id.login_with_qq).performClick();
        // The QQ sign-in first asks for a role; picking the questioner role finishes it and saves
        // that login.
        Activity role = AppRun.next(login);
        role.findViewById(R.id.choose_question_role_iv).performClick();
        AppRun.next(role);
        assertEquals(LoginRegisterActivity1.class, AppRun.next(AppRun.launch()).getClass());
    }

    @Test
    public void registerAnAnswererWithThePasswordTwice() throws Exception {
        Activity login = AppRun.loginScreen();
        login.findViewById(R.id.login_register_tv).performClick();
        // Selects the answerer role before registering, which decides where the registration
        // leads.
        login.findViewById(R.id.user_role_answer_rb).performClick();
        Button next = (Button) login.findViewById(R.id.login_register_next_btn);
        assertEquals(string(R.string.btn_next_step), next.getText().toString());
        edit(login, R.id.login_register_account).setText("13800000009");
        edit(login, R.id.login_register_password).setText("abc123");
        // The confirmation differs in its last character, so the mismatch toast is expected and
        // nothing is registered.
        edit(login, R.id.login_register_confirm_pwd).setText("abc124");
        next.performClick();
        assertEquals(string(R.string.Two_input_password), ShadowToast.getTextOfLatestToast());

        edit(login, R.id.login_register_confirm_pwd).setText("abc123");
        next.performClick();
        // The profile screen opens first, and the answerer home is the next intent started from
        // the login screen.
        assertEquals(AnswerProfileActivity2.class, AppRun.next(login).getClass());
        assertEquals(AMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000009", UserHelper.getLastLoginAccount(login, ""));
        assertEquals(1, UserHelper.getLastLoginUserRole(login, -1));
    }

    @Test
    public void theCodeButtonCountsDownAndTheCodeComesFromTheMatchingSenderOnly() throws Exception {
        Activity login = AppRun.loginScreen();
        login.findViewById(R.id.login_register_tv).performClick();
        edit(login, R.id.login_register_account).setText("13800000009");
        Button code = (Button) login.findViewById(R.id.reg_getcode);
        // Requesting a code starts a countdown on the button itself.
        code.performClick();
        // Idling lets the first tick run. Each idleFor then moves the main looper clock forward,
        // so the label counts 60, then 59 after one second, and after 60 more seconds goes back to
        // the button's normal text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("seconds:60", code.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("seconds:59", code.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(string(R.string.get_verification_code), code.getText().toString());

        // A message from 10086 leaves the code field empty. The one from 18001234 fills in its six
        // digits.
        receiveSms(login, "10086", "验证码 111111");
        assertEquals("", edit(login, R.id.reg_code).getText().toString());
        receiveSms(login, "18001234", "您的验证码是246810,5分钟内有效");
        assertEquals("246810", edit(login, R.id.reg_code).getText().toString());
    }

    /**
     * Registers a one-row cursor with address and body columns for the SMS inbox uri. notifyChange
     * then tells observers of that uri to look again, and idling runs them on the main thread.
     * Each call replaces the previous cursor, so only the latest message is in the inbox.
     */
    private static void receiveSms(Activity a, String sender, String body) {
        Uri inbox = Uri.parse("content://sms/inbox");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("address", "body"));
        cursor.setResults(new Object[][]{{sender, body}});
        ContentResolver resolver = a.getContentResolver();
        shadowOf(resolver).setCursor(inbox, cursor);
        resolver.notifyChange(inbox, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thirdPartySignInChoosesARoleAndRegisters() throws Exception {
        Activity login = AppRun.loginScreen();
        login.findViewById(R.id.login_with_qq).performClick();
        Activity role = AppRun.next(login);
        // The role choice is shown in a SimpleBackToolbarActivity.
        assertEquals(SimpleBackToolbarActivity.class, role.getClass());
        role.findViewById(R.id.choose_answer_role_iv).performClick();
        assertEquals(AnswerProfileActivity2.class, AppRun.next(role).getClass());
        // Type 4 is saved for this sign-in, together with the answerer role chosen just before.
        assertEquals(4, UserHelper.getLastLoginType(role, -1));
        assertEquals(1, UserHelper.getLastLoginUserRole(role, -1));
        String userID = UserHelper.getLastLoginUserID(role, "");

        // Signing in again with the same platform leads to the stored account, whichever role is ticked.
        login = AppRun.loginScreen();
        login.findViewById(R.id.login_with_qq).performClick();
        role = AppRun.next(login);
        role.findViewById(R.id.choose_question_role_iv).performClick();
        assertEquals(AnswerProfileActivity2.class, AppRun.next(role).getClass());
        assertEquals(userID, UserHelper.getLastLoginUserID(role, ""));
    }

    @Test
    public void aFailedLogInOrRegistrationClosesTheDialogAndSaysSo() throws Exception {
        // Nothing listens on port 1 of the local host, so every request from the app fails to
        // connect.
        UserHelper.setServerAddress(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
        Activity login = AppRun.loginScreen();
        edit(login, R.id.login_account).setText("xiaoming");
        edit(login, R.id.login_password).setText("123456");
        login.findViewById(R.id.login_submit_btn).performClick();
        AppRun.waitForToast("登录失败,请重试!");
        // On failure the progress dialog must be dismissed as well as the toast shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        login.findViewById(R.id.login_register_tv).performClick();
        edit(login, R.id.login_register_account).setText("13800000009");
        edit(login, R.id.login_register_password).setText("abc123");
        edit(login, R.id.login_register_confirm_pwd).setText("abc123");
        login.findViewById(R.id.login_register_next_btn).performClick();
        AppRun.waitForToast("注册失败,请重试!");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNameWithAnAmpersandIsRegisteredLoggedInAndStartedAgainAsTyped() throws Exception {
        Activity login = AppRun.loginScreen();
        login.findViewById(R.id.login_register_tv).performClick();
        // & separates parameters in query strings and form bodies. The account must come back
        // exactly as typed through registration, the saved login, a new log in and a restart.
        edit(login, R.id.login_register_account).setText("ann&bob");
        edit(login, R.id.login_register_password).setText("abc123");
        edit(login, R.id.login_register_confirm_pwd).setText("abc123");
        login.findViewById(R.id.login_register_next_btn).performClick();
        assertEquals(QMainActivity.class, AppRun.next(login).getClass());
        assertEquals("ann&bob", UserHelper.getLastLoginAccount(login, ""));
        assertEquals(QMainActivity.class, AppRun.logIn("ann&bob", "abc123").getClass());
        assertEquals(QMainActivity.class, AppRun.next(AppRun.launch()).getClass());
    }

    @Test
    public void leavingTheRoleChoiceBeforeTheReplyOpensNothing() throws Exception {
        Activity login = AppRun.loginScreen();
        login.findViewById(R.id.login_with_qq).performClick();
        // Builds the role activity from the intent the login screen started, so the test controls
        // when it is destroyed.
        ActivityController<SimpleBackToolbarActivity> role = Robolectric.buildActivity(SimpleBackToolbarActivity.class, AppRun.started(login)).setup();
        role.get().findViewById(R.id.choose_answer_role_iv).performClick();
        // The activity is destroyed while the sign-in request is still running.
        role.pause().stop().destroy();
        // Waits for the request to finish and runs its main-thread callback. Since the screen is
        // gone, no activity must be started.
        AppRun.waitFor(() -> OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(role.get()).getNextStartedActivity());
    }
}
