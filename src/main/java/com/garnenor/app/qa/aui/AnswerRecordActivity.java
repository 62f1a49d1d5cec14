/*
 * Records a spoken answer to the question passed in the "qamodel" extra, lets the user replay it,
 * and uploads it as an AMR file. The record button cycles recordStatus between recording and
 * paused. Each kept segment is appended to mList, and encodeAudio merges the list into one new
 * file, so between segments the list normally holds only the latest merged file. One main-thread
 * Handler drives three repeating runnables: a 100 ms level meter, a 100 ms length timer capped at
 * MAX_LENGTH, and a 1 s playback clock; the stop paths remove them. Playback follows the
 * playStatus cycle in handleMediaPlay, building a new MediaPlayer with its own Visualizer and
 * Equalizer each time a file is played from the start. Audio files live in the directory from
 * getAudioRecordFilePath and are wiped on init, reset, stop and after a successful upload.
 */
package com.garnenor.app.qa.aui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.AppManager;
import com.garnenor.app.audiorecord.Constants;
import com.garnenor.app.audiorecord.TimeUtils;
import com.garnenor.app.base.BaseToolbarActivity;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.NToast;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.utils.okhttp.OkHttpUtils;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.utils.voiceline.VoiceLineView;
import com.garnenor.app.widget.CircleImageView;
import com.garnenor.app.widget.LoadDialog;
import com.garnenor.app.widget.VisualizerView2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回答问题录音界面
 */
public class AnswerRecordActivity extends BaseToolbarActivity implements View.OnClickListener {
    private static final float VISUALIZER_HEIGHT_DIP = 160f;
    private PowerManager powerManager = null;
    /**
     * Created in onCreate, acquired on every onResume and released on every onPause, so the screen
     * stays on, dimmed, only while the activity is in the foreground.
     */
    private PowerManager.WakeLock wakeLock = null;
    private static final int STATUS_PREPARE = 0; // 准备录音
    private static final int STATUS_RECORDING = 1; // 正在录音
    private static final int STATUS_PAUSE = 2; // 暂停录音
    /**
     * Decides what handleRecord does on the next tap. PREPARE starts a new answer, RECORDING stops
     * the current segment, and PAUSE starts another segment that is merged onto the previous ones.
     */
    private int recordStatus = STATUS_PREPARE; // 录音状态
    /**
     * Built during activity construction on the main thread, so the meter, timer and playback
     * runnables all run there and may touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * Non-null only while the length timer is scheduled. Each stop path removes it from handler
     * and nulls it, which freezes voiceLength.
     */
    private Runnable timingRunnable;
    private MediaRecorder mRecorder = null;// 音频录制对象
    private TextView tvRecordTime;// 显示录音的时间
    private VoiceLineView voiceLineView;
    private CircleImageView iv_avatar;
    private TextView questioner_nick_tv;
    private TextView questioner_school_tv;
    private TextView question_paying_tv;
    private TextView create_question_time_tv;
    private TextView qa_content_tv;

    /**
     * 1000 * 60 * 5 = 300000 ms. timing turns the clock red from 290000 ms on and stops recording
     * once voiceLength passes 300000.
     */
    private static final int MAX_LENGTH = 1000 * 60 * 5;// 最大录音时长1000*60*5;
    /**
     * Wall-clock start of the segment being recorded, compared against System.currentTimeMillis()
     * to apply the 1000 ms minimum segment length.
     */
    private long limitTime = 0;
    private ImageView btnRecord;// 录音按钮
    private View resetRecord; // 重新录制
    private View recordOver;// 完成按钮
    private ImageView audioRecordNextImage;
    private TextView audioRecordNextText;
    private PopupWindow popAddWindow;
    /**
     * Recorded length in milliseconds. Each timer tick adds 100, and the value is not reset
     * between segments, so it counts the whole answer. It is sent as soundTime. Being static, it
     * is shared by all instances of this activity.
     */
    private static int voiceLength;
    private boolean isPause = false;
    private boolean isPausePlay = false;
    /**
     * Holds a bare name without directory or extension; getAmrFilePath turns it into the full .amr
     * path. After encodeAudio it names the merged file.
     */
    private String audioRecordFileName;// 录音文件名
    /**
     * Names the segment being recorded, or after a merge the merged file. Playback and upload both
     * read the file it names.
     */
    private String tmpAudioRecordFileName;

    private LinearLayout record_outer_ll;
    /**
     * Full paths of segments waiting to be merged. encodeAudio deletes those files and leaves only
     * the merged file's path in the list.
     */
    private ArrayList<String> mList = new ArrayList<String>();// 缓存录音文件名集合
    private TextView record_play_tv;
    private TextView record_play_tip_tv;
    private TextView record_complete_tip_tv;
    private LinearLayout record_btn_outer_layout;
    private LinearLayout layout_record_animation; // 录制话筒动画

    private static final int STATUS_PLAY_PREPARE = 0;
    private static final int STATUS_PLAY_PAUSE = 1;
    private static final int STATUS_PLAY_CONTINUE = 2;
    private static final int STATUS_PLAY_RESTART = 3;
    /**
     * Names what the next tap on the playback row does: PREPARE starts from scratch, PAUSE pauses,
     * CONTINUE resumes, and RESTART replays after completion.
     */
    private int playStatus = STATUS_PLAY_PREPARE;// 播放状态

    private MediaPlayer mMediaPlayer;// 录音播放器
    private ExecutorService service = Executors.newFixedThreadPool(10);
    private Visualizer mVisualizer;
    private Equalizer mEqualizer;
    private VisualizerView2 mVisualizerView;
    /**
     * Playback clock. It is non-null while scheduled and is removed when playback is paused,
     * stopped, restarted or completes.
     */
    Runnable playRunnable;

    /**
     * Three-frame loop used as the record button background while a segment is recording.
     */
    private AnimationDrawable mAnimation;

    /**
     * Modes for deleteAllFiles. INIT empties the whole directory, COMPLETED keeps only the file
     * named by audioRecordFileName, and TMP deletes only the file named by tmpAudioRecordFileName.
     */
    private final static int RECORDED_INIT_DELETE = 0;// 初始化删除
    private final static int RECORDED_COMPLETED_DELETE = 1;// 完成删除
    private final static int RECORDED_TMP_DELETE = 2;// 暂停删除

    public int currentPosition = 0;
    private QAModel mQAModel;

    /**
     * Starts the level meter. It reposts itself every 100 ms only while mRecorder is non-null, so
     * releasing the recorder ends the loop. Stop paths also remove it through voiceRunnable.
     */
    private void voicing() {
        voiceRunnable = new Runnable() {
            public void run() {
                if (mRecorder != null) {
                    // getMaxAmplitude returns the peak since the previous call. A peak of 1000
                    // gives ratio 10 and 20 * log10(10) = 20 dB. Any peak of 100 or less keeps db
                    // at 0, so the meter never goes negative.
                    double ratio = mRecorder.getMaxAmplitude() / 100.0;
                    double db = 0;// 分贝
                    if (ratio > 1) {
                        db = 20 * Math.log10(ratio);
                    }
                    voiceLineView.setVolume((int) (db));
                    handler.postDelayed(this, 100);
                }
            }
        };
        handler.postDelayed(voiceRunnable, 100);
    }

    private Runnable voiceRunnable;

    /**
     * Only builds the wake lock. Acquiring it is left to onResume, so it is held only while the
     * activity is visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_record);
        setToolbar("回答问题");
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Everything is rebuilt on each resume: the question is read again from the intent, the wake
     * lock is taken, and initView wipes the recording directory, so a recording does not survive
     * leaving and returning.
     */
    @Override
    public void onResume() {
        super.onResume();
        mQAModel = (QAModel) getIntent().getSerializableExtra("qamodel");
        // With reference counting off, one release in onPause undoes any number of acquires, so
        // repeated resumes cannot leave the lock held.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
        initView();
    }

    /**
     * A recording in progress is ended through pauseAudioRecord, which keeps a segment of 1000 ms
     * or more by merging it.
     */
    @Override
    public void onPause() {
        if (null != mRecorder) {
            pauseAudioRecord();
        }
        // The player and its effects are released here only when the activity is finishing.
        // Otherwise the stopMediaPlayer call in onStop releases the player.
        if (isFinishing()) {
            if (mMediaPlayer != null) {
                mVisualizer.release();
                mEqualizer.release();
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        // Balances the acquire in onResume.
        wakeLock.release();
        super.onPause();
    }

    /**
     * Deletes every segment file and empties mList, then resets recorder and playback state.
     */
    @Override
    protected void onStop() {
        if (mList != null && mList.size() > 0) // 释放资源
        {
            for (int i = 0; i < mList.size(); i++) {
                File file = new File(mList.get(i));
                if (file.exists()) {
                    file.delete();
                }
            }
            mList.clear();
        }
        // Released before resetAudioRecord runs, so that method finds no recorder to stop.
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }

        // Together these put the screen back into the PREPARE state with the playback row hidden.
        stopMediaPlayer();
        resetAudioRecord();
        super.onStop();
    }

    /**
     * Releases any recorder or player still held when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * The toolbar's home arrow finishes the activity through AppManager; other items are handled
     * by the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isBack = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                AppManager.getAppManager().finishActivity(this);
                isBack = true;
                break;
            default:
                isBack = super.onOptionsItemSelected(item);
                break;
        }
        return isBack;
    }

    private void showLoading() {
        LoadDialog.show(this, "正在努力加载...");
    }

    private void dismissLoading() {
        LoadDialog.dismiss(this);
    }

    /**
     * Prepares a blank recording screen. It makes sure the directory exists, deletes every file in
     * it, binds the views and fills the question header from mQAModel. It runs on each resume and
     * must run after mQAModel is read.
     */
    public void initView() {
        File file = new File(getAudioRecordFilePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        deleteAllFiles(RECORDED_INIT_DELETE);

        record_outer_ll = (LinearLayout) findViewById(R.id.record_outer_ll);
        record_outer_ll.setVisibility(View.GONE);
        record_outer_ll.setOnClickListener(this);
        record_play_tv = (TextView) findViewById(R.id.record_play_tv);
        record_play_tip_tv = (TextView) findViewById(R.id.record_play_tip_tv);
        voiceLineView = (VoiceLineView) findViewById(R.id.voice_line_view);
        mVisualizerView = (VisualizerView2) findViewById(R.id.visualizer_view);
        layout_record_animation = (LinearLayout) findViewById(R.id.layout_record_animation);

        qa_content_tv = (TextView) findViewById(R.id.qa_content_tv);
        qa_content_tv.setText(mQAModel.getQuestion());

        question_paying_tv = (TextView) findViewById(R.id.question_paying_tv);
        question_paying_tv.setText("¥ " + mQAModel.getPaying());

        iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);
        Glide.with(this)
                .load(mQAModel.getQuestionerAvatar())
                .placeholder(R.drawable.em_default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv_avatar);
        questioner_nick_tv = (TextView) findViewById(R.id.questioner_nick_tv);
        questioner_nick_tv.setText(mQAModel.getQuestionerNick());
        questioner_school_tv = (TextView) findViewById(R.id.questioner_school_tv);
        questioner_school_tv.setText(mQAModel.getQuestionerSchool());
        create_question_time_tv = (TextView) findViewById(R.id.create_question_time_tv);
        create_question_time_tv.setText(mQAModel.getCreateQuestionDate());

        // Starts as a fresh timestamp; encodeAudio replaces it with each merged file's name.
        audioRecordFileName = TimeUtils.getTimestamp();

        // This separately inflated copy of the layout only backs popAddWindow. The findViewById
        // calls below read the activity's own content view.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_add_record, null);
        tvRecordTime = (TextView) findViewById(R.id.tv_time);
        btnRecord = (ImageView) findViewById(R.id.iv_btn_record);
        btnRecord.setOnClickListener(this);
        resetRecord = findViewById(R.id.btn_record_reset);
        recordOver = findViewById(R.id.btn_record_complete);
        resetRecord.setOnClickListener(this);
        recordOver.setOnClickListener(this);

        audioRecordNextImage = (ImageView) findViewById(R.id.recrod_complete_img);
        audioRecordNextText = (TextView) findViewById(R.id.record_complete_txt);
        popAddWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popAddWindow.setFocusable(true);
        popAddWindow.setAnimationStyle(R.style.record_pop_anim);
        popAddWindow.setBackgroundDrawable(new BitmapDrawable());

        record_complete_tip_tv = (TextView) findViewById(R.id.record_complete_tip_tv);
        // The tip text walks the user through the flow. Starting, recording, continuing, playing,
        // resetting and completing each set their own string.
        record_complete_tip_tv.setText(getString(R.string.record_start_tip_tv));

        record_btn_outer_layout = (LinearLayout) findViewById(R.id.record_btn_outer_layout);
        record_btn_outer_layout.setVisibility(View.VISIBLE);

        // Three frames of 100 ms each, looping, so one cycle takes 300 ms.
        mAnimation = new AnimationDrawable();
        mAnimation.addFrame(ContextCompat.getDrawable(this, R.drawable.mac_press_1), 100);
        mAnimation.addFrame(ContextCompat.getDrawable(this, R.drawable.mac_press_2), 100);
        mAnimation.addFrame(ContextCompat.getDrawable(this, R.drawable.mac_press_3), 100);
        mAnimation.setOneShot(false);
    }

    /**
     * Drives the record button from recordStatus. PREPARE starts a new answer from an empty list,
     * RECORDING ends the current segment, and PAUSE records another segment that the next stop
     * merges onto the earlier ones.
     */
    public void handleRecord() {
        switch (recordStatus) {
            case STATUS_PREPARE: {
                // A new answer counts from zero. The PAUSE branch leaves voiceLength alone, so its
                // timer continues the total.
                voiceLength = 0;
                timing();

                // Playback is stopped so the player and the recorder never run together.
                stopMediaPlayer();
                record_outer_ll.setVisibility(View.GONE);
                resetRecord.setVisibility(View.INVISIBLE);
                recordOver.setVisibility(View.INVISIBLE);
                mVisualizerView.setVisibility(View.GONE);
                voiceLineView.setVisibility(View.VISIBLE);
                record_complete_tip_tv.setText(getString(R.string.recording_tip_tv));

                btnRecord.setBackgroundDrawable(mAnimation);
                if (mAnimation != null && !mAnimation.isRunning())
                    mAnimation.start();

                recordStatus = STATUS_RECORDING;

                // Earlier paths are forgotten here, and the INIT delete below removes their files.
                if (mList != null) {
                    mList.clear();
                }

                // Recording writes to external storage, so it is refused when that is not mounted.
                if (!Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(this, "SD卡状态异常，无法录音！", Toast.LENGTH_LONG).show();
                    return;
                }

                tmpAudioRecordFileName = TimeUtils.getTimestamp();
                isPause = false;
                // A recorder is only created when none is held. If one already exists, the failure
                // toast is shown instead of recording twice.
                if (mRecorder == null) {
                    mRecorder = new MediaRecorder();
                    // MediaRecorder needs the source, then the output format, then the encoder,
                    // all before prepare. AMR-NB matches the .amr extension the paths use.
                    mRecorder.reset();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频来源，麦克风
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 输出格式
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 编码方式
                    // Wipes the directory so the first segment starts with no old files beside it.
                    deleteAllFiles(RECORDED_INIT_DELETE);

                    // Removes any file with the same timestamp name before the recorder writes
                    // there.
                    File file = new File(getAmrFilePath(tmpAudioRecordFileName));
                    if (file.exists()) {
                        file.delete();
                    }
                    mRecorder
                            .setOutputFile(getAmrFilePath(tmpAudioRecordFileName));
                    try {
                        // If prepare fails, the recorder is reset, released and nulled, so the
                        // next attempt builds a new one.
                        mRecorder.prepare();
                    } catch (IOException e) {
                        Toast.makeText(this, "录音器启动失败，请返回重试！",
                                Toast.LENGTH_LONG).show();
                        if (mRecorder != null) {
                            mRecorder.reset();
                            mRecorder.release();
                            mRecorder = null;
                            return;
                        }
                    }
                    mRecorder.start(); // 开始录音
                    // Taken right after start, so the 1000 ms minimum measures actual recording
                    // time.
                    limitTime = System.currentTimeMillis();
                    voicing();
                } else {
                    Toast.makeText(this, "录音器启动失败，请返回重试！",
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            case STATUS_RECORDING: {
                // Switches the view from the playback waveform back to the level meter and stops
                // both repeating runnables before the recorder is released.
                mVisualizerView.setVisibility(View.GONE);
                voiceLineView.setVisibility(View.VISIBLE);
                if (handler != null && voiceRunnable != null) {
                    handler.removeCallbacks(voiceRunnable);
                    voiceRunnable = null;
                }
                if (handler != null && timingRunnable != null) {
                    handler.removeCallbacks(timingRunnable);
                    timingRunnable = null;
                }
                // A segment under 1000 ms is dropped. It is not added to mList, so the last merged
                // file stays as it was, and playback and submit go back to it.
                if (System.currentTimeMillis() - limitTime < 1000) {
                    Toast.makeText(this, "录音时间长度不得低于1秒钟！", Toast.LENGTH_SHORT).show();
                    deleteAllFiles(RECORDED_TMP_DELETE);
                    tmpAudioRecordFileName = audioRecordFileName;
                    if (mRecorder != null) {
                        mRecorder.stop();
                        mRecorder.release();
                        mRecorder = null;
                    }
                } else if (System.currentTimeMillis() - limitTime >= 1000) {
                    // The recorder is stopped first so the segment file is complete before
                    // encodeAudio reads it.
                    if (mRecorder != null) {
                        mRecorder.stop();
                        mRecorder.release();
                        mRecorder = null;
                    }
                    isPause = true;
                    // After encodeAudio the list again holds one path. Example: merged file A plus
                    // new segment B yields a new file C holding A followed by B without its
                    // header, and A and B are deleted.
                    mList.add(getAmrFilePath(tmpAudioRecordFileName));
                    encodeAudio();
                    // Reset and complete become available once at least one segment has been kept.
                    resetRecord.setVisibility(View.VISIBLE);
                    recordOver.setVisibility(View.VISIBLE);
                }

                btnRecord.setBackgroundResource(R.drawable.mac_normal);
                if (mAnimation != null && mAnimation.isRunning())
                    mAnimation.stop();

                isPause = true;
                recordStatus = STATUS_PAUSE;
                record_complete_tip_tv.setText(getString(R.string.record_continue_tip_tv));

                // Shows the playback row so the answer so far can be heard.
                record_outer_ll.setVisibility(View.VISIBLE);
                break;
            }
            // Continues the answer with a new segment name and a new recorder. The timer resumes
            // from the current voiceLength.
            case STATUS_PAUSE: {
                timing();

                record_outer_ll.setVisibility(View.GONE);
                resetRecord.setVisibility(View.INVISIBLE);
                recordOver.setVisibility(View.INVISIBLE);
                stopMediaPlayer();
                record_complete_tip_tv.setText(getString(R.string.recording_tip_tv));

                btnRecord.setBackgroundDrawable(mAnimation);
                if (mAnimation != null && !mAnimation.isRunning())
                    mAnimation.start();

                recordStatus = STATUS_RECORDING;

                // Each segment gets its own timestamp name, so it never overwrites the merged file
                // it will be joined to.
                tmpAudioRecordFileName = TimeUtils.getTimestamp();

                isPause = false;
                if (mRecorder == null) {
                    mRecorder = new MediaRecorder();
                    mRecorder.reset();
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频来源，麦克风
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 输出格式

                    File file = new File(getAmrFilePath(tmpAudioRecordFileName));
                    if (file.exists()) {
                        file.delete();
                    }
                    mRecorder
                            .setOutputFile(getAmrFilePath(tmpAudioRecordFileName));
                    // Called after the output file here, which MediaRecorder allows as long as it
                    // comes after setOutputFormat and before prepare.
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 编码方式
                    try {
                        mRecorder.prepare();
                    } catch (IOException e) {
                        Toast.makeText(this, "录音器启动失败，请返回重试！",
                                Toast.LENGTH_LONG).show();
                        mRecorder.reset();
                        mRecorder.release();
                        mRecorder = null;
                        return;
                    }
                    mRecorder.start();
                    limitTime = System.currentTimeMillis();
                    voicing();
                }
            }
            break;
        }
    }

    /**
     * Ends the current segment without user input and is used by onPause. It applies the same 1000
     * ms rule and merge as the RECORDING branch of handleRecord, but leaves the playback row as it
     * is.
     */
    public void pauseAudioRecord() {
        mVisualizerView.setVisibility(View.GONE);
        voiceLineView.setVisibility(View.VISIBLE);
        if (handler != null && voiceRunnable != null) {
            handler.removeCallbacks(voiceRunnable);
            voiceRunnable = null;
        }
        if (handler != null && timingRunnable != null) {
            handler.removeCallbacks(timingRunnable);
            timingRunnable = null;
        }
        // Example: pausing 400 ms into a segment lands here and deletes that segment's file.
        if (System.currentTimeMillis() - limitTime < 1000) {
            Toast.makeText(this, "录音时间长度不得低于1秒钟！", Toast.LENGTH_SHORT).show();
            deleteAllFiles(RECORDED_TMP_DELETE);
            tmpAudioRecordFileName = audioRecordFileName;
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
        } else if (System.currentTimeMillis() - limitTime >= 1000) {
            if (mRecorder != null) {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            }
            mList.add(getAmrFilePath(tmpAudioRecordFileName));
            encodeAudio();
            resetRecord.setVisibility(View.VISIBLE);
            recordOver.setVisibility(View.VISIBLE);
        }

        btnRecord.setBackgroundResource(R.drawable.mac_normal);
        if (mAnimation != null && mAnimation.isRunning())
            mAnimation.stop();

        isPause = true;
        recordStatus = STATUS_PAUSE;
        record_complete_tip_tv.setText(getString(R.string.record_continue_tip_tv));
    }

    /**
     * Called by the timer when MAX_LENGTH is passed. It leaves recordStatus at PAUSE, so the next
     * tap starts a new segment. The segment being recorded joins the merge. The level loop stops
     * by itself once mRecorder is null.
     */
    public void stopAudioRecord() {

        resetRecord.setVisibility(View.VISIBLE);
        recordOver.setVisibility(View.VISIBLE);


        btnRecord.setBackgroundResource(R.drawable.mac_normal);
        if (mAnimation != null && mAnimation.isRunning())
            mAnimation.stop();

        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }

        isPause = false;
        // No 1000 ms check is made here; the current segment is added whatever its length.
        mList.add(getAmrFilePath(tmpAudioRecordFileName));
        encodeAudio();

        // When called from the timer, the runnable returns without reposting after this method, so
        // removing it here only clears the field.
        if (null != handler && null != timingRunnable) {
            handler.removeCallbacks(timingRunnable);
            timingRunnable = null;
        }

        recordStatus = STATUS_PAUSE;
        record_complete_tip_tv.setText(getString(R.string.record_play_tip_tv));
    }

    /**
     * Joins every segment listed in mList into one new .amr file named by a fresh timestamp. The
     * first segment is copied whole and later ones lose their header, so the result carries a
     * single AMR header. Afterwards tmpAudioRecordFileName and audioRecordFileName name the merged
     * file, which playback reads.
     */
    private void encodeAudio() {

        // A fresh timestamp means the output never shares a name with one of the inputs it reads.
        tmpAudioRecordFileName = TimeUtils.getTimestamp();

        File out = new File(getAmrFilePath(tmpAudioRecordFileName));
        if (out.exists()) {
            out.delete();
        }

        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileOutputStream = new FileOutputStream(getAmrFilePath(tmpAudioRecordFileName));// 编码之后文件存放位置
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Segments are concatenated in list order, which is the order they were recorded.
        try {
            for (int i = 0; i < mList.size(); i++) {
                byte buffer[] = null;
                int length = 0;
                File file = new File(mList.get(i));
                fileInputStream = new FileInputStream(file);

                // The buffer is sized by available(), which for a local file is its remaining
                // length, so each segment is normally read in one call and written in one.
                buffer = new byte[fileInputStream.available()];
                length = buffer.length;

                // Segment 0 is either the previous merged file or the first raw segment; either
                // way, its header is the one the output keeps.
                if (i == 0) {
                    while (fileInputStream.read(buffer) != -1) {
                        fileOutputStream.write(buffer, 0, length);
                    }
                } else {
                    // 后续片段跳过 6 字节的 AMR 文件头
                    while (fileInputStream.read(buffer) != -1) {
                        int offset = 6;
                        fileOutputStream.write(buffer, offset, length - offset);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "录音合成出错，请重试！",
                    Toast.LENGTH_LONG).show();
        } finally {
            try {
                fileOutputStream.flush();
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Inputs are deleted only after the output is flushed. The list then names just the merged
        // file, so the next merge reads it as segment 0 and keeps its header.
        for (int i = 0; i < mList.size(); i++) {
            File file = new File(mList.get(i));
            if (file.exists())
                file.delete();
        }
        mList.clear();
        mList.add(getAmrFilePath(tmpAudioRecordFileName));
        audioRecordFileName = tmpAudioRecordFileName;
    }

    /**
     * Renames between two full paths. Equal names or a missing source do nothing. If the target
     * exists, it is deleted and the rename retried by recursion, which then takes the renameTo
     * branch.
     */
    public void renameFile(String oldname, String newname) {
        if (!oldname.equals(newname)) {// 新的文件名和以前文件名不同时,才有必要进行重命名
            File oldfile = new File(oldname);
            File newfile = new File(newname);
            if (oldfile.exists()) {
                if (newfile.exists()) {
                    newfile.delete();
                    renameFile(oldname, newname);
                } else {
                    oldfile.renameTo(newfile);
                    oldfile.delete();
                }
            }
        }
    }

    /**
     * Works like the two-argument form, except that both names are first joined to path with the
     * platform separator.
     */
    public void renameFile(String path, String oldname, String newname) {
        if (!oldname.equals(newname)) {// 新的文件名和以前文件名不同时,才有必要进行重命名
            File oldfile = new File(path + File.separator + oldname);
            File newfile = new File(path + File.separator + newname);
            if (oldfile.exists()) {
                if (newfile.exists()) {
                    newfile.delete();
                    renameFile(path, oldname, newname);
                } else {
                    oldfile.renameTo(newfile);
                }
            }
        }
    }

    /**
     * Returns everything to the PREPARE state. Playback stops, every file in the directory is
     * deleted, the counter and clock go back to zero, the buttons are restored and any recorder is
     * released. Used by the reset button and by onStop.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void resetAudioRecord() {
        record_outer_ll.setVisibility(View.GONE);
        stopMediaPlayer();
        mVisualizerView.setVisibility(View.GONE);
        voiceLineView.setVisibility(View.VISIBLE);

        deleteAllFiles(RECORDED_INIT_DELETE);
        recordStatus = STATUS_PREPARE;
        voiceLength = 0;
        tvRecordTime.setText(TimeUtils.convertMilliSecondToMinute2(voiceLength));
        layout_record_animation.setVisibility(View.VISIBLE);

        tvRecordTime.setVisibility(View.VISIBLE);
        // Restores the complete button's icon and its submit label.
        audioRecordNextImage.setImageResource(R.drawable.radio_save);
        audioRecordNextText.setText(R.string.submit);

        btnRecord.setBackgroundResource(R.drawable.mac_normal);
        if (mAnimation != null && mAnimation.isRunning())
            mAnimation.stop();

        resetRecord.setVisibility(View.INVISIBLE);
        recordOver.setVisibility(View.INVISIBLE);

        isPause = false;
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * The length timer. Each tick adds 100 ms to voiceLength and redraws the clock. Example: after
     * 2900 ticks voiceLength is 290000, which equals MAX_LENGTH - 10000, so the clock turns red.
     * At 3001 ticks it passes 300000 and the recording is stopped.
     */
    private void timing() {
        timingRunnable = new Runnable() {
            public void run() {
                voiceLength += 100;
                if (voiceLength >= MAX_LENGTH - 10 * 1000) {
                    tvRecordTime.setTextColor(getResources().getColor(R.color.red_n));
                } else {
                    tvRecordTime.setTextColor(Color.WHITE);
                }
                // Returning here without reposting ends the timer; stopAudioRecord then clears the
                // field.
                if (voiceLength > MAX_LENGTH) {
                    showLoading();
                    stopAudioRecord();
                    dismissLoading();
                    return;
                } else {
                    tvRecordTime.setText(TimeUtils.convertMilliSecondToMinute2(voiceLength));
                }
                handler.postDelayed(this, 100);
            }
        };
        handler.postDelayed(timingRunnable, 100);
    }

    /**
     * Routes taps for the playback row, the reset and complete buttons and the record button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_outer_ll: {
                handleMediaPlay();
                break;
            }
            case R.id.btn_record_reset: {
                // resetAudioRecord leaves the tip alone, so the text set here is what the user
                // sees after a reset.
                record_complete_tip_tv.setText(getString(R.string.record_reset_tip_tv));
                resetAudioRecord();
                break;
            }
            case R.id.iv_btn_record: {
                handleRecord();
                break;
            }
            // Finishing stops playback, the timers and the recorder. A segment still recording is
            // kept only if it lasted at least 1000 ms. It then uploads the file named by
            // tmpAudioRecordFileName.
            case R.id.btn_record_complete: {
                showLoading();
                // Playback and both recording runnables stop before the upload, so nothing keeps
                // changing the file or the clock.
                stopMediaPlayer();

                if (handler != null && voiceRunnable != null) {
                    handler.removeCallbacks(voiceRunnable);
                    voiceRunnable = null;
                }

                if (handler != null && timingRunnable != null) {
                    handler.removeCallbacks(timingRunnable);
                    timingRunnable = null;
                }

                btnRecord.setBackgroundResource(R.drawable.mac_normal);
                if (mAnimation != null && mAnimation.isRunning())
                    mAnimation.stop();

                if (mRecorder != null) {
                    mRecorder.stop();
                    mRecorder.release();
                    mRecorder = null;
                    // A segment shorter than 1000 ms is deleted rather than listed.
                    if (System.currentTimeMillis() - limitTime < 1000) {
                        deleteAllFiles(RECORDED_TMP_DELETE);
                    } else if (System.currentTimeMillis() - limitTime >= 1000) {
                        mList.add(getAmrFilePath(tmpAudioRecordFileName));
                    }
                }

                isPause = true;
                // The next record tap starts a new answer, clearing the list and wiping the
                // directory.
                recordStatus = STATUS_PREPARE;
                record_complete_tip_tv.setText(getString(R.string.record_complete_tip_tv));

                // When the named file is missing, the loading dialog is dismissed and nothing is
                // sent.
                File file = new File(getAmrFilePath(tmpAudioRecordFileName));
                if (!file.exists()) {
                    dismissLoading();
                    NToast.shortToast(AnswerRecordActivity.this, "文件不存在");
                    return;
                }

                // No headers are set; the map is passed empty.
                Map<String, String> headers = new HashMap<String, String>();
                Map<String, String> params = new HashMap<String, String>();

                // questionID comes from the model read in onResume.
                params.put("questionID", mQAModel.getId());
                params.put("userID", UserHelper.getLastLoginUserID(this, ""));
                // soundTime is the tick counter in milliseconds.
                params.put("soundTime", voiceLength + "");

                String url = "https://203.0.113.10:8443/salt/salt2rice/answer/create";
                // This id is handed back to both callbacks as their id argument.
                int requestID = 101;


                // Posts the file under the part name file, with the timestamp name plus .amr as
                // its filename, together with params.
                OkHttpUtils.post()
                        .addFile("file", tmpAudioRecordFileName + ".amr", file)
                        .url(url)
                        .params(params)
                        .headers(headers)
                        .id(requestID)
                        .build()
                        .execute(new StringCallback() {
                            // On a transport error the screen stays open, so the user can press
                            // complete again.
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                dismissLoading();
                                NToast.shortToast(AnswerRecordActivity.this, "文件提交失败");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // optInt returns 0 when resultCode is missing, so only an explicit
                                // 200 counts as success.
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int resultCode = jsonObject.optInt("resultCode");
                                    if (200 == resultCode) {
                                        // On success the directory and the list are emptied before
                                        // the activity closes, leaving no audio behind.
                                        deleteAllFiles(RECORDED_INIT_DELETE);
                                        for (int i = 0; i < mList.size(); i++) {
                                            File file = new File(mList.get(i));
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                        mList.clear();
                                        dismissLoading();
                                        finish();
                                    } else {
                                        NToast.shortToast(AnswerRecordActivity.this, "提交失败,请重新提交");
                                        dismissLoading();
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not JSON only dismisses the dialog; no
                                    // message is shown.
                                    dismissLoading();
                                    e.printStackTrace();
                                }
                            }
                        });

                break;
            }
            default:
                break;
        }
    }

    /**
     * Drives the playback row from playStatus. Each branch sets the state that the following tap
     * will use.
     */
    private void handleMediaPlay() {
        switch (playStatus) {
            // The first tap stops both recording runnables and sets recordStatus to PAUSE, so a
            // later record tap adds a segment instead of starting over. It then plays the file
            // named by tmpAudioRecordFileName from the start.
            case STATUS_PLAY_PREPARE: {
                playStatus = STATUS_PLAY_PAUSE;

                resetRecord.setVisibility(View.VISIBLE);
                recordOver.setVisibility(View.VISIBLE);
                btnRecord.setBackgroundResource(R.drawable.mac_normal);
                if (mAnimation != null && mAnimation.isRunning())
                    mAnimation.stop();


                isPause = true;
                if (handler != null && timingRunnable != null) {
                    handler.removeCallbacks(timingRunnable);
                    timingRunnable = null;
                }

                if (handler != null && voiceRunnable != null) {
                    handler.removeCallbacks(voiceRunnable);
                    voiceRunnable = null;
                }
                recordStatus = STATUS_PAUSE;
                record_complete_tip_tv.setText(getString(R.string.record_play_tip_tv));

                File initFile = new File(getAmrFilePath(tmpAudioRecordFileName));
                startPlay(initFile);
                break;
            }
            case STATUS_PLAY_PAUSE: {
                playStatus = STATUS_PLAY_CONTINUE;
                // Pausing only acts while the player is running; otherwise only the state
                // advances.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    record_play_tv.setBackgroundResource(R.drawable.record_audio_play);
                    mMediaPlayer.pause();

                    if (handler != null && playRunnable != null) {
                        handler.removeCallbacks(playRunnable);
                        playRunnable = null;
                    }
                    // While paused, visualizer capture is off and the volume keys return to the
                    // system stream.
                    mVisualizer.setEnabled(false);
                    setVolumeControlStream(AudioManager.STREAM_SYSTEM);
                    record_btn_outer_layout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case STATUS_PLAY_CONTINUE: {
                playStatus = STATUS_PLAY_PAUSE;
                if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                    // The clock was removed on pause, so it is scheduled again here.
                    playTiming();
                    record_play_tv.setBackgroundResource(R.drawable.record_audio_play_pause);
                    setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    // The record buttons are hidden while audio plays.
                    record_btn_outer_layout.setVisibility(View.GONE);

                }
                break;
            }
            // Reached after completion, when the listener has already released the player, so
            // restartPlay builds a new one.
            case STATUS_PLAY_RESTART: {
                playStatus = STATUS_PLAY_PAUSE;

                resetRecord.setVisibility(View.VISIBLE);
                recordOver.setVisibility(View.VISIBLE);
                btnRecord.setBackgroundResource(R.drawable.mac_normal);
                if (mAnimation != null && mAnimation.isRunning())
                    mAnimation.stop();

                recordStatus = STATUS_PAUSE;
                record_complete_tip_tv.setText(getString(R.string.record_play_tip_tv));

                File continueFile = new File(getAmrFilePath(tmpAudioRecordFileName));
                restartPlay(continueFile);
                break;
            }
        }
    }

    /**
     * Builds a new player for the file, attaches a fresh visualizer and equalizer to its session,
     * and starts it along with the 1 s clock. If the file is missing nothing is played, though the
     * waveform view and pause icon are still shown.
     */
    private void startPlay(File file) {
        mVisualizerView.setVisibility(View.VISIBLE);
        voiceLineView.setVisibility(View.GONE);
        record_play_tv.setBackgroundResource(R.drawable.record_audio_play_pause);

        if (file.exists()) {
            // MediaPlayer.create prepares the player, so start can follow without a prepare call.
            mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));
            setupVisualizerFxAndUI();
            setupEqualizerFxAndUI();
            mVisualizer.setEnabled(true);
            // On completion the clock is stopped, the label reset, the player released and nulled,
            // and playStatus set to RESTART, so the next tap builds a fresh player.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (handler != null && playRunnable != null) {
                        handler.removeCallbacks(playRunnable);
                        playRunnable = null;
                    }

                    playStatus = STATUS_PLAY_RESTART;
                    mVisualizer.setEnabled(false);
                    setVolumeControlStream(AudioManager.STREAM_SYSTEM);
                    record_play_tv.setBackgroundResource(R.drawable.record_audio_play);
                    record_play_tip_tv.setText("00:00");

                    mMediaPlayer.stop();
                    try {
                        mMediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mMediaPlayer = null;
                    if (handler != null
                            && playRunnable != null) {
                        handler.removeCallbacks(playRunnable);
                        playRunnable = null;
                    }
                }
            });
            // While audio plays, the volume keys control the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mMediaPlayer.start();
            record_btn_outer_layout.setVisibility(View.VISIBLE);
            playTiming();
        }
    }

    /**
     * Replays a file from the start. It hides the record buttons, stops the clock, releases any
     * current player and builds a new one with fresh effects.
     */
    private void restartPlay(File file) {
        record_btn_outer_layout.setVisibility(View.GONE);
        if (handler != null && playRunnable != null) {
            handler.removeCallbacks(playRunnable);
            playRunnable = null;
        }

        mVisualizerView.setVisibility(View.VISIBLE);
        voiceLineView.setVisibility(View.GONE);
        record_play_tv.setBackgroundResource(R.drawable.record_audio_play_pause);

        if (file.exists()) {
            // A player still held is stopped and released before a new one is made for the same
            // file.
            if (mMediaPlayer != null) {
                record_play_tip_tv.setText("00:00");
                mMediaPlayer.stop();
                try {
                    mMediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMediaPlayer = null;
                if (handler != null
                        && playRunnable != null) {
                    handler.removeCallbacks(playRunnable);
                    playRunnable = null;
                }
            }

            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));

                setupVisualizerFxAndUI();
                setupEqualizerFxAndUI();
                mVisualizer.setEnabled(true);
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playStatus = STATUS_PLAY_RESTART;
                        mVisualizer.setEnabled(false);
                        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
                        record_play_tv.setBackgroundResource(R.drawable.record_audio_play);
                        record_play_tip_tv.setText("00:00");

                        mMediaPlayer.stop();
                        try {
                            mMediaPlayer.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mMediaPlayer = null;
                        if (handler != null
                                && playRunnable != null) {
                            handler.removeCallbacks(playRunnable);
                            playRunnable = null;
                        }
                    }
                });
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                mMediaPlayer.start();
            }
            // The clock starts whenever the file exists, whichever branch above ran.
            playTiming();
        }
    }

    /**
     * Ends playback and resets the row to PREPARE. The clock is removed, the labels go back to the
     * play icon and 00:00, and the player is released and nulled. The visualizer is disabled and
     * the volume keys return to the system stream only when a player was held.
     */
    private void stopMediaPlayer() {
        if (handler != null
                && playRunnable != null) {
            handler.removeCallbacks(playRunnable);
            playRunnable = null;
        }
        playStatus = STATUS_PLAY_PREPARE;

        mVisualizerView.setVisibility(View.GONE);
        voiceLineView.setVisibility(View.VISIBLE);
        record_play_tv.setBackgroundResource(R.drawable.record_audio_play);
        record_btn_outer_layout.setVisibility(View.VISIBLE);
        record_play_tip_tv.setText("00:00");
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            try {
                mMediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaPlayer = null;

            mVisualizer.setEnabled(false);
            setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        }
    }

    private void setupEqualizerFxAndUI() {
        // Priority 0, attached to the current player's session. A new Equalizer is created for
        // each player, and the previous one is released.
        if (mEqualizer != null) {
            mEqualizer.release();
        }
        mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
        // No band levels are set, so the equalizer runs with its default settings.
        mEqualizer.setEnabled(true);
    }

    /**
     * Uses the largest capture size and waveform data only (waveform true, FFT false), at half the
     * maximum capture rate. The previous player's visualizer is released first.
     */
    private void setupVisualizerFxAndUI() {
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        // Bound to the current player's session, so this method must be called after mMediaPlayer
        // is assigned.
        mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());

        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

            public void onWaveFormDataCapture(Visualizer visualizer,
                                              byte[] bytes, int samplingRate) {
                // Each waveform capture is passed straight to the view for drawing.
                mVisualizerView.updateVisualizer(bytes);
            }

            public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                         int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        mVisualizer.setEnabled(true);
    }

    /**
     * The playback clock. Every 1000 ms it shows getCurrentPosition while the player is playing.
     * While a player exists but is not playing, it reschedules without updating, and it ends once
     * mMediaPlayer is null. Example: a position of 65000 ms is passed to
     * TimeUtils.convertMilliSecondToMinute2 for display.
     */
    private void playTiming() {
        playRunnable = new Runnable() {
            public void run() {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer != null
                            && mMediaPlayer.isPlaying()) {
                        int currentTime = mMediaPlayer.getCurrentPosition();
                        record_play_tip_tv.setText(TimeUtils.convertMilliSecondToMinute2(currentTime));
                    }
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(playRunnable, 1000);
    }

    /**
     * Deletes files in the recording directory by mode. Each check compares the full path from
     * listFiles with getAmrFilePath, which joins the same absolute directory path to the name, so
     * a name T matches the file T.amr in that directory.
     */
    public void deleteAllFiles(int deleteMode) {
        File dir = new File(getAudioRecordFilePath());
        File[] files = dir.listFiles();
        switch (deleteMode) {
            case RECORDED_INIT_DELETE:
                for (File file : files) {
                    file.delete();
                }
                break;
            case RECORDED_COMPLETED_DELETE:
                for (File file : files) {
                    if (!file.getPath().equals(getAmrFilePath(audioRecordFileName))) {
                        file.delete();
                    }
                }
                break;
            case RECORDED_TMP_DELETE:
                for (File file : files) {
                    if (file.getPath().equals(getAmrFilePath(tmpAudioRecordFileName))) {
                        file.delete();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the absolute path of Constants.AUDIO_DIRECTORY, creating the directory when absent.
     * It returns null when external storage is not mounted.
     */
    public static String getAudioRecordFilePath() {
        String path = null;
        if (isSDCardAvaliable()) {
            File mFile = new File(Constants.AUDIO_DIRECTORY);
            if (!mFile.exists()) {
                try {
                    mFile.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            path = mFile.getAbsolutePath();
        }
        return path;
    }

    /**
     * 是否有存在sd卡
     *
     * @return true:存在,false:不存在
     */
    public static boolean isSDCardAvaliable() {
        // The constant is the receiver of equals, so a null state string gives false instead of
        // throwing.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * Joins the directory, the separator and the bare name, then appends .amr. Segment, merged and
     * upload paths are all built here.
     */
    public static String getAmrFilePath(String audioRecordFileName) {
        return getAudioRecordFilePath() + File.separator + audioRecordFileName
                + ".amr";
    }
}
