/*
 * Drives the answerer's path end to end under Robolectric: log in, open an unanswered question,
 * record a voice answer, play it back, submit it to the QAServer, then check the home lists and
 * playback of the server's copy. Microphone replaces MediaRecorder so that each take is a real
 * AMR-shaped file whose size measures recorded time. The MediaInfoProvider set in setUp turns a
 * file's size back into a play duration, so frame counts, timers and server fields can all be
 * checked against each other. CaptureRange answers the Visualizer's static limit queries.
 */
package com.garnenor.answer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.garnenor.AppRun;
import com.garnenor.R;
import com.garnenor.app.audiorecord.Constants;
import com.garnenor.app.qa.aui.AnswerRecordActivity;
import com.garnenor.app.qa.qui.QADetailActivity;
import com.garnenor.app.qa.qui.QAMyNoRepliedFragment;
import com.garnenor.app.qa.qui.QAMyRepliedFragment;
import com.garnenor.app.qa.qui.QANewFragment;
import com.garnenor.app.ui.activity.AMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An answerer answers a question asked of them by voice, from their home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AnswerTest.Microphone.class, AnswerTest.CaptureRange.class}, instrumentedPackages = "com.garnenor.app.qa.aui")
public class AnswerTest {

    private static final String QUESTION = "本科生怎样开始做机器学习的项目?";

    /** The microphone: the recorder opens its file with the AMR-NB header "#!AMR\n" at start, and writes a 1-byte NO_DATA frame per 20 ms heard at stop. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Handed back as the recorder's max amplitude; static, so it is shared by every recorder
         * and keeps its last value until set again.
         */
        static int level;
        /** Another app holds the microphone: prepare fails with an IOException, as on a device. */
        static boolean busy;
        /**
         * Uptime in ms when recording started; stop turns the time since into the frame count.
         */
        private long started;
        /**
         * Opened by start on the recorder's output path; stop checks it to reject a stop that had
         * no start.
         */
        private FileOutputStream out;

        @Implementation
        protected void prepare() {
            if (busy) {
                // The checked IOException escapes prepare, whose signature declares none, by way
                // of raise.
                Microphone.<RuntimeException>raise(new IOException("microphone busy"));
            }
            super.prepare();
        }

        /**
         * E is inferred as RuntimeException at the call site and the cast is erased, so the
         * original IOException is thrown unchanged and is what the app's catch sees.
         */
        @SuppressWarnings("unchecked")
        private static <E extends Exception> void raise(Exception e) throws E {
            throw (E) e;
        }

        @Implementation
        protected void start() {
            // The shadow's own state moves first; the file then holds only the 6-byte header until
            // stop.
            super.start();
            started = SystemClock.uptimeMillis();
            try {
                out = new FileOutputStream(getOutputPath());
                out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Implementation
        protected void stop() {
            if (out == null) {
                throw new IllegalStateException("stop() before start()");
            }
            super.stop();
            // Elapsed ms divided by 20, rounded down: 1500 ms gives 75 bytes, 1200 ms gives 60,
            // 500 ms gives 25.
            byte[] frames = new byte[(int) (SystemClock.uptimeMillis() - started) / 20];
            Arrays.fill(frames, (byte) 0x7C);
            try {
                out.write(frames);
                out.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Implementation
        protected int getMaxAmplitude() {
            return level;
        }
    }

    /** The device's visualizer limits, which Robolectric leaves unshadowed. */
    @Implements(Visualizer.class)
    public static class CaptureRange extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Minimum and maximum capture size, in the order the platform call returns them.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // Maximum capture rate in milliHertz, the unit the platform call uses.
            return 20000;
        }
    }

    private AppRun run;
    // Bytes the player last fetched over HTTP, so a test can compare what the server hands out
    // with the local take.
    private byte[] served;
    // Kept so a test can go back to the home lists after the recorder screen finishes.
    private Activity home;
    private Activity detail;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Drawn frames move no time on, so the recorder's 100 ms ticks keep to the clock.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        run = new AppRun("stubs/server/seed.txt");
        // The player reads the file or the server's copy; an AMR-NB take lasts 20 ms a frame.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // DataSource keeps the URI string in a private field, read here by reflection.
                String uri = ReflectionHelpers.getField(source, "dataSource");
                try {
                    // HTTP sources are downloaded from the server; anything else is parsed as a
                    // file URI and read from disk.
                    byte[] data = uri.startsWith("http") ? AppRun.readAll(new URL(uri).openStream())
                            : Files.readAllBytes(new File(Uri.parse(uri).getPath()).toPath());
                    if (uri.startsWith("http")) {
                        served = data;
                    }
                    // Duration drops the 6-byte header and counts 20 ms per 1-byte frame: a
                    // 141-byte take gives (141 - 6) * 20 = 2700 ms.
                    return new ShadowMediaPlayer.MediaInfo((data.length - 6) * 20, 0);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private static void idleFor(long ms) {
        // Runs main-looper tasks while moving the clock on by ms, which drives the recorder's
        // ticks and the player's progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The row of a list that shows the question, or null. */
    private static View row(Fragment list, String question) {
        // Idling first lets pending adapter updates lay out before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.swipe_target);
        // Only laid-out children are searched, so a row outside the visible area is not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (question.equals(((TextView) row.findViewById(R.id.qa_content_tv)).getText().toString())) {
                // The row's root is returned because that is the view the tests click.
                return row.findViewById(R.id.qa_item_root);
            }
        }
        return null;
    }

    /** Waits for the list's load, pulls it down to refresh, and returns the row of the question once the reply shows. */
    private static View refreshed(Fragment list, String question) throws Exception {
        final SwipeToLoadLayout layout = (SwipeToLoadLayout) list.getView().findViewById(R.id.swipeToLoadLayout);
        // The first wait lets any load the list started on its own finish, so the refresh that
        // follows is a separate one.
        AppRun.waitFor(() -> !layout.isRefreshing());
        layout.setRefreshing(true);
        // Returns once the layout stops refreshing; the rows are then read from the reloaded list.
        AppRun.waitFor(() -> !layout.isRefreshing());
        return row(list, question);
    }

    /** Home of the answerer → "未回答" → the question → its detail screen → the answer button → the recorder. */
    private ActivityController<AnswerRecordActivity> openRecorder() throws Exception {
        home = AppRun.logIn("wanglaoshi@example.com", "123456");
        assertEquals(AMainActivity.class, home.getClass());
        final Fragment unanswered = AppRun.homeTab(home, QAMyNoRepliedFragment.class);
        // The list fills from the server, so the row is waited for before it is clicked.
        AppRun.waitFor(() -> row(unanswered, QUESTION) != null);
        row(unanswered, QUESTION).performClick();
        // The click starts the detail screen from home; AppRun.next waits for that intent and
        // starts it.
        detail = AppRun.next(home);
        assertEquals(QADetailActivity.class, detail.getClass());
        return answer(detail);
    }

    private static ActivityController<AnswerRecordActivity> answer(Activity detail) {
        View button = detail.findViewById(R.id.qa_detail_answer_btn);
        // performClick fires even on a hidden view, so visibility is checked on its own.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(AnswerRecordActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen finishes itself when it hands over to the recorder.
        assertTrue(detail.isFinishing());
        // setup runs create, start and resume; the controller is returned so tests can later drive
        // pause, stop and restart.
        return Robolectric.buildActivity(AnswerRecordActivity.class, intent).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Records for the given time, then pauses. */
    private static void record(Activity rec, long ms) {
        // The same button starts and pauses, so two taps around the idle make one segment of ms.
        tap(rec, R.id.iv_btn_record);
        idleFor(ms);
        tap(rec, R.id.iv_btn_record);
    }

    private static File[] takes() {
        // Takes live as files in the app's audio directory; the tests expect at most one file
        // there.
        return new File(Constants.AUDIO_DIRECTORY).listFiles();
    }

    /** The answer the stand-in holds for the question asked of 王老师. */
    private JSONObject answerTo(String question) throws Exception {
        // Reads the server's reply list for appointID=3; each item pairs a question with its
        // answer.
        JSONArray items = new JSONObject(run.get("question/listReply?appointID=3")).getJSONArray("object");
        for (int i = 0; i < items.length(); i++) {
            if (question.equals(items.getJSONObject(i).getJSONObject("question").getString("content"))) {
                return items.getJSONObject(i).getJSONObject("answer");
            }
        }
        // Throwing instead of returning null makes a missing answer fail with the question text.
        throw new AssertionError("no answer to " + question);
    }

    @Test
    public void anAnswererRecordsPlaysBackAndSubmitsAnAnswerThatThenPlaysForEveryone() throws Exception {
        Activity rec = openRecorder().get();
        List<String> header = AppRun.visibleTexts(rec);
        // The recorder's header shows the question, its price, the asker and when it was asked.
        assertTrue(header.toString(), header.containsAll(Arrays.asList(QUESTION, "¥ 5.0", "小红", "2024-05-04 08:00:00")));
        assertEquals("提交", text(rec, R.id.record_complete_txt));

        // With the microphone at 10000 the volume line is expected to read 40 after the first
        // ticks.
        Microphone.level = 10000;
        tap(rec, R.id.iv_btn_record);
        idleFor(1500);
        // 1.5 s shows as 00:01 and 2.7 s later as 00:02, so the timer counts whole seconds,
        // rounded down.
        assertEquals("00:01", text(rec, R.id.tv_time));
        assertEquals(40, (int) ReflectionHelpers.getField(rec.findViewById(R.id.voice_line_view), "mVolume"));
        assertEquals("正在录音，点击暂停", text(rec, R.id.record_complete_tip_tv));
        tap(rec, R.id.iv_btn_record);
        assertEquals("点击继续录音", text(rec, R.id.record_complete_tip_tv));
        // Submit appears once a segment has been paused.
        assertEquals(View.VISIBLE, rec.findViewById(R.id.btn_record_complete).getVisibility());
        record(rec, 1200);
        assertEquals("00:02", text(rec, R.id.tv_time));

        // Both segments are merged into one AMR file: one header, 75 + 60 frames.
        File[] files = takes();
        assertEquals(1, files.length);
        byte[] take = Files.readAllBytes(files[0].toPath());
        assertEquals(6 + 135, take.length);
        assertEquals("#!AMR\n", new String(take, 0, 6, StandardCharsets.US_ASCII));

        // The play area plays the whole take (2.7 s) and then stops.
        tap(rec, R.id.record_outer_ll);
        // At 2.5 s into the 2.7 s take the tip shows 00:02; by 3 s play has ended and it reads
        // 00:00 again.
        idleFor(2500);
        assertEquals("00:02", text(rec, R.id.record_play_tip_tv));
        idleFor(500);
        assertEquals("00:00", text(rec, R.id.record_play_tip_tv));

        tap(rec, R.id.btn_record_complete);
        AppRun.waitFor(rec::isFinishing);
        // The server keeps soundTime in ms, equal to the 2700 ms the player worked out for this
        // take.
        assertEquals(2700, answerTo(QUESTION).getInt("soundTime"));

        // After a refresh the question has left the unanswered tab and shows in the answered one.
        assertNull(refreshed(AppRun.homeTab(home, QAMyNoRepliedFragment.class), QUESTION));
        View answered = refreshed(AppRun.homeTab(home, QAMyRepliedFragment.class), QUESTION);
        answered.performClick();
        final Activity shown = AppRun.next(home);
        tap(shown, R.id.qa_detail_play_btn);
        // The button reads 暂停 once playback starts, by which time the provider has fetched the
        // server's copy into served.
        AppRun.waitFor(() -> "暂停".equals(text(shown, R.id.qa_detail_play_btn)));
        // The bytes served back equal the bytes recorded, so upload and download keep the file
        // intact.
        assertArrayEquals(take, served);

        // Another account's newest tab also lists the answered question.
        final Fragment latest = AppRun.homeTab(AppRun.logIn("xiaoming", "123456"), QANewFragment.class);
        AppRun.waitFor(() -> row(latest, QUESTION) != null);
    }

    @Test
    public void aFailedUploadShowsItsToastAndKeepsTheTake() throws Exception {
        // A first submit succeeds, so the question already has an answer before the second try.
        Activity first = openRecorder().get();
        record(first, 1500);
        tap(first, R.id.btn_record_complete);
        AppRun.waitFor(first::isFinishing);

        // The same question answered a second time: the server refuses it.
        Activity rec = Robolectric.buildActivity(AnswerRecordActivity.class, first.getIntent()).setup().get();
        record(rec, 1500);
        // Read before submitting so the file can be checked untouched after each failure.
        byte[] take = Files.readAllBytes(takes()[0].toPath());
        tap(rec, R.id.btn_record_complete);
        AppRun.waitForToast("提交失败,请重新提交");
        assertFalse(rec.isFinishing());
        assertArrayEquals(take, Files.readAllBytes(takes()[0].toPath()));

        // With the server down the upload itself fails, which shows a different toast from the
        // refusal.
        run.stop();
        tap(rec, R.id.btn_record_complete);
        AppRun.waitForToast("文件提交失败");
        assertFalse(rec.isFinishing());
        assertArrayEquals(take, Files.readAllBytes(takes()[0].toPath()));
    }

    @Test
    public void resetAndLeavingTheScreenDiscardTheTakeAndANewOneRecords() throws Exception {
        ActivityController<AnswerRecordActivity> controller = openRecorder();
        Activity rec = controller.get();
        record(rec, 1500);
        // Reset deletes the take's file and returns the screen to its empty state.
        tap(rec, R.id.btn_record_reset);
        assertEquals(0, takes().length);
        assertEquals("00:00", text(rec, R.id.tv_time));
        assertEquals("已清除录音，点击重新录音", text(rec, R.id.record_complete_tip_tv));
        assertEquals(View.GONE, rec.findViewById(R.id.record_outer_ll).getVisibility());
        assertEquals(View.INVISIBLE, rec.findViewById(R.id.btn_record_complete).getVisibility());

        record(rec, 1500);
        // Leaving and coming back through the lifecycle also discards the take in progress.
        controller.pause().stop().restart().start().resume();
        assertEquals(0, takes().length);

        // A new take after coming back; a segment under a second is dropped with its file.
        record(rec, 1200);
        // 500 ms falls under the one-second minimum.
        record(rec, 500);
        assertEquals("录音时间长度不得低于1秒钟！", ShadowToast.getTextOfLatestToast());
        File[] files = takes();
        assertEquals(1, files.length);
        // Only the 1200 ms segment is kept: 6 header bytes plus 60 frames.
        assertEquals(6 + 60, files[0].length());
        byte[] take = Files.readAllBytes(files[0].toPath());

        // Play-back and submit use the take kept before the dropped segment.
        tap(rec, R.id.record_outer_ll);
        // After 1 s of the 1.2 s take the tip reads 00:01; the extra 500 ms below lets play end
        // before submit.
        idleFor(1000);
        assertEquals("00:01", text(rec, R.id.record_play_tip_tv));
        idleFor(500);
        tap(rec, R.id.btn_record_complete);
        AppRun.waitFor(rec::isFinishing);
        String fileName = answerTo(QUESTION).getString("fileName");
        // The server stores the upload under the answer's fileName; its bytes must match the kept
        // take.
        assertArrayEquals(take, AppRun.readAll(new URL("http://127.0.0.1:" + run.server.getPort() + "/salt/salt2rice/upload/" + fileName).openStream()));
    }

    @Test
    public void atFiveMinutesRecordingStopsAndTheSegmentJoinsTheTake() throws Exception {
        Activity rec = openRecorder().get();
        record(rec, 1500);
        tap(rec, R.id.iv_btn_record);
        // Idles a full five minutes into a second segment; the cap counts the whole take, so
        // recording stops on its own before this idle ends.
        idleFor(5 * 60 * 1000);
        assertEquals("05:00", text(rec, R.id.tv_time));
        // 1.5 s, then 298.6 s until the count passes five minutes: 75 + 14930 frames under one header.
        File[] files = takes();
        assertEquals(1, files.length);
        assertEquals(6 + 15005, files[0].length());
    }

    @Test
    public void aBusyMicrophoneShowsItsToastWhenResumingAndWhenStartingATake() throws Exception {
        ActivityController<AnswerRecordActivity> controller = openRecorder();
        Activity rec = controller.get();
        record(rec, 1500);
        // Set after a good segment, so the failure hits when resuming an existing take.
        Microphone.busy = true;
        try {
            tap(rec, R.id.iv_btn_record);
            assertEquals("录音器启动失败，请返回重试！", ShadowToast.getTextOfLatestToast());
            // After a lifecycle round trip the same failure must still show on the next start.
            controller.pause().stop().restart().start().resume();
            // Clearing toasts makes the next assert see only a toast raised after the round trip.
            ShadowToast.reset();
            tap(rec, R.id.iv_btn_record);
            assertEquals("录音器启动失败，请返回重试！", ShadowToast.getTextOfLatestToast());
        } finally {
            // busy is static, so it is cleared whatever the test's outcome.
            Microphone.busy = false;
        }
    }

    @Test
    public void playingTheTakeAgainReleasesTheEffectsOfTheLastPlay() throws Exception {
        Activity rec = openRecorder().get();
        record(rec, 1500);
        tap(rec, R.id.record_outer_ll);
        // 2 s is past the 1.5 s take, so the first play has ended before the effects are read.
        idleFor(2000);
        // The screen's current effect objects, read before the second play replaces them.
        Visualizer visualizer = ReflectionHelpers.getField(rec, "mVisualizer");
        Equalizer equalizer = ReflectionHelpers.getField(rec, "mEqualizer");
        tap(rec, R.id.record_outer_ll);
        // A released effect refuses every call.
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
        assertThrows(IllegalStateException.class, equalizer::getEnabled);
    }
}
