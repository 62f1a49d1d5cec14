/*
 * Records a spoken answer to a question as one or more AMR segments, plays back what has been
 * recorded so far, and uploads the merged recording as a multipart form. Taps on the record button
 * drive handleRecord through its prepare, recording and pause states. Each pause or time-out stops
 * the MediaRecorder, appends the segment path to mList and calls encodeAudio, which joins mList
 * into a fresh temporary file that then becomes the only entry of mList. Playback merges the same
 * way, then starts a MediaPlayer whose FFT data feeds the visualizer, and its own playStatus cycle
 * tracks play, pause, resume and replay. Completing merges mList into the file named by
 * audioRecordFileName with encodeAudio2 and posts it; a result code of 200 empties the recording
 * directory and closes the activity.
 */
package com.garnenor.app.qa.aui;

import android.annotation.SuppressLint;
import android.graphics.Color;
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
import com.garnenor.app.utils.okhttp.builder.PostFormBuilder;
import com.garnenor.app.utils.okhttp.callback.StringCallback;
import com.garnenor.app.utils.voiceline.VoiceLineView;
import com.garnenor.app.widget.CircleImageView;
import com.garnenor.app.widget.LoadDialog;
import com.garnenor.app.widget.VisualizerView;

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
 * Implements OnClickListener, so taps on the record, reset, complete and playback views all go
 * through onClick into the recording and playback state machines.
 */
public class AnswerRecordActivity3 extends BaseToolbarActivity implements
		View.OnClickListener {

	/**
	 * Recording states held in recordStatus. PREPARE means the next tap starts a brand-new
	 * recording and empties the directory. RECORDING means a MediaRecorder is writing a segment.
	 * PAUSE means the segments so far are merged and the next tap opens a new one.
	 */
	private static final int STATUS_PREPARE = 0;

	private static final int STATUS_RECORDING = 1;

	private static final int STATUS_PAUSE = 2;

	/**
	 * Modes for deleteAllFiles. INIT empties the recording directory. COMPLETED keeps only the
	 * final file named by audioRecordFileName. TMP removes only the file named by
	 * tmpAudioRecordFileName.
	 */
	private static final int RECORDED_INIT_DELETE = 0;
	private static final int RECORDED_COMPLETED_DELETE = 1;
	private static final int RECORDED_TMP_DELETE = 2;

	/**
	 * Playback states held in playStatus, each naming what the next tap on the playback view does.
	 * PREPARE merges and starts playing, PAUSE pauses running playback, CONTINUE resumes it, and
	 * RESTART, set on completion, replays from the start.
	 */
	private static final int STATUS_PLAY_PREPARE = 0;
	private static final int STATUS_PLAY_PAUSE = 1;
	private static final int STATUS_PLAY_CONTINUE = 2;
	private static final int STATUS_PLAY_RESTART = 3;

	/**
	 * 波形VisualizerView高度（dp）
	 */
	private static final float VISUALIZER_HEIGHT_DIP = 160f;
	private ImageView btnRecord;
	private TextView tvRecordTime;
	private LinearLayout layout_record_animation;
	private ImageView audioRecordNextImage;
	private TextView audioRecordNextText;

	private int recordStatus = STATUS_PREPARE;

	/**
	 * Created while the activity is constructed, so it posts to the main looper. timingRunnable
	 * and voiceRunnable both run on it, and each holder is nulled once its callbacks are removed.
	 */
	private Handler handler = new Handler();
	private Runnable timingRunnable, voiceRunnable;
	private MediaRecorder mRecorder = null;
	/**
	 * Elapsed recording time in milliseconds across all segments. Each timer tick adds 100, and it
	 * is zeroed only when a fresh recording starts or is reset. Because it is static, every
	 * instance of this activity shares it.
	 */
	private static int voiceLength = 0;
	/**
	 * 600 * 500 = 300000 ms, so five minutes of total recording.
	 */
	private static final int MAX_LENGTH = 600 * 500;// 最大录音时长

	/**
	 * Base name, without directory or .amr, of the final merged file that is uploaded. Each run of
	 * initView takes a new timestamp for it.
	 */
	private String audioRecordFileName;
	/**
	 * Base name of the segment being recorded or, after encodeAudio, of the merged temporary file.
	 * Both playback and TMP deletion resolve it through getAmrFilePath.
	 */
	private String tmpAudioRecordFileName;
	
	/**
	 * Wall-clock time of the last MediaRecorder.start. A segment stopped less than 1000 ms after
	 * this is deleted instead of being merged.
	 */
	private long limitTime = 0l;

	private boolean isPause = false;
	private boolean isPausePlay = false;

	/**
	 * Paths of AMR files waiting to be merged, in recording order. After every encodeAudio it
	 * holds exactly the one merged temporary file, and encodeAudio2 empties it.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private VoiceLineView voiceLineView;

	/**
	 * Polls the recorder's peak amplitude every 100 ms and shows it as a level. ratio is amplitude
	 * / 100, and the level is 20 * log10(ratio) when ratio exceeds 1, otherwise 0. For example, an
	 * amplitude of 10000 gives ratio 100 and a level of 40, while 32767 gives about 50.
	 */
	private void voicing() {
		voiceRunnable = new Runnable() {
			public void run() {
				if (mRecorder != null) {
					double ratio = (double) mRecorder.getMaxAmplitude() / 100;
					double db = 0;// 分贝
					if (ratio > 1)
						db = 20 * Math.log10(ratio);
					voiceLineView.setVolume((int) db);
					// The runnable reposts itself only while mRecorder is set, so stopping and
					// nulling the recorder also ends this loop, even where voiceRunnable is not
					// removed.
					handler.postDelayed(this, 100);
				}
			}
		};
		handler.postDelayed(voiceRunnable, 100);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with AppManager, so the toolbar home action and a successful upload can close
		// this screen through finishActivity.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_record);
		setToolbar("回答问题");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The question is read and initView reruns on every resume, so each return to the screen
		// takes a new final file name and empties the recording directory. initView dereferences
		// mQAModel, so the extra named qamodel must be present.
		mQAModel = (QAModel) this.getIntent().getSerializableExtra("qamodel");
		initView();
	}

	@Override
	public void onPause() {
		// An active recording is paused rather than dropped, so a segment of at least one second
		// is merged before the screen loses focus.
		if (mRecorder != null) {
			pauseAudioRecord();
		}
		// 播放
		if (isFinishing() && mMediaPlayer != null) {
			// 释放VisualizerView
			mVisualizer.release();
			// Reached only when the activity is finishing and a player exists. The Visualizer and
			// Equalizer are bound to the player's audio session, so they are released together
			// with it.
			mEqualizer.release();
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onPause();

	}

	@Override
	protected void onStop() {

		// Stopping deletes every file listed in mList, then empties mList and resets the
		// recording state.
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				File file = new File(mList.get(i));
				if (file.exists()) {
					file.delete();
				}
			}
			mList.clear();
		}

		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		stopMediaPlayer();
		// resetAudioRecord also empties the whole recording directory and returns to PREPARE, so
		// leaving the screen discards any unsent recording, merged files included.
		resetAudioRecord();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * toolbar返回按钮逻辑
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {
		case android.R.id.home:
			flag = true;
			AppManager.getAppManager().finishActivity(this);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	/**
	 * showLoading
	 */
	private void showLoading() {
		LoadDialog.show(this, "正在努力加载...");
	}

	/**
	 * dismissLoading
	 */
	private void dismissLoading() {
		LoadDialog.dismiss(this);
	}

	/**
	 * init views
	 */
	public void initView() {
		record_outer_ll = (LinearLayout) findViewById(R.id.record_outer_ll);
		record_outer_ll.setClickable(false);
		record_outer_ll.setVisibility(View.GONE);
		record_outer_ll.setOnClickListener(this);

		record_play_tv = (TextView) findViewById(R.id.record_play_tv);
		record_play_tip_tv = (TextView) findViewById(R.id.record_play_tip_tv);
		voiceLineView = (VoiceLineView) findViewById(R.id.voice_line_view);
		mVisualizerView = (VisualizerView) findViewById(R.id.visualizer_view);

		layout_record_animation = (LinearLayout) findViewById(R.id.layout_record_animation);
		qa_content_tv = (TextView) findViewById(R.id.qa_content_tv);
		// mQAModel must be set before this point. Question text, amount, avatar, nickname, school
		// and date are copied into the header views.
		qa_content_tv.setText(mQAModel.getQuestion());

		question_paying_tv = (TextView) findViewById(R.id.question_paying_tv);
		question_paying_tv.setText("¥ " + mQAModel.getPaying());

		iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);
		Glide.with(AnswerRecordActivity3.this).load(mQAModel.getQuestionerAvatar())
				.placeholder(R.drawable.em_default_avatar)
				.diskCacheStrategy(DiskCacheStrategy.ALL) // 缓存全尺寸
				.into(iv_avatar);

		questioner_nick_tv = (TextView) findViewById(R.id.questioner_nick_tv);
		questioner_nick_tv.setText(mQAModel.getQuestionerNick());

		questioner_school_tv = (TextView) findViewById(R.id.questioner_school_tv);
		questioner_school_tv.setText(mQAModel.getQuestionerSchool());

		create_question_time_tv = (TextView) findViewById(R.id.create_question_time_tv);
		create_question_time_tv.setText(mQAModel.getCreateQuestionDate());

		// Takes a new final name, then deletes every file in the recording directory, so nothing
		// from an earlier visit can be merged or uploaded.
		audioRecordFileName = TimeUtils.getTimestamp();
		deleteAllFiles(RECORDED_INIT_DELETE);

		// Inflates a second copy of the same layout to serve as the popup window's content. The
		// findViewById calls below still bind to the activity's own views.
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_add_record, null);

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
		record_complete_tip_tv
				.setText(getString(R.string.record_start_tip_tv));
	}

	/**
	 * Advances the recording state machine on each tap of the record button.
	 */
	public void handleRecord() {
		switch (recordStatus) {
		case STATUS_PREPARE:
			// The clock restarts at zero and both 100 ms polls are posted before the recorder
			// exists. Their first runs come 100 ms later on this same thread, after this method
			// has created the recorder.
			voiceLength = 0;
			timing();
			voicing();
			record_outer_ll.setClickable(false);
			record_outer_ll.setVisibility(View.GONE);
			// 启动录音
			stopMediaPlayer();
			mVisualizerView.setVisibility(View.GONE);
			voiceLineView.setVisibility(View.VISIBLE);

			recordStatus = STATUS_RECORDING;

			record_complete_tip_tv.setText(getString(R.string.recording_tip_tv));
			btnRecord.setBackgroundResource(R.drawable.record_round_red_bg);

			// Segments of an earlier recording are forgotten here, and the directory wipe below
			// removes their files.
			if (mList != null) {
				mList.clear();
			}
			// Returns before any recorder is created when external storage is not mounted. By then
			// recordStatus has already become RECORDING.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(AnswerRecordActivity3.this, "SD卡状态异常，无法录音！", Toast.LENGTH_LONG)
						.show();
				return;
			}
			tmpAudioRecordFileName = TimeUtils.getTimestamp();
			isPause = false;
			// Any recorder still open is stopped and released first, so only one MediaRecorder
			// holds the microphone.
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
			if (mRecorder == null) {
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// The output format is set before the encoder, the order MediaRecorder requires.
				// Both are AMR narrowband, whose files begin with the 6-byte header that the merge
				// strips from every segment after the first.
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				File file = new File(getAudioRecordFilePath());
				if (!file.exists()) {
					file.mkdirs();
				}
				// This wipe also removes a final file left by an earlier completion.
				deleteAllFiles(RECORDED_INIT_DELETE);
				File segmentFile = new File(getAmrFilePath(tmpAudioRecordFileName));
				if (segmentFile.exists()) {
					segmentFile.delete();
				}
				mRecorder.setOutputFile(getAmrFilePath(tmpAudioRecordFileName));
				try {
					// On prepare failure the recorder is reset, released and nulled, which leaves
					// recordStatus at RECORDING with no open recorder.
					mRecorder.prepare();
				} catch (IOException e) {
					Toast.makeText(AnswerRecordActivity3.this, "录音器启动失败，请返回重试！",
							Toast.LENGTH_LONG).show();
					if (mRecorder != null) {
						mRecorder.reset();
						mRecorder.release();
						mRecorder = null;
					}
					return;
				}
				mRecorder.start();
				// Marks the start for the one-second minimum that is checked when this segment is
				// stopped.
				limitTime = System.currentTimeMillis();
			}
			break;
		case STATUS_RECORDING:

			// Stopping a segment. Both polls are removed first, so neither the clock nor the level
			// updates after the tap.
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

			// 暂停录音
			if (System.currentTimeMillis() - limitTime < 1000) {
				// A segment under 1000 ms is deleted and not added to mList, so the earlier merged
				// audio stays as it was. For example, a stop 700 ms after start drops the segment,
				// while a stop at 1200 ms keeps it.
				Toast.makeText(AnswerRecordActivity3.this, "录音时间长度不得低于1秒钟！", Toast.LENGTH_SHORT).show();
				deleteAllFiles(RECORDED_TMP_DELETE);
				if (mRecorder != null) {
					mRecorder.stop();
					mRecorder.release();
					mRecorder = null;
				}
			} else if (System.currentTimeMillis() - limitTime >= 1000) {
				if (mRecorder != null) {
					// 关闭录音
					mRecorder.stop();
					mRecorder.release();
					mRecorder = null;
				}
				isPause = true;
				// The segment path joins mList, and encodeAudio merges it with the previous merged
				// file, replacing both with one new temporary file.
				mList.add(getAmrFilePath(tmpAudioRecordFileName));
				encodeAudio();
				resetRecord.setVisibility(View.VISIBLE);
				recordOver.setVisibility(View.VISIBLE);
			}

			btnRecord.setBackgroundResource(R.drawable.record_round_blue_bg);

			// Both branches end in PAUSE, so the next tap opens a new segment.
			isPause = true;
			recordStatus = STATUS_PAUSE;
			record_complete_tip_tv.setText(getString(R.string.record_continue_tip_tv));
			record_outer_ll.setClickable(true);
			record_outer_ll.setVisibility(View.GONE);
			
			break;
		case STATUS_PAUSE:
			// Resuming. A new timestamped segment is opened while the earlier audio stays as the
			// merged file in mList. Unlike PREPARE, nothing is deleted and voiceLength keeps
			// counting from its current value.
			record_outer_ll.setClickable(false);
			record_outer_ll.setVisibility(View.GONE);
			timing();
			voicing();
			stopMediaPlayer();
			// 开始录音
			record_complete_tip_tv.setText(getString(R.string.recording_tip_tv));
			btnRecord.setBackgroundResource(R.drawable.record_round_red_bg);

			recordStatus = STATUS_RECORDING;

			tmpAudioRecordFileName = TimeUtils.getTimestamp();

			isPause = false;
			// A recorder is created only when none is open. Here too the output format is set
			// before the output file and the encoder.
			if (mRecorder == null) {
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// 设置文件的输出格式 AMR_NB三种格式之一，主要是amr,3gp
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

				File segmentFile = new File(getAmrFilePath(tmpAudioRecordFileName));
				if (segmentFile.exists()) {
					segmentFile.delete();
				}
				mRecorder.setOutputFile(getAmrFilePath(tmpAudioRecordFileName));
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				try {
					mRecorder.prepare();
				} catch (IOException e) {
					Toast.makeText(AnswerRecordActivity3.this, "录音器启动失败，请返回重试！",
							Toast.LENGTH_LONG).show();
					mRecorder.reset();
					mRecorder.release();
					mRecorder = null;
					return;
				}
				mRecorder.start();
				limitTime = System.currentTimeMillis();
			}
			break;
		}
	}

	/**
	 * Runs the same stop-and-merge steps as the RECORDING case of handleRecord. onPause calls it
	 * so that a segment in progress is closed when the screen loses focus. Unlike that case, it
	 * leaves the playback view's clickable flag unchanged.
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

		// 暂停录音
		if (System.currentTimeMillis() - limitTime < 1000) {
			Toast.makeText(AnswerRecordActivity3.this, "录音时间长度不得低于1秒钟！", Toast.LENGTH_SHORT).show();
			deleteAllFiles(RECORDED_TMP_DELETE);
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
		btnRecord.setBackgroundResource(R.drawable.record_round_blue_bg);

		isPause = true;
		recordStatus = STATUS_PAUSE;
		record_complete_tip_tv.setText(getString(R.string.record_continue_tip_tv));
	}
	
	public void stopAudioRecord() {
		// This runs when the time limit is reached. It closes the recorder and merges the segment
		// being recorded, and the state becomes PAUSE, so the record button resumes recording.
		resetRecord.setVisibility(View.VISIBLE);
		recordOver.setVisibility(View.VISIBLE);
		btnRecord.setBackgroundResource(R.drawable.record_round_blue_bg);
		
		// 结束录音
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		// The level poll is not removed here; it ends by itself on its next run because mRecorder
		// is now null.
		isPause = false;
		mList.add(getAmrFilePath(tmpAudioRecordFileName));
		encodeAudio();
		if (handler != null && timingRunnable != null) {
			handler.removeCallbacks(timingRunnable);
			timingRunnable = null;
		}

		recordStatus = STATUS_PAUSE;

		record_complete_tip_tv.setText(getString(R.string.record_play_tip_tv));
	}
	
	/**
	 * 将已录制的片段合并为一个新的临时文件
	 */
	private void encodeAudio() {
		// 删除老文件
		tmpAudioRecordFileName = TimeUtils.getTimestamp();
		// The output gets a newly timestamped name, so from here on tmpAudioRecordFileName names
		// the merged file rather than the last segment. Playback and TMP deletion then follow that
		// name.
		File outFile = new File(getAmrFilePath(tmpAudioRecordFileName));

		if (outFile.exists()) {
			outFile.delete();
		}

		// 打开合并后的输出文件
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(
					getAmrFilePath(tmpAudioRecordFileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		FileInputStream fileInputStream = null;
		try {
			for (int i = 0; i < mList.size(); i++) {
				File file = new File(mList.get(i));
				try {
					fileInputStream = new FileInputStream(file);
					// Each file is read into one buffer sized by available(). The first file is
					// copied whole, header included, and each later one is written from offset 6.
					// For example, if available() reports 1006 and 806 bytes, the output is 1006 +
					// 800 = 1806 bytes.
					byte[] mByte = new byte[fileInputStream.available()];

					int length = mByte.length;

					// 除第一个文件外，跳过每个amr文件的6字节文件头
					if (i == 0) {
						// 第一个录音文件保留文件头
						while (fileInputStream.read(mByte) != -1) {
							fileOutputStream.write(mByte, 0, length);
						}
					} else {
						while (fileInputStream.read(mByte) != -1) {
							fileOutputStream.write(mByte, 6, length - 6);
						}
					}
				} catch (Exception e) {
					// An exception on one file ends the loop, and the deletion below still runs
					// over every path in mList.
					e.printStackTrace();
					Toast.makeText(AnswerRecordActivity3.this, "录音合成出错，请重试！",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		} finally {
			try {
				fileOutputStream.flush();
				fileInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 删除暂存的片段文件
		for (int i = 0; i < mList.size(); i++) {
			// Every source is deleted once merged, including the previous merged file.
			File file = new File(mList.get(i));
			if (file.exists()) {
				file.delete();
			}
		}
		mList.clear();
		// mList ends holding only the new merged file, which becomes the first, header-keeping
		// input of the next merge.
		mList.add(getAmrFilePath(tmpAudioRecordFileName));
	}

	/**
	 * 将已录制的片段合并为最终的录音文件
	 */
	private void encodeAudio2() {
		// 删除老文件
		File outFile = new File(getAmrFilePath(audioRecordFileName));

		// Uses the same concatenation as encodeAudio, but writes to the fixed final name
		// audioRecordFileName that the upload reads. mList is left empty afterwards rather than
		// holding the result.
		if (outFile.exists()) {
			outFile.delete();
		}

		// 打开合并后的输出文件
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(
					getAmrFilePath(audioRecordFileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		FileInputStream fileInputStream = null;
		try {
			for (int i = 0; i < mList.size(); i++) {
				File file = new File(mList.get(i));
				try {
					fileInputStream = new FileInputStream(file);
					byte[] mByte = new byte[fileInputStream.available()];

					int length = mByte.length;

					// 除第一个文件外，跳过每个amr文件的6字节文件头
					if (i == 0) {
						// 第一个录音文件保留文件头
						while (fileInputStream.read(mByte) != -1) {
							fileOutputStream.write(mByte, 0, length);
						}
					} else {
						while (fileInputStream.read(mByte) != -1) {
							fileOutputStream.write(mByte, 6, length - 6);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AnswerRecordActivity3.this, "录音合成出错，请重试！",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		} finally {
			try {
				fileOutputStream.flush();
				fileInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 删除片段文件
		for (int i = 0; i < mList.size(); i++) {
			File file = new File(mList.get(i));
			if (file.exists()) {
				file.delete();
			}
		}
		mList.clear();
	}

	/**
	 * 重命名文件
	 * 
	 * @param oldname
	 *            旧文件名
	 * @param newname
	 *            新文件名
	 */
	public void renameFile(String oldname, String newname) {
		// Works on full paths. When the target already exists, it is deleted and the method calls
		// itself again to repeat the check, which then takes the renameTo branch.
		if (!oldname.equals(newname)) {// 新的文件名和以前文件名不同时,才有必要进行重命名
			File oldfile = new File(oldname);
			File newfile = new File(newname);
			if (oldfile.exists()) {// 重命名
				if (newfile.exists()) {// 若在该目录下已经有一个文件和新文件名相同，则先删除这个文件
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
	 * 重命名文件
	 * 
	 * @param path
	 *            文件目录
	 * @param oldname
	 *            原来的文件名
	 * @param newname
	 *            新文件名
	 */
	public void renameFile(String path, String oldname, String newname) {
		// Same as the two-argument form, with both names joined to path by File.separator. This
		// version does not delete the old path after renameTo.
		if (!oldname.equals(newname)) {// 新的文件名和以前文件名不同时,才有必要进行重命名
			File oldfile = new File(path + File.separator + oldname);
			File newfile = new File(path + File.separator + newname);
			if (oldfile.exists()) {// 重命名
				if (newfile.exists()) {// 若在该目录下已经有一个文件和新文件名相同，则先删除这个文件
					newfile.delete();
					renameFile(path, oldname, newname);
				} else {
					oldfile.renameTo(newfile);

				}
			}
		}
	}

	/**
	 * Discards the whole recording: it stops playback, empties the recording directory, zeroes the
	 * clock and returns to PREPARE, so the next record tap starts fresh. The reset button and
	 * onStop both call it.
	 */
	@SuppressLint("NewApi")
	public void resetAudioRecord() {
		record_outer_ll.setVisibility(View.GONE);
		stopMediaPlayer();
		mVisualizerView.setVisibility(View.GONE);
		voiceLineView.setVisibility(View.VISIBLE);
		deleteAllFiles(RECORDED_INIT_DELETE);
		recordStatus = STATUS_PREPARE;
		voiceLength = 0;

		tvRecordTime
				.setText(TimeUtils.convertMilliSecondToMinute2(voiceLength));
		layout_record_animation.setVisibility(View.VISIBLE);

		tvRecordTime.setVisibility(View.VISIBLE);

		audioRecordNextImage.setImageResource(R.drawable.btn_record_icon_complete);
		audioRecordNextText.setText(R.string.record_over);

		btnRecord.setBackgroundResource(R.drawable.record_round_blue_bg);

		// 重置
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
	 * Ticks every 100 ms on the handler and adds 100 to voiceLength. From MAX_LENGTH - 10000 =
	 * 290000 ms the clock turns red.
	 */
	private void timing() {
		timingRunnable = new Runnable() {
			@Override
			public void run() {
				voiceLength += 100;
				if (voiceLength >= MAX_LENGTH - 10000) {
					tvRecordTime.setTextColor(getResources().getColor(
							R.color.red_n));
				} else {
					tvRecordTime.setTextColor(Color.WHITE);
				}
				// Once voiceLength passes 300000, which happens at the 3001st tick (300100 ms), it
				// calls stopAudioRecord between the loading-dialog calls and does not repost, so
				// the loop ends.
				if (voiceLength > MAX_LENGTH) {
					showLoading();
					stopAudioRecord();
					dismissLoading();
				} else {
					tvRecordTime
							.setText(TimeUtils.convertMilliSecondToMinute2(voiceLength));
					handler.postDelayed(this, 100);
				}
			}
		};
		handler.postDelayed(timingRunnable, 100);
	}

	@Override
	public void onClick(View v) {
		// Routes taps: the playback view goes to handleMediaPlay, reset to resetAudioRecord, the
		// record button to handleRecord, and complete to the finish-and-upload steps below.
		switch (v.getId()) {
		case R.id.record_outer_ll:
			handleMediaPlay();
			break;
		case R.id.btn_record_reset:// 重置
			record_complete_tip_tv.setText(getString(R.string.record_reset_tip_tv));
			resetAudioRecord();
			break;
		case R.id.iv_btn_record:
			handleRecord();
			break;
		case R.id.btn_record_complete:
			// Complete stops playback and both polls, closes any open segment, then builds and
			// sends the final file. recordStatus becomes PREPARE, so the next record tap starts a
			// new recording and wipes the directory.
			showLoading();
			stopMediaPlayer();
			if (handler != null && voiceRunnable != null) {
				handler.removeCallbacks(voiceRunnable);
				voiceRunnable = null;
			}

			if (handler != null && timingRunnable != null) {
				handler.removeCallbacks(timingRunnable);
				timingRunnable = null;
			}

			btnRecord.setBackgroundResource(R.drawable.record_round_blue_bg);

			// A segment still recording that is shorter than one second since the last recorder
			// start is discarded instead of being merged.
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
				if (System.currentTimeMillis() - limitTime < 1000) {
					deleteAllFiles(RECORDED_TMP_DELETE);
				} else if (System.currentTimeMillis() - limitTime >= 1000) {
					mList.add(getAmrFilePath(tmpAudioRecordFileName));
				}
			}

			isPause = true;

			recordStatus = STATUS_PREPARE;

			record_complete_tip_tv.setText(getString(R.string.record_complete_tip_tv));

			// This must run before the upload so the file at audioRecordFileName exists. It uses
			// up mList, so the current segment is added above first. Tapping again after a failed
			// upload finds mList used up and sends the file already made.
			if (mList.size() > 0) {
				encodeAudio2();
			}

			// 上传流
			final File file = new File(getAmrFilePath(audioRecordFileName));

			if (!file.exists()) {
				dismissLoading();
				NToast.shortToast(AnswerRecordActivity3.this, "文件不存在");
				break;
			}

			// Headers are empty. The form carries questionID from the question and userID from
			// UserHelper, with an empty string passed as its fallback argument.
			Map<String, String> headers = new HashMap<>();
			Map<String, String> params = new HashMap<>();
			params.put("questionID", mQAModel.getId());
			params.put("userID", UserHelper.getLastLoginUserID(AnswerRecordActivity3.this, ""));

			int requestID = 101;

			PostFormBuilder postFormBuilder = OkHttpUtils.post();
			// The file part is named file and is uploaded under the final base name plus .amr.
			postFormBuilder.addFile("file", audioRecordFileName + ".amr", file)
					.url("https://203.0.113.1:8443/salt/salt2rice/answer/create").params(params) // 请求数据
					.headers(headers) // 请求头
					.id(requestID)// 请求ID
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							// On a transport failure the dialog closes and nothing is deleted.
							dismissLoading();
							NToast.shortToast(AnswerRecordActivity3.this, "文件提交失败");
						}

						@Override
						public void onResponse(String response, int id) {
							try {
								JSONObject resJsonObj = new JSONObject(response);
								// optInt yields 0 when resultCode is missing or not numeric, which
								// counts as failure. Only 200 deletes the recording files and
								// closes this activity class through AppManager.
								int resultCode = resJsonObj.optInt("resultCode");
								if (200 == resultCode) {
									NToast.shortToast(AnswerRecordActivity3.this,"文件提交成功");
									dismissLoading();
									deleteAllFiles(RECORDED_INIT_DELETE);
									AppManager.getAppManager().finishActivity(AnswerRecordActivity3.class);
								}else{
									NToast.shortToast(AnswerRecordActivity3.this,"提交失败,请重新提交");
									dismissLoading();
								}
							} catch (JSONException e) {
								// On an unparseable response only the dialog closes, and no
								// message is shown.
								dismissLoading();
								e.printStackTrace();
							}
						}
					});
			break;
		}
	}

	/**
	 * 处理播放
	 */
	private void handleMediaPlay() {
		// Advances the playback state machine on taps of the playback view; playStatus names what
		// the next tap does.
		switch (playStatus) {
		case STATUS_PLAY_PREPARE:
			playStatus = STATUS_PLAY_PAUSE;
			resetRecord.setVisibility(View.VISIBLE);
			recordOver.setVisibility(View.VISIBLE);

			btnRecord.setBackgroundResource(R.drawable.record_round_blue_bg);

			// A tap during recording ends the segment as a stop would: under 1000 ms it is
			// deleted, otherwise it joins mList.
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
				if (System.currentTimeMillis() - limitTime < 1000) {
					deleteAllFiles(RECORDED_TMP_DELETE);
				} else if (System.currentTimeMillis() - limitTime >= 1000) {
					mList.add(getAmrFilePath(tmpAudioRecordFileName));
				}
			}
			isPause = false;
			// encodeAudio rewrites mList into a new temporary file. tmpAudioRecordFileName, read
			// below for startPlay, now names that merged file.
			encodeAudio();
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
			startPlay(new File(getAmrFilePath(tmpAudioRecordFileName)));
			break;

		case STATUS_PLAY_PAUSE:
			// This state means playback is running, so the tap pauses both the player and the
			// visualizer.
			playStatus = STATUS_PLAY_CONTINUE;
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

				record_play_tv
						.setBackgroundResource(R.drawable.record_audio_play_pause);
				record_play_tip_tv.setText("暂停");

				mMediaPlayer.pause();
				mVisualizer.setEnabled(false);
				// The volume keys control the system stream while paused and the music stream
				// while playing.
				setVolumeControlStream(AudioManager.STREAM_SYSTEM);
			}
			break;

		case STATUS_PLAY_CONTINUE:
			playStatus = STATUS_PLAY_PAUSE;
			if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
				record_play_tv.setBackgroundResource(R.drawable.record_audio_play);
				record_play_tip_tv.setText("播放");
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
			}
			break;

		case STATUS_PLAY_RESTART:
			// Reached after completion. restartPlay reuses the player stopped by the completion
			// listener, or creates one if it is null.
			playStatus = STATUS_PLAY_PAUSE;
			resetRecord.setVisibility(View.VISIBLE);
			recordOver.setVisibility(View.VISIBLE);

			btnRecord.setBackgroundResource(R.drawable.record_round_blue_bg);

			recordStatus = STATUS_PAUSE;
			record_complete_tip_tv.setText(getString(R.string.record_play_tip_tv));
			restartPlay(new File(getAmrFilePath(tmpAudioRecordFileName)));
			break;
		}
	}

	/**
	 * 删除所有录音文件
	 */
	public void deleteAllFiles(int deleteMode) {
		// Lists the recording directory once and deletes by mode. Each mode compares plain file
		// names with a base name plus .amr, and any other mode value deletes nothing.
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
				if (!file.getName().equals(audioRecordFileName + ".amr")) {
					file.delete();
				}
			}
			break;
		case RECORDED_TMP_DELETE:
			for (File file : files) {
				if (file.getName().equals(tmpAudioRecordFileName + ".amr")) {
					file.delete();
				}
			}
			break;
		default:
			break;
		}

	}

	// sdcard是否可用
	public static boolean isSDCardAvaliable() {
		// True only when external storage is mounted with read and write access.
		String status = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(status);
	}

	/**
	 * Joins the recording directory, the base name and .amr; for example, base name X gives
	 * dir/X.amr. The parameter shadows the field of the same name, so this static method reads
	 * only its argument.
	 */
	public static String getAmrFilePath(String audioRecordFileName) {
		return getAudioRecordFilePath() + File.separator + audioRecordFileName
				+ ".amr";
	}

	/**
	 * Returns the absolute path of Constants.AUDIO_DIRECTORY, creating the directory if it is
	 * missing, or null when external storage is not mounted.
	 */
	public static String getAudioRecordFilePath() {
		String audioRecordFilePath = null;
		if (AnswerRecordActivity3.isSDCardAvaliable()) {
			File mFile = new File(Constants.AUDIO_DIRECTORY);
			if (!mFile.exists()) {
				try {
					mFile.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			audioRecordFilePath = mFile.getAbsolutePath();
		}
		return audioRecordFilePath;
	}

	// UI
	private LinearLayout record_outer_ll;
	private TextView record_play_tv;
	private TextView record_play_tip_tv;
	private TextView record_complete_tip_tv;

	private TextView qa_content_tv;
	private TextView question_paying_tv;
	private CircleImageView iv_avatar;
	private TextView questioner_nick_tv;
	private TextView questioner_school_tv;
	private TextView create_question_time_tv;

	private QAModel mQAModel;

	private PopupWindow popAddWindow;
	private View resetRecord, recordOver;

	private VisualizerView mVisualizerView;

	private Visualizer mVisualizer; // 可视化
	private Equalizer mEqualizer;

	private MediaPlayer mMediaPlayer;
	/**
	 * Starts at PREPARE, and stopMediaPlayer puts it back there, so after any new recording the
	 * next playback tap merges again.
	 */
	private int playStatus = STATUS_PLAY_PREPARE;

	/**
	 * 线程池
	 */
	private ExecutorService service = Executors.newFixedThreadPool(10);

	/**
	 * init mediaplayer
	 * 
	 * @param file
	 */
	private void startPlay(File file) {

		// Creates a new player for the merged file. Both effects are set up only after the player
		// exists, because they attach to its audio session ID.
		mVisualizerView.setVisibility(View.VISIBLE);
		voiceLineView.setVisibility(View.GONE);

		record_play_tv
				.setBackgroundResource(R.drawable.record_audio_play_pause);
		record_play_tip_tv.setText("暂停");

		// When the file is missing no player is created, and only the view changes above take
		// effect.
		if (file.exists()) {
			mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));
			// Create the Visualizer object and attach it to our media player.
			setupVisualizerFxAndUI();
			setupEqualizerFxAndUI();
			mVisualizer.setEnabled(true);

			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Completion moves playStatus to RESTART and stops the player without
							// releasing it, so restartPlay can prepare it again.
							playStatus = STATUS_PLAY_RESTART;
							mVisualizer.setEnabled(false);
							setVolumeControlStream(AudioManager.STREAM_SYSTEM);
							record_play_tv
									.setBackgroundResource(R.drawable.record_audio_play);
							record_play_tip_tv.setText("播放");
							mMediaPlayer.stop();
						}

					});
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mMediaPlayer.start();
		}

	}

	private void restartPlay(File file) {

		// Replays after completion. A null player is created fresh, as in startPlay. An existing
		// one was stopped, and a stopped MediaPlayer must be prepared before start.
		mVisualizerView.setVisibility(View.VISIBLE);
		voiceLineView.setVisibility(View.GONE);

		record_play_tv
				.setBackgroundResource(R.drawable.record_audio_play_pause);
		record_play_tip_tv.setText("暂停");

		if (file.exists()) {
			if (mMediaPlayer == null) {
				mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));
				// Create the Visualizer object and attach it to our media
				// player.
				setupVisualizerFxAndUI();
				setupEqualizerFxAndUI();
				mVisualizer.setEnabled(true);

				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								playStatus = STATUS_PLAY_RESTART;
								mVisualizer.setEnabled(false);
								setVolumeControlStream(AudioManager.STREAM_SYSTEM);
								record_play_tv
										.setBackgroundResource(R.drawable.record_audio_play);
								record_play_tip_tv.setText("播放");
								mMediaPlayer.stop();
							}

						});
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				mMediaPlayer.start();
			} else {
				// The existing player, stopped at completion, is prepared again and gets a new
				// Visualizer and Equalizer on its audio session before playback resumes.
				try {
					mMediaPlayer.prepare();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setupVisualizerFxAndUI();
				setupEqualizerFxAndUI();
				mVisualizer.setEnabled(true);
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				mMediaPlayer.start();
			}
		}

	}

	private void resetMediaPlayer(File file) {

		// Works like startPlay, but shows the play icon, and its completion listener leaves
		// playStatus unchanged.
		mVisualizerView.setVisibility(View.VISIBLE);
		voiceLineView.setVisibility(View.GONE);

		record_play_tv.setBackgroundResource(R.drawable.record_audio_play);
		record_play_tip_tv.setText("播放");

		if (file.exists()) {
			mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(file));

			// Create the Visualizer object and attach it to our media player.
			setupVisualizerFxAndUI();
			setupEqualizerFxAndUI();
			mVisualizer.setEnabled(true);

			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {

							mVisualizer.setEnabled(false);
							setVolumeControlStream(AudioManager.STREAM_SYSTEM);
							record_play_tv
									.setBackgroundResource(R.drawable.record_audio_play);
							record_play_tip_tv.setText("播放");
							mMediaPlayer.stop();
						}

					});
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mMediaPlayer.start();
		}
	}

	private void pausePlay() {
		// Acts only while playing. Unlike the PAUSE case of handleMediaPlay, it does not change
		// playStatus.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			record_play_tv.setBackgroundResource(R.drawable.record_audio_play);
			record_play_tip_tv.setText("继续");
			mMediaPlayer.pause();
			mVisualizer.setEnabled(false);
			setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		}
	}

	private void stopMediaPlayer() {

		// Always returns playStatus to PREPARE and swaps the visualizer for the level line, even
		// when no player exists.
		playStatus = STATUS_PLAY_PREPARE;
		mVisualizerView.setVisibility(View.GONE);
		voiceLineView.setVisibility(View.VISIBLE);

		record_play_tv.setBackgroundResource(R.drawable.record_audio_play);
		record_play_tip_tv.setText("播放");
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			try {
				// A failing release is printed and the player reference is dropped anyway.
				// mVisualizer is touched only when a player existed.
				mMediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mMediaPlayer = null;
			mVisualizer.setEnabled(false);
			setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		}
	}

	/**
	 * setup EqualizerFxAndUI
	 */
	private void setupEqualizerFxAndUI() {
		// Create the Equalizer object (an AudioEffect subclass) and attach it
		// to our media player,
		// with a default priority (0). The previous player's Equalizer is released first.
		if (mEqualizer != null) {
			mEqualizer.release();
		}
		mEqualizer = new Equalizer(0, mMediaPlayer.getAudioSessionId());
		mEqualizer.setEnabled(true);
	}

	/**
	 * setup VisualizerFxAndUI
	 */
	private void setupVisualizerFxAndUI() {
		// Half of this maximum is passed below as the capture rate; the Visualizer API gives rates
		// in millihertz.
		int maxCR = Visualizer.getMaxCaptureRate();
		if (mVisualizer != null) {
			// Only one Visualizer is kept: the one bound to the previous player session is
			// released before a new one binds to this player's session.
			mVisualizer.release();
		}
		mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
		mVisualizer.setCaptureSize(256);
		// The waveform flag is false and the fft flag is true, so only onFftDataCapture receives
		// data, and the view draws 256-byte FFT captures.
		mVisualizer.setDataCaptureListener(
				new Visualizer.OnDataCaptureListener() {
					public void onWaveFormDataCapture(Visualizer visualizer,
							byte[] bytes, int samplingRate) {
						mVisualizerView.updateVisualizer(bytes);
					}

					public void onFftDataCapture(Visualizer visualizer,
							byte[] fft, int samplingRate) {
						mVisualizerView.updateVisualizer(fft);
					}
				}, maxCR / 2, false, true);
	}

}
