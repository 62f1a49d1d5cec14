/*
 * Exercises the question-and-answer screens with Robolectric against an AppRun stub server: the
 * latest, hot and popular tabs, playing an answer, the pay-to-listen screen, and paged loading of
 * comments and lists. Each test seeds the server, from the project seed file or through the seed
 * helper, logs in, and waits for a tab's RecyclerView to reach an exact row count through rows and
 * waitRows. Paging is driven by real touch gestures: scrollToEnd and drag send slow finger drags
 * to the SwipeToLoadLayout around the list, idling the main looper between moves so load-more and
 * refresh start as they would for a user.
 */
package com.garnenor.qa;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.garnenor.AppRun;
import com.garnenor.R;
import com.garnenor.app.ask.ui.SimpleBackToolbarActivity;
import com.garnenor.app.qa.qui.QADetailActivity;
import com.garnenor.app.qa.qui.QAHotFragment;
import com.garnenor.app.qa.qui.QANewFragment;
import com.garnenor.app.qa.qui.QAPopularFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import static org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo;

/** Browse the answered questions, listen to one, pay to listen in, read an answer's comments. */
@RunWith(RobolectricTestRunner.class)
public class QATest {

    /**
     * Every test assigns it before logging in, and tearDown stops whichever server is current,
     * including one restarted mid-test.
     */
    private AppRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void browseTabsShowTheAnsweredQuestionsAndPopularAnswerers() throws Exception {
        run = new AppRun("stubs/server/seed.txt");
        Activity main = AppRun.logIn("13800000002", "123456");
        RecyclerView latest = rows(main, QANewFragment.class, 3);
        // The first latest row lists its visible texts in order, from asker and question through
        // answerer, school, listen price, time and two counts.
        assertEquals(Arrays.asList("小明", "怎样在一年内把英语口语练好?", "张师兄", "浙江大学", "¥ 1.0 蹭听 ",
                "2024-05-03 20:15:00", "5", "1"), AppRun.visibleTexts(latest.getChildAt(0)));
        // For this user the second row shows 回听, while for xiaoming the next test expects 免费收听.
        assertEquals("回听", label(latest.getChildAt(1)));
        assertEquals("经济学保研需要准备哪些材料?", question(rows(main, QAHotFragment.class, 3).getChildAt(0)));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab 2 holds the popular answerers list.
        RecyclerView popular = rows(main, QAPopularFragment.class, 3);
        assertTrue(AppRun.visibleTexts(popular.getChildAt(0)).contains("王老师"));
    }

    @Test
    public void listeningToAnAnswerPlaysItFromTheServer() throws Exception {
        run = new AppRun("stubs/server/seed.txt");
        Activity main = AppRun.logIn("xiaoming", "123456");
        RecyclerView latest = rows(main, QANewFragment.class, 3);
        assertEquals("免费收听", label(latest.getChildAt(1)));
        latest.getChildAt(0).performClick();
        Activity detail = AppRun.next(main);
        assertEquals(QADetailActivity.class, detail.getClass());
        assertTrue(AppRun.visibleTexts(detail).contains("怎样在一年内把英语口语练好?"));

        // Registers the answer's audio URL on the stub server's port as a 4000 ms clip with no
        // preparation delay, so the shadow MediaPlayer can prepare it.
        String url = "http://127.0.0.1:" + run.server.getPort() + "/salt/salt2rice/upload/answer22.amr";
        addMediaInfo(DataSource.toDataSource(url), new MediaInfo(4000, 0));
        final Button play = (Button) detail.findViewById(R.id.qa_detail_play_btn);
        play.performClick();
        // Playback counts as started once the button text switches to 暂停.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return play.getText().toString().equals("暂停");
            }
        });
    }

    @Test
    public void anUnpaidListenerIsSentToThePayScreenAndGetsInOncePaid() throws Exception {
        run = new AppRun("stubs/server/seed.txt");
        Activity main = AppRun.logIn("13800000002", "123456");
        // This user has not paid for the first answer, so tapping it shows a toast and opens the
        // pay screen.
        rows(main, QANewFragment.class, 3).getChildAt(0).performClick();
        Activity pay = AppRun.next(main);
        assertEquals("还没有权限收听!", ShadowToast.getTextOfLatestToast());
        assertEquals(SimpleBackToolbarActivity.class, pay.getClass());
        assertTrue(AppRun.visibleTexts(pay).containsAll(Arrays.asList("怎样在一年内把英语口语练好?", "蹭听价格：¥ 1.0")));

        // With no payment recorded, paying reports that it is incomplete and opens nothing.
        pay.findViewById(R.id.wxpay_pay_btn).performClick();
        AppRun.waitForToast("支付没有完成，还不能收听");
        assertNull(shadowOf(pay).getNextStartedActivity());

        // Records a payment on the stub server, after which the same button opens the answer
        // detail.
        run.recordPayment("2", "12");
        pay.findViewById(R.id.wxpay_pay_btn).performClick();
        Activity detail = AppRun.next(pay);
        assertEquals(QADetailActivity.class, detail.getClass());
        assertTrue(AppRun.visibleTexts(detail).contains("怎样在一年内把英语口语练好?"));
    }

    @Test
    public void commentsOfAnAnswerShowPageByPage() throws Exception {
        // Adds only 25 fresh comments on answer 22 to the project seed.
        run = new AppRun(seed(0, 0, 25));
        Activity main = AppRun.logIn("xiaoming", "123456");
        RecyclerView latest = rows(main, QANewFragment.class, 3);
        latest.getChildAt(0).performClick();
        Activity detail = AppRun.next(main);
        detail.findViewById(R.id.qa_detail_comments_tv).performClick();
        Activity comments = AppRun.next(detail);
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.swipe_target);
        // The first page holds 20 comments.
        waitRows(list, 20);
        String first = AppRun.visibleTexts(list.getChildAt(0)).toString();
        // The newest fresh comment, 评论0, is dated two minutes back, so it shows a relative time in
        // minutes next to the commenter's name.
        assertTrue(first, first.matches("\\[小红, \\d+分钟前, 评论0]"));
        final ImageView avatar = (ImageView) list.getChildAt(0).findViewById(R.id.qa_comment_lv_item_iv_avatar);
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return avatar.getDrawable() != null;
            }
        });

        SwipeToLoadLayout swipe = (SwipeToLoadLayout) comments.findViewById(R.id.swipeToLoadLayout);
        scrollToEnd(swipe, list);
        // The second page brings the 5 remaining fresh comments plus one already in the project
        // seed, 26 in all.
        waitRows(list, 26);
        scrollToEnd(swipe, list);
        // The last comment, from the project seed, shows an absolute date rather than minutes.
        assertEquals(Arrays.asList("小红", "2024-05-04", "师兄的建议很实用"), AppRun.visibleTexts(last(list)));
    }

    @Test
    public void listsOfThreePagesLoadThemAllThenStopAndRefreshStartsOver() throws Exception {
        // 45 questions and 42 answerers on top of the project seed give three pages: 20, 40, then
        // 48 questions, or 20, 40, then 45 answerers.
        run = new AppRun(seed(45, 42, 0));
        Activity main = AppRun.logIn("13800000002", "123456");
        RecyclerView list = rows(main, QANewFragment.class, 20);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) list.getParent();
        scrollToEnd(swipe, list);
        waitRows(list, 40);
        scrollToEnd(swipe, list);
        waitRows(list, 48);
        scrollToEnd(swipe, list);
        // A drag past the last page starts no further load.
        assertFalse(swipe.isLoadingMore());
        // A question from the project seed ends the list, after all the added ones.
        assertEquals("计算机专业考研应该怎么准备数学?", question(last(list)));

        // Drags down until the list reaches its top; the extra drag after that pulls the refresh.
        while (list.canScrollVertically(-1)) {
            drag(swipe, 400);
        }
        drag(swipe, 400); // pull down at the top
        waitRows(list, 20);
        // Refresh starts over with one page of 20, led by the newest added question, 问题44, timed
        // 10:44.
        assertEquals("问题44", question(list.getChildAt(0)));
        scrollToEnd(swipe, list);
        waitRows(list, 40);

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        list = rows(main, QAPopularFragment.class, 20);
        swipe = (SwipeToLoadLayout) list.getParent();
        scrollToEnd(swipe, list);
        waitRows(list, 40);
        scrollToEnd(swipe, list);
        waitRows(list, 45);
        scrollToEnd(swipe, list);
        assertFalse(swipe.isLoadingMore());
    }

    @Test
    public void anEmptyPopularListSaysSo() throws Exception {
        run = new AppRun("src/test/resources/qa/no-answerers.txt");
        Activity main = AppRun.logIn("xiaoming", "123456");
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        AppRun.waitForToast("暂时还没有新人气榜哦!");
        // The popular adapter stays empty.
        assertEquals(0, tab(main, QAPopularFragment.class).getAdapter().getItemCount());
    }

    /** The project seed plus answered questions (newest last), answerers and fresh comments on answer 22. */
    private static String seed(int questions, int answerers, int comments) throws Exception {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < questions; i++) {
            // Question ids start at 100 and are timed one minute apart from 10:00, so higher
            // indexes are newer; the minute stays within 00–59 only while questions is under 60.
            lines.add("question|" + (100 + i) + "|1|4|1|0|0|2024-06-01 10:" + String.format("%02d", i) + ":00|问题" + i);
            // Each question gets one answer, id 200 + i, reusing the same audio path and duration.
            lines.add("answer|" + (200 + i) + "|" + (100 + i) + "|seed-audio/answer1.amr|1000|2024-06-02 10:00:00");
        }
        for (int i = 0; i < answerers; i++) {
            // Answerer users start at id 400.
            lines.add("user|" + (400 + i) + "|answerer" + i + "|KdnzqUs-wwvYfFoXOYx9wA|2|1|3|答主" + i + "|1|||||||");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (int i = 0; i < comments; i++) {
            // Comment i is dated i + 2 minutes before now, so 评论0 is the newest at two minutes
            // ago; all go on answer 22 from user 2.
            Date date = new Date(System.currentTimeMillis() - (i + 2) * 60 * 1000L);
            lines.add("comment|" + (300 + i) + "|22|2|" + format.format(date) + "|评论" + i);
        }
        return AppRun.seedWith(lines.toArray(new String[0]));
    }

    private static RecyclerView tab(Activity main, Class<? extends Fragment> tab) {
        Fragment f = AppRun.homeTab(main, tab);
        // Returns null until the tab's fragment exists, so callers can poll on it.
        return f == null ? null : (RecyclerView) f.getView().findViewById(R.id.swipe_target);
    }

    private static RecyclerView rows(final Activity main, final Class<? extends Fragment> tab, int count) throws Exception {
        // Waits for the tab's fragment first, then for its list to hold exactly count rows.
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tab(main, tab) != null;
            }
        });
        RecyclerView list = tab(main, tab);
        waitRows(list, count);
        return list;
    }

    private static void waitRows(final RecyclerView list, final int count) throws Exception {
        AppRun.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The count is accepted only once a row is laid out and neither refresh nor
                // load-more is still running, so the list is checked only when settled.
                return list.getAdapter().getItemCount() == count && list.getChildCount() > 0
                        && !((SwipeToLoadLayout) list.getParent()).isRefreshing()
                        && !((SwipeToLoadLayout) list.getParent()).isLoadingMore();
            }
        });
    }

    /** Drags the list up until its end shows (or more rows come), the way a user scrolls down. */
    private static void scrollToEnd(SwipeToLoadLayout swipe, RecyclerView list) {
        // The starting count lets the loop notice a page that has arrived.
        int count = list.getAdapter().getItemCount();
        do {
            // Drags at least once even when the end already shows, since a drag at the end is what
            // starts load-more.
            drag(swipe, -400);
        } while (list.canScrollVertically(1) && !swipe.isLoadingMore() && list.getAdapter().getItemCount() == count);
    }

    /** A slow finger drag by dy pixels (no fling), idling the main looper as time passes. */
    private static void drag(View view, int dy) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Starts in the upper quarter for a downward pull and the lower quarter for an upward
        // drag, leaving room for the move.
        float y = dy > 0 ? view.getHeight() / 4f : view.getHeight() * 3 / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of dy each, 100 ms apart, then the release at the full offset on
        // the eleventh step; with dy -400 the fifth move sits 200 px above the start, and this
        // slow pace keeps the gesture from becoming a fling.
        for (int i = 1; i <= 11; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int action = i <= 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + dy * Math.min(i, 10) / 10f, 0));
        }
        // Runs whatever the release posted, such as starting a load.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View last(RecyclerView list) {
        // The last row laid out on screen, not the last adapter item.
        return list.getChildAt(list.getChildCount() - 1);
    }

    private static String question(View row) {
        return ((TextView) row.findViewById(R.id.qa_content_tv)).getText().toString();
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.qa_item_listen_requirements_tv)).getText().toString();
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        String seed = seed(45, 42, 0);
        run = new AppRun(seed);
        Activity main = AppRun.logIn("13800000002", "123456");
        for (int tab : new int[]{0, 2}) {
            ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
            RecyclerView list = rows(main, tab == 0 ? QANewFragment.class : QAPopularFragment.class, 20);
            final SwipeToLoadLayout swipe = (SwipeToLoadLayout) list.getParent();
            run.stop(); // the network fails while the second page loads
            scrollToEnd(swipe, list);
            // Waits for the failed load to end before bringing the server back.
            AppRun.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !swipe.isLoadingMore();
                }
            });
            // A new server with the same seed lets the next drag ask for the second page again and
            // reach 40 rows; tearDown stops this last one.
            run = new AppRun(seed);
            scrollToEnd(swipe, list);
            waitRows(list, 40);
        }
    }
}
