/*
 * Tests of the questioner's and the answerer's 我的 pages and the screens their menu grids open.
 * They also cover paging and failure recovery in the follows and listened lists, log out, and
 * destroying a page while its profile request is still running. There is no @Before: each test
 * builds its own AppRun from the seed it needs, and tearDown stops it. myPage logs in and opens
 * the page. openItem taps a grid item, and screen names the fragment shown in R.id.root. find
 * collects views of a type, and clickRow with question reads the intent a row tap starts.
 */
package com.garnenor.my;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.garnenor.AppRun;
import com.garnenor.R;
import com.garnenor.app.ask.ui.SimpleBackActivity;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.qa.qui.QADetailActivity;
import com.garnenor.app.user.login.activity.LoginRegisterActivity1;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The questioner's and the answerer's own pages, and log out. */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

    /**
     * Each test assigns this first, because tearDown calls stop on it.
     */
    private AppRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void questionerPageShowsTheProfileAndOpensEachScreen() throws Exception {
        run = new AppRun("stubs/server/seed.txt");
        run.get("pay/status?userID=2&questionID=11"); // 小红 has listened to the answer of her question 11
        Activity home = myPage("13800000002", "小红");
        // The gender icon is compared by the resource it was created from.
        assertEquals(R.drawable.female, shadowOf(((ImageView) home.findViewById(R.id.iv_gender)).getDrawable()).getCreatedFromResId());

        // Grid position 0 of the questioner's page opens the My QA screen.
        Activity myQA = openItem(home, 0);
        assertEquals("NavMyQAFragment", screen(myQA));
        // Both tab lists are collected in view-tree order, and index 0 and 1 are taken as the
        // first and second tab.
        List<RecyclerView> tabs = find(myQA.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>());
        assertEquals("经济学保研需要准备哪些材料?", question(clickRow(myQA, tabs.get(0), R.id.qa_item_root)));
        assertEquals("本科生怎样开始做机器学习的项目?", question(clickRow(myQA, tabs.get(1), R.id.qa_item_root)));
        shadowOf(myQA).clickMenuItem(android.R.id.home);
        assertTrue(myQA.isFinishing());

        // The account text uses a full-width colon, which must match exactly.
        assertTrue(AppRun.visibleTexts(openItem(home, 1)).contains("账号：13800000002"));

        Activity follows = openItem(home, 2);
        RecyclerView list = find(follows.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        // The ask button in the first followed row starts SimpleBackActivity for 李学姐, user 4.
        Intent ask = clickRow(follows, list, R.id.question2him_btn);
        assertEquals(SimpleBackActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("4", ask.getStringExtra("replierID"));

        Activity listened = openItem(home, 3);
        list = find(listened.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        // This row lists question 11, listened to through the pay/status request above.
        assertEquals("经济学保研需要准备哪些材料?", question(clickRow(listened, list, R.id.qa_item_root)));

        assertEquals("QAgreementFragment", screen(openItem(home, 4)));
        assertEquals("AboutUSFragment", screen(openItem(home, 5)));
        home.findViewById(R.id.my_setting_iv).performClick();
        assertEquals("QSettingsFragment", screen(AppRun.next(home)));
        // The settings icon and the menu item both lead to the same settings screen.
        shadowOf(home).clickMenuItem(R.id.main_my_setting_menu);
        assertEquals("QSettingsFragment", screen(AppRun.next(home)));
        home.findViewById(R.id.iv_avatar).performClick();
        assertEquals("EditQuestionerInfoFragment", screen(AppRun.next(home)));
    }

    @Test
    public void answererPageShowsTheProfileAndOpensEachScreen() throws Exception {
        run = new AppRun("stubs/server/seed.txt");
        Activity home = myPage("lixuejie", "李学姐");
        assertTrue(AppRun.visibleTexts(home).containsAll(Arrays.asList("复旦大学", "经济学", "经济学专业,熟悉保研和实习申请。")));
        assertEquals(R.drawable.female, shadowOf(((ImageView) home.findViewById(R.id.iv_gender)).getDrawable()).getCreatedFromResId());
        // The answerer's grid has different items, so the same positions open other screens.
        assertEquals("AMyAccountFragment", screen(openItem(home, 0)));
        assertEquals("AgreementFragment", screen(openItem(home, 1)));
        assertEquals("AboutUSFragment", screen(openItem(home, 2)));
        home.findViewById(R.id.my_setting_iv).performClick();
        assertEquals("SettingsFragment", screen(AppRun.next(home)));
        home.findViewById(R.id.iv_avatar).performClick();
        assertEquals("AnswerProfileFragmentWithDrawer", screen(AppRun.next(home)));
    }

    @Test
    public void myFollowsLoadPageAfterPage() throws Exception {
        List<String> seed = new ArrayList<String>(); // 小明 follows 王老师 and these 44: 45 in all
        for (int i = 100; i < 144; i++) {
            // Seeds users 100 to 143, 44 answerers in all, each followed by user 1 on the next
            // line.
            seed.add("user|" + i + "|a" + i + "|x|2|1|3|答主" + i + "|1||||||2.0|");
            seed.add("follow|1|" + i);
        }
        run = new AppRun(AppRun.seedWith(seed.toArray(new String[0])));
        Activity follows = openItem(myPage("xiaoming", "小明"), 2);
        final RecyclerView list = find(follows.getWindow().getDecorView(), RecyclerView.class, new ArrayList<RecyclerView>()).get(0);
        SwipeToLoadLayout swipe = find(follows.getWindow().getDecorView(), SwipeToLoadLayout.class, new ArrayList<SwipeToLoadLayout>()).get(0);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 20);
        // Each load-more adds a page of up to 20 rows: 20 + 20 makes 40, then the last 5 make 45.
        for (final int rows : new int[]{40, 45}) {
            swipe.setLoadingMore(true);
            AppRun.waitFor(() -> list.getAdapter().getItemCount() == rows);
        }
    }

    @Test
    public void logOutOpensTheLoginScreenAndTheNextStartDoesNotSignIn() throws Exception {
        run = new AppRun("stubs/server/seed.txt");
        UserHelper.setNoFirstInstall(RuntimeEnvironment.getApplication());
        Activity home = myPage("xiaoming", "小明");
        home.findViewById(R.id.my_setting_iv).performClick();
        Activity settings = AppRun.next(home);
        settings.findViewById(R.id.settings_logout_btn).performClick();
        // Log out opens the login screen and finishes the home behind it. It clears the saved user
        // id, so a new start also lands on the login screen.
        assertEquals(LoginRegisterActivity1.class, AppRun.next(settings).getClass());
        assertTrue(home.isFinishing());
        assertEquals("", UserHelper.getLastLoginUserID(RuntimeEnvironment.getApplication(), ""));
        assertEquals(LoginRegisterActivity1.class, AppRun.next(AppRun.launch()).getClass());
    }

    /** Logs in and shows the "我的" page once it has loaded the account's nickname. */
    static Activity myPage(String account, final String nick) throws Exception {
        final Activity home = AppRun.logIn(account, "123456");
        ((BottomNavigationView) home.findViewById(R.id.main_bottom_nav)).setSelectedItemId(Menu.FIRST + 1);
        // The nickname appears only after the profile reply, so the page counts as loaded once it
        // matches.
        AppRun.waitFor(() -> nick.equals(((TextView) home.findViewById(R.id.nick_tv)).getText().toString()));
        return home;
    }

    /** The user comes back to the screen: it is paused and resumed. */
    static void comeBack(Activity activity) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pause then resume runs the fragment's resume path again without recreating the activity.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }

    static Activity openItem(Activity home, int position) throws Exception {
        GridView grid = (GridView) home.findViewById(R.id.my_menu_gv);
        // Passes the position as the item id too. getChildAt works by visible row, so the item
        // must be laid out on screen.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return AppRun.next(home);
    }

    /** The simple class name of the screen a SimpleBackToolbarActivity shows. */
    static String screen(Activity activity) {
        // Throws NullPointerException if no fragment sits in R.id.root.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.root).getClass().getSimpleName();
    }

    /** Waits for the list's first row and clicks the view of that row; returns the screen it starts. */
    private static Intent clickRow(final Activity activity, final RecyclerView list, int viewId) throws Exception {
        AppRun.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(viewId).performClick();
        // getNextStartedActivity removes the intent it returns, so a second call does not see the
        // same intent again.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String question(Intent intent) {
        assertEquals(QADetailActivity.class.getName(), intent.getComponent().getClassName());
        // The answer screen receives its question through the serialized QAModel under "qamodel".
        return ((QAModel) intent.getSerializableExtra("qamodel")).getQuestion();
    }

    /**
     * Preorder walk: a parent is added before its children. The same list is returned, so callers
     * can gather matches from several roots into one list.
     */
    static <T> List<T> find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    @Test
    public void aFailedPageOfMyFollowsOrListenedStopsLoadingAndComesOnTheNextTry() throws Exception {
        List<String> seed = new ArrayList<String>(); // 小明 follows 王老师 and 24 more; 24 free answers of 小刚's questions
        // 小刚, user 99, asks the seeded questions. His avatar link is checked at the end of the
        // test.
        seed.add("user|99|xiaogang|x|2|0|2|小刚|1|http://127.0.0.1/xiaogang.png||||||");
        for (int i = 100; i < 124; i++) {
            seed.add("user|" + i + "|a" + i + "|x|2|1|3|答主" + i + "|1||||||2.0|");
            seed.add("follow|1|" + i);
            // Question ids run from 500 to 523, and minutes i - 70 run from 30 to 53, so each
            // question has its own timestamp.
            seed.add("question|" + (i + 400) + "|99|4|1|1|0|2024-06-01 10:" + (i - 70) + ":00|问题" + i);
            // Answer ids 600 to 623 each answer question i + 400.
            seed.add("answer|" + (i + 500) + "|" + (i + 400) + "|seed-audio/answer1.amr|1000|2024-06-02 10:00:00");
        }
        // The seed file is kept so the server can be started again with the same data.
        String seedFile = AppRun.seedWith(seed.toArray(new String[0]));
        run = new AppRun(seedFile);
        listenToTheSeededAnswers();
        Activity home = myPage("xiaoming", "小明");
        // Both list pages are opened from one home screen. Collecting in this order puts the
        // follows list at index 0 and the listened list at index 1.
        Activity[] pages = {openItem(home, 2), openItem(home, 3)};
        List<RecyclerView> lists = new ArrayList<RecyclerView>();
        List<SwipeToLoadLayout> swipes = new ArrayList<SwipeToLoadLayout>();
        for (Activity page : pages) {
            find(page.getWindow().getDecorView(), RecyclerView.class, lists);
            find(page.getWindow().getDecorView(), SwipeToLoadLayout.class, swipes);
        }
        AppRun.waitFor(() -> lists.get(0).getAdapter().getItemCount() == 20 && lists.get(1).getAdapter().getItemCount() == 20);

        // With the server stopped, the next page requests fail.
        run.stop(); // the network fails
        swipes.get(0).setLoadingMore(true);
        swipes.get(1).setLoadingMore(true);
        // After a failed page, both lists must stop their load-more indicator rather than keep
        // spinning.
        AppRun.waitFor(() -> !swipes.get(0).isLoadingMore() && !swipes.get(1).isLoadingMore());

        run = new AppRun(seedFile);
        // The new run starts from the seed file, so the 21 listens are recorded again.
        listenToTheSeededAnswers();
        swipes.get(0).setLoadingMore(true);
        swipes.get(1).setLoadingMore(true);
        // The follows list ends at 25, the 24 seeded answerers plus 王老师. The listened list ends at
        // 21, one row per answer paid for.
        AppRun.waitFor(() -> lists.get(0).getAdapter().getItemCount() == 25 && lists.get(1).getAdapter().getItemCount() == 21);
        QAModel listened = (QAModel) clickRow(pages[1], lists.get(1), R.id.qa_item_root).getSerializableExtra("qamodel");
        assertEquals("http://127.0.0.1/xiaogang.png", listened.getQuestionerAvatar());
    }

    /** 小明 listens to 21 of the answers the test above seeds. */
    private void listenToTheSeededAnswers() throws Exception {
        for (int i = 100; i < 121; i++) {
            // i from 100 to 120 gives questions 500 to 520, which is 21 questions.
            run.get("pay/status?userID=1&questionID=" + (i + 400));
        }
    }

    @Test
    public void leavingTheAnswererHomeBeforeTheProfileArrivesKeepsTheAppRunning() throws Exception {
        run = new AppRun("stubs/server/seed.txt");
        FragmentActivity home = (FragmentActivity) AppRun.logIn("lixuejie", "123456");
        // Lets the requests from logging in finish first, so the only request left in flight is
        // the profile one asked for below.
        AppRun.waitFor(() -> OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomNavigationView) home.findViewById(R.id.main_bottom_nav)).setSelectedItemId(Menu.FIRST + 1);
        home.getSupportFragmentManager().executePendingTransactions(); // the "我的" page asks for the profile
        // The activity is finished and driven through pause, stop and destroy while the profile
        // request is still running.
        home.finish();
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnStop(home);
        instrumentation.callActivityOnDestroy(home);
        AppRun.waitFor(() -> OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle(); // the reply reaches the page that has gone
        // The test passes if the late reply neither crashes nor revives the activity.
        assertTrue(home.isDestroyed());
    }

    @Test
    public void leavingMyPageBeforeItsProfileArrivesIsSafe() throws Exception {
        run = new AppRun("stubs/server/seed.txt");
        Activity home = myPage("xiaoming", "小明");
        comeBack(home); // asks for the profile again
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Destroys the page right after it asked for the profile again, before the reply arrives.
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnStop(home);
        instrumentation.callActivityOnDestroy(home);
        AppRun.waitFor(() -> OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle(); // the reply arrives: it must not crash the app
    }
}
