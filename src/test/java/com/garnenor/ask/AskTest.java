/*
 * Robolectric tests that drive the questioner's ask flow, an answerer's page, following and
 * answerer search through the app's own screens. They check what the screens show, and they query
 * the stub server through run.get to confirm what was stored. setUp builds a fresh AppRun for each
 * test from the example seed plus EXTRA_ANSWERS question and answer pairs, and tearDown stops it.
 * The fragment, view and text helpers return null until a tagged fragment has a view, so they can
 * be polled inside AppRun.waitFor conditions. row searches the window for the row that contains a
 * given text, and find picks one question out of a listQuestion reply.
 */
package com.garnenor.ask;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.garnenor.AppRun;
import com.garnenor.R;
import com.garnenor.app.ask.ui.ChooseReplierFragment;
import com.garnenor.app.ask.ui.ReplierInfoFragment;
import com.garnenor.app.ask.ui.SimpleBackActivity;
import com.garnenor.app.ask.ui.SimpleBackToolbarActivity;
import com.garnenor.app.ask.ui.WXPayFragment;
import com.garnenor.app.qa.qui.QADetailActivity;
import com.garnenor.app.search.ui.GlobalSearchActivity;
import com.garnenor.app.utils.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ask a question, an answerer's page and the answerer search, each from the questioner's home screen. */
@RunWith(RobolectricTestRunner.class)
public class AskTest {

    /**
     * Number of extra question and answer pairs that setUp seeds. The paging test expects
     * EXTRA_ANSWERS + 1 answers for the answerer in all, so changing this changes how many
     * load-more pages that test has to drive.
     */
    private static final int EXTRA_ANSWERS = 44;
    private AppRun run;

    /** The example seed plus 44 more answered questions for 王老师 (id 3), asked by 小红: 45 answers, three pages. */
    @Before
    public void setUp() throws Exception {
        // Two seed lines per pair: the question goes at the even index and its answer at the odd
        // index right after it.
        String[] lines = new String[2 * EXTRA_ANSWERS];
        for (int i = 0; i < EXTRA_ANSWERS; i++) {
            // Question ids run from 100 to 143, and minute i gives each question its own
            // timestamp. For example, i = 5 yields id 105 at 10:05:00 with content 第5个问题. i stays
            // below 60, so %02d always makes a valid minute.
            lines[2 * i] = String.format("question|%d|2|3|1|0|0|2024-06-01 10:%02d:00|第%d个问题", 100 + i, i, i);
            // Answer id 200 + i points back to question 100 + i. The last pair, i = 43, is the
            // newest, which is why the answerer page expects 第43个问题 in its first row.
            lines[2 * i + 1] = String.format("answer|%d|%d|seed-audio/answer1.amr|1000|2024-06-01 11:%02d:00", 200 + i, 100 + i, i);
        }
        run = new AppRun(AppRun.seedWith(lines));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void askAQuestionFromTheHomeScreen() throws Exception {
        // Every test in this class acts as the questioner xiaoming.
        Activity home = AppRun.logIn("xiaoming", "123456");
        home.findViewById(R.id.fab).performClick();
        Activity ask = AppRun.next(home);
        String question = "北京大学计算机科学考研怎么准备?";
        ((EditText) ask.findViewById(R.id.ask_question_et)).setText(question);
        ask.findViewById(R.id.public_question_cb).performClick();
        ask.findViewById(R.id.btn_commit_question).performClick();

        // Polls until ChooseReplierFragment has a view and its list has laid out at least one row.
        // getChildCount counts laid-out rows rather than adapter items, so getChildAt(0) below is
        // non-null.
        AppRun.waitFor(() -> view(ask, ChooseReplierFragment.TAG, R.id.list) != null
                && ((ListView) view(ask, ChooseReplierFragment.TAG, R.id.list)).getChildCount() > 0);
        ListView list = (ListView) view(ask, ChooseReplierFragment.TAG, R.id.list);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("王老师", ((TextView) row.findViewById(R.id.replier_nick_tv)).getText().toString());

        // Choosing the answerer keeps the same activity and shows ReplierInfoFragment. The typed
        // question is carried over into its field, as the next assertions check.
        row.findViewById(R.id.question2him_btn).performClick();
        AppRun.waitFor(() -> "王老师".equals(text(ask, ReplierInfoFragment.TAG, R.id.replier_nick_tv)));
        assertEquals(question, text(ask, ReplierInfoFragment.TAG, R.id.ask_question_et));
        view(ask, ReplierInfoFragment.TAG, R.id.btn_commit_question).performClick();
        AppRun.waitForToast("提交成功");
        // After a successful commit the whole ask screen finishes, not only the fragment.
        assertTrue(ask.isFinishing());

        // The same question must be listed both for the asker (user 1) and for the chosen answerer
        // (user 3), with those two ids stored on it.
        for (String user : new String[]{"1", "3"}) {
            JSONObject q = find(run.get("question/listQuestion?status=2&userID=" + user), question);
            assertEquals("1", q.getString("userID"));
            assertEquals("3", q.getString("appointID"));
            assertEquals(1, q.getInt("publishFlag"));
        }
    }

    @Test
    public void anEmptyQuestionOrOneNobodyAnswersIsNotSent() throws Exception {
        Activity home = AppRun.logIn("xiaoming", "123456");
        home.findViewById(R.id.fab).performClick();
        Activity ask = AppRun.next(home);
        ((EditText) ask.findViewById(R.id.ask_question_et)).setText("   ");
        ask.findViewById(R.id.btn_commit_question).performClick();
        // The condition is already true; the call only passes through AppRun's waiting once before
        // the latest toast is read.
        AppRun.waitFor(() -> true);
        assertEquals("问题不能为空", ShadowToast.getTextOfLatestToast());
        // fragment returns null here, so the reply chooser was never shown.
        assertNull(fragment(ask, ChooseReplierFragment.TAG));

        ((EditText) ask.findViewById(R.id.ask_question_et)).setText("今天晚饭吃什么");
        ask.findViewById(R.id.btn_commit_question).performClick();
        // A question no answerer matches still opens the chooser, but it shows a toast and an
        // empty list.
        AppRun.waitForToast("无法查询,请重试!");
        assertEquals(0, ((ListView) view(ask, ChooseReplierFragment.TAG, R.id.list)).getCount());

        // Back pops the chooser, and the wait makes sure it is gone before the next question is
        // typed into the ask screen.
        ask.onBackPressed();
        AppRun.waitFor(() -> fragment(ask, ChooseReplierFragment.TAG) == null);
        ((EditText) ask.findViewById(R.id.ask_question_et)).setText("复旦大学经济学保研");
        ask.findViewById(R.id.btn_commit_question).performClick();
        // A third, matching question lists exactly one answerer, which shows the chooser works
        // again after a failed search.
        AppRun.waitFor(() -> view(ask, ChooseReplierFragment.TAG, R.id.list) != null
                && ((ListView) view(ask, ChooseReplierFragment.TAG, R.id.list)).getCount() == 1);
    }

    @Test
    public void anAnswerersPageFromThePopularList() throws Exception {
        Activity home = popularList();
        row(home, R.id.choose_replier_item_root, "王老师").performClick();
        Activity page = AppRun.next(home);
        String tag = ReplierInfoFragment.TAG;
        // All three must hold together: the nickname, the follow label showing xiaoming already
        // follows 王老师, and three answer rows laid out in the page's list.
        AppRun.waitFor(() -> "王老师".equals(text(page, tag, R.id.replier_nick_tv))
                && "取消关注".equals(text(page, tag, R.id.follow_replier_tv))
                && ((ViewGroup) view(page, tag, R.id.swipe_target)).getChildCount() == 3);
        assertEquals("北京大学", text(page, tag, R.id.answer_univ_name_tv));
        assertEquals("计算机科学", text(page, tag, R.id.answer_major_tv));
        assertEquals("研究机器学习,欢迎提问编程和考研的问题。", text(page, tag, R.id.replier_introduce_tv));
        assertEquals("¥ 5.0", text(page, tag, R.id.ask_question_fee_tv));
        assertEquals("2", text(page, tag, R.id.follow_num_tv));
        // getCreatedFromResId compares the drawable's source resource, since two Drawable objects
        // cannot be compared directly.
        assertEquals(R.drawable.male, shadowOf(((ImageView) view(page, tag, R.id.iv_gender)).getDrawable()).getCreatedFromResId());
        // Child 0 is the newest answer, from the pair with i = 43 seeded in setUp.
        View latest = ((ViewGroup) view(page, tag, R.id.swipe_target)).getChildAt(0);
        assertEquals("第43个问题", ((TextView) latest.findViewById(R.id.qa_content_tv)).getText().toString());
        assertEquals("小红", ((TextView) latest.findViewById(R.id.questioner_nick_tv)).getText().toString());
        assertEquals("王老师", ((TextView) latest.findViewById(R.id.replier_nick_tv)).getText().toString());

        // The answer-count field opens the full answer list in its own activity, which is read
        // through its RecyclerView and SwipeToLoadLayout.
        view(page, tag, R.id.replied_answer_num_tv).performClick();
        Activity more = AppRun.next(page);
        RecyclerView answers = (RecyclerView) more.findViewById(R.id.swipe_target);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) more.findViewById(R.id.swipeToLoadLayout);
        // The first pass checks the first load. The second pass refreshes and checks that paging
        // starts over from the first page.
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                swipe.setRefreshing(true);
            }
            // A page holds 20 answers. The refresh flag must also be cleared so the load-more
            // below is not mixed with a running refresh.
            AppRun.waitFor(() -> answers.getAdapter().getItemCount() == 20 && !swipe.isRefreshing());
            // Load-more is re-armed on every poll, so pages keep being requested until all 45
            // answers are shown: 20, then 40, then 45.
            AppRun.waitFor(() -> {
                swipe.setLoadingMore(true);
                return answers.getAdapter().getItemCount() == EXTRA_ANSWERS + 1;
            });
        }
        View first = answers.getChildAt(0);
        assertEquals("王老师", ((TextView) first.findViewById(R.id.replier_nick_tv)).getText().toString());

        // Without a payment, tapping an answer shows a toast and starts the pay screen instead of
        // the answer.
        first.findViewById(R.id.qa_item_root).performClick();
        AppRun.waitForToast("还没有权限收听!");
        Intent pay = AppRun.started(more);
        assertEquals(SimpleBackToolbarActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(WXPayFragment.class.getSimpleName(), pay.getStringExtra("FragmentName"));
        // Question 143 is the newest seeded question (100 + 43), the one in the first row. Once
        // user 1 has paid for it, the same tap opens QADetailActivity.
        run.recordPayment("1", "143");
        first.findViewById(R.id.qa_item_root).performClick();
        assertEquals(QADetailActivity.class.getName(), AppRun.started(more).getComponent().getClassName());

        ((EditText) view(page, tag, R.id.ask_question_et)).setText("读博士要几年?");
        view(page, tag, R.id.public_question_cb).performClick();
        view(page, tag, R.id.btn_commit_question).performClick();
        AppRun.waitForToast("提交成功");
        JSONObject asked = find(run.get("question/listQuestion?status=2&userID=3"), "读博士要几年?");
        assertEquals("1", asked.getString("userID"));
        // The flag stored after one click on this page's checkbox is 0.
        assertEquals(0, asked.getInt("publishFlag"));
    }

    @Test
    public void followThenUnfollowAnAnswerer() throws Exception {
        Activity home = popularList();
        // Tapping the avatar inside 李学姐's row opens her page just as tapping the row does.
        row(home, R.id.choose_replier_item_root, "李学姐").findViewById(R.id.iv_avatar).performClick();
        Activity page = AppRun.next(home);
        String tag = ReplierInfoFragment.TAG;
        // The layout already says 关注: wait until the page's own follow-status request has answered.
        AppRun.waitFor(() -> "李学姐".equals(text(page, tag, R.id.replier_nick_tv)) && OkHttpUtils.getClient().dispatcher().runningCallsCount() == 0);
        // Runs the main-thread callbacks left by the finished request, so the label read next is
        // final.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("关注", text(page, tag, R.id.follow_replier_tv));
        // The first click follows, changing the label to 取消关注 and the stored status to 1. The
        // second click unfollows, giving 关注 and 0.
        for (String label : new String[]{"取消关注", "关注"}) {
            view(page, tag, R.id.follow_replier_tv).performClick();
            AppRun.waitFor(() -> label.equals(text(page, tag, R.id.follow_replier_tv)));
            // The server is asked directly whether user 1 follows user 4, which is 李学姐's id.
            int status = new JSONObject(run.get("userInfo/getFollowStatus?userID=1&userFollowID=4")).getJSONObject("object").getInt("followStatus");
            assertEquals(label.equals("取消关注") ? 1 : 0, status);
        }
    }

    @Test
    public void searchAnswerersFromTheHomeScreen() throws Exception {
        Activity home = AppRun.logIn("xiaoming", "123456");
        // The search menu item on the home screen opens GlobalSearchActivity.
        shadowOf(home).clickMenuItem(R.id.main_search_menu);
        Activity search = AppRun.next(home);
        assertEquals(GlobalSearchActivity.class, search.getClass());
        // Polls until the search field exists in the activity's views before typing into it.
        AppRun.waitFor(() -> search.findViewById(R.id.search_src_text) != null);
        EditText box = (EditText) search.findViewById(R.id.search_src_text);
        ListView list = (ListView) search.findViewById(R.id.searchResultList);

        // Typing alone runs the search; nothing is submitted.
        box.setText("复旦");
        AppRun.waitFor(() -> list.getChildCount() > 0);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("李学姐", ((TextView) row.findViewById(R.id.replier_nick_tv)).getText().toString());
        // The row itself starts an activity carrying replierID 4. It is read with started, while
        // the ask button below opens a page that next returns.
        row.findViewById(R.id.choose_replier_item_root).performClick();
        assertEquals("4", AppRun.started(search).getStringExtra("replierID"));
        row.findViewById(R.id.question2him_btn).performClick();
        Activity page = AppRun.next(search);
        assertEquals(SimpleBackActivity.class, page.getClass());
        AppRun.waitFor(() -> "李学姐".equals(text(page, ReplierInfoFragment.TAG, R.id.replier_nick_tv)));

        // A term that matches nobody shows a toast and also empties the earlier result list.
        box.setText("天文学");
        AppRun.waitForToast("无法查询,请重试!");
        assertEquals(0, list.getCount());
    }

    private Activity popularList() throws Exception {
        Activity home = AppRun.logIn("xiaoming", "123456");
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        AppRun.waitFor(() -> row(home, R.id.choose_replier_item_root, "李学姐") != null);
        return home;
    }

    /** The "question" part of the listed item whose question has that content. */
    private static JSONObject find(String reply, String content) throws Exception {
        // The question objects sit under each item's "question" key inside the reply's "object"
        // array.
        JSONArray items = new JSONObject(reply).getJSONArray("object");
        for (int i = 0; i < items.length(); i++) {
            JSONObject q = items.getJSONObject(i).getJSONObject("question");
            if (content.equals(q.getString("content"))) {
                return q;
            }
        }
        // The failure message includes the whole reply, so a failed lookup shows what the server
        // did list.
        throw new AssertionError("not listed: " + content + " in " + reply);
    }

    private static Fragment fragment(Activity activity, String tag) {
        // Returns null also while the fragment exists without a view, before its view is created
        // or after it is destroyed. That lets wait conditions poll it without failing.
        Fragment f = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || f.getView() == null ? null : f;
    }

    private static View view(Activity activity, String tag, int id) {
        Fragment f = fragment(activity, tag);
        // Can still be null when the fragment's view has no child with that id.
        return f == null ? null : f.getView().findViewById(id);
    }

    private static String text(Activity activity, String tag, int id) {
        View v = view(activity, tag, id);
        // The view found is cast to TextView, so passing the id of another view type throws
        // ClassCastException.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The view with id rowId that shows the text somewhere inside it. */
    private static View row(Activity activity, int rowId, String text) {
        // Searches from the window's decor view, starting outside any row.
        return row(activity.getWindow().getDecorView(), rowId, text, null);
    }

    /**
     * Depth-first search that passes the nearest enclosing view with rowId down the tree. A
     * TextView with the text counts only inside such a view, and the first match in child order
     * wins. A row nested in another row takes over from the outer one.
     */
    private static View row(View v, int rowId, String text, View inRow) {
        if (v.getId() == rowId) {
            inRow = v;
        }
        if (inRow != null && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return inRow;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), rowId, text, inRow);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPageKeepsTheTypedQuestionOnResumeAndRefusalAndShowsOneFragmentAfterRecreation() throws Exception {
        AppRun.logIn("xiaoming", "123456");
        // Opens ReplierInfoFragment for user 2 (小红) directly, through the extras
        // SimpleBackActivity reads, instead of going through the home screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleBackActivity.class)
                .putExtra("CustomFragment", true).putExtra("FragmentName", "ReplierInfoFragment").putExtra("replierID", "2");
        // setup takes the activity through create, start and resume, and the controller is kept so
        // the test can pause, resume and recreate it later.
        ActivityController<SimpleBackActivity> controller = Robolectric.buildActivity(SimpleBackActivity.class, intent).setup();
        Activity page = controller.get();
        String tag = ReplierInfoFragment.TAG;
        AppRun.waitFor(() -> "小红".equals(text(page, tag, R.id.replier_nick_tv)));
        ((EditText) view(page, tag, R.id.ask_question_et)).setText("读博士要几年?");
        view(page, tag, R.id.public_question_cb).performClick();
        // After a pause and resume, the typed text must stay, the checkbox must read unchecked
        // after its one click, and the list must still have exactly one item decoration.
        controller.pause().resume();
        assertEquals("读博士要几年?", text(page, tag, R.id.ask_question_et));
        assertFalse(((CheckBox) view(page, tag, R.id.public_question_cb)).isChecked());
        assertEquals(1, ((RecyclerView) view(page, tag, R.id.swipe_target)).getItemDecorationCount());

        // 小红 answers no questions: the server refuses, and the screen stays with the question.
        view(page, tag, R.id.btn_commit_question).performClick();
        AppRun.waitForToast("提交失败,请重新提交");
        assertFalse(page.isFinishing());
        assertEquals("读博士要几年?", text(page, tag, R.id.ask_question_et));

        view(page, tag, R.id.replied_answer_num_tv).performClick();
        // Builds the answer-list activity from the intent the page started, so this test holds its
        // controller.
        ActivityController<SimpleBackToolbarActivity> more = Robolectric.buildActivity(SimpleBackToolbarActivity.class, AppRun.started(page)).setup();
        // Recreates both activities in turn, the answerer page and the answer list.
        for (ActivityController<? extends AppCompatActivity> c : Arrays.asList(controller, more)) {
            c.recreate();
            AppRun.waitFor(() -> true);
            int inRoot = 0;
            // Counts the fragments placed in R.id.root. Recreation must leave exactly one there,
            // not the restored fragment plus a new one.
            for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
                inRoot += f.getId() == R.id.root ? 1 : 0;
            }
            assertEquals(1, inRoot);
        }
    }
}
