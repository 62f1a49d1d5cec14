/*
 * Detail screen for one Q&A item passed as the "qamodel" Intent extra. onCreate fills the text
 * views, loads the answerer avatar with Glide and chooses which controls show from the model;
 * onClick dispatches to playback, the answerer profile, the comment list or the answer recorder.
 * Playback uses one lazily created MediaPlayer streamed from the server, with prepared and playBtn
 * tracking its state, and releasePlayer returns both to their initial state on error or destroy.
 */
package com.garnenor.app.qa.qui;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenor.R;
import com.garnenor.app.AppManager;
import com.garnenor.app.ask.ui.QACommentMoreFragment;
import com.garnenor.app.ask.ui.ReplierInfoFragment;
import com.garnenor.app.ask.ui.SimpleBackActivity;
import com.garnenor.app.ask.ui.SimpleBackToolbarActivity;
import com.garnenor.app.audiorecord.MyPlayerCallback;
import com.garnenor.app.base.BaseToolbarActivity;
import com.garnenor.app.qa.aui.AnswerRecordActivity;
import com.garnenor.app.qa.model.QAModel;
import com.garnenor.app.utils.NToast;
import com.garnenor.app.utils.StringUtils;
import com.garnenor.app.utils.UserHelper;
import com.garnenor.app.widget.CircleImageView;

/**
 * 问答详情: 问题, 提问者, 回答者, 收听/评论数, 播放回答录音; 被提问的回答者可以回答未回答的问题
 */
public class QADetailActivity extends BaseToolbarActivity implements View.OnClickListener {

    private QAModel qaModel;
    private Button playBtn;
    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and releasePlayer; it lets a paused or finished player be
     * restarted without preparing again.
     */
    private boolean prepared;

    private final MyPlayerCallback playerCallback = new MyPlayerCallback() {
        @Override
        public void onPrepared() {
            prepared = true;
            // Playback starts as soon as preparation ends; the button, disabled while loading,
            // becomes a pause button.
            mediaPlayer.start();
            playBtn.setEnabled(true);
            playBtn.setText(R.string.qa_detail_pause);
        }

        @Override
        public void onCompletion() {
            // prepared stays true, so the next click calls start(), which replays from the
            // beginning after completion.
            playBtn.setText(R.string.qa_detail_play);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_detail);
        setToolbar(getString(R.string.qa_detail_title));
        // Registered so AppManager.finishActivity and finishAllActivity can close it.
        AppManager.getAppManager().addActivity(this);
        qaModel = (QAModel) getIntent().getSerializableExtra("qamodel");

        ((TextView) findViewById(R.id.qa_detail_question_tv)).setText(qaModel.getQuestion());
        ((TextView) findViewById(R.id.qa_detail_questioner_nick_tv))
                .setText(getString(R.string.qa_detail_questioner, qaModel.getQuestionerNick()));
        ((TextView) findViewById(R.id.qa_detail_replier_nick_tv)).setText(qaModel.getReplierNick());
        ((TextView) findViewById(R.id.qa_detail_date_tv)).setText(qaModel.getAnswerPublishDate());
        ((TextView) findViewById(R.id.qa_detail_listen_num_tv))
                .setText(getString(R.string.qa_detail_listen_count, qaModel.getViewCount()));
        ((TextView) findViewById(R.id.qa_detail_comment_num_tv))
                .setText(getString(R.string.qa_detail_comment_count, qaModel.getCommentCount()));

        CircleImageView replierAvatar = (CircleImageView) findViewById(R.id.qa_detail_replier_avatar_iv);
        // Falls back to the rp_avatar drawable when loading fails; DiskCacheStrategy.ALL caches
        // both the source and transformed images.
        Glide.with(this).load(qaModel.getReplierAvatar()).error(R.drawable.rp_avatar).diskCacheStrategy(DiskCacheStrategy.ALL).into(replierAvatar);
        replierAvatar.setOnClickListener(this);

        // An answer counts as present when fileName is non-empty; that decides between the play
        // button and the no-answer text.
        boolean answered = !StringUtils.isEmpty(qaModel.getFileName());
        playBtn = (Button) findViewById(R.id.qa_detail_play_btn);
        playBtn.setOnClickListener(this);
        playBtn.setVisibility(answered ? View.VISIBLE : View.GONE);
        findViewById(R.id.qa_detail_no_answer_tv).setVisibility(answered ? View.GONE : View.VISIBLE);

        View commentsTv = findViewById(R.id.qa_detail_comments_tv);
        commentsTv.setOnClickListener(this);
        // The comments link needs an answer ID, so it is hidden without one.
        commentsTv.setVisibility(StringUtils.isEmpty(qaModel.getAnwserID()) ? View.GONE : View.VISIBLE);

        // status 2: 未回答; appointID 保存在 replierID 里
        String userID = UserHelper.getLastLoginUserID(this, "");
        View answerBtn = findViewById(R.id.qa_detail_answer_btn);
        answerBtn.setOnClickListener(this);
        // An empty saved user ID never matches, so a logged-out viewer never gets the answer
        // button.
        if (qaModel.getStatus() == 2 && !StringUtils.isEmpty(userID) && userID.equals(qaModel.getReplierID())) {
            answerBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.qa_detail_play_btn:
                togglePlay();
                break;
            case R.id.qa_detail_replier_avatar_iv:
                // The profile opens through SimpleBackActivity, which is told by name which
                // fragment to show and given replierID.
                intent = new Intent(this, SimpleBackActivity.class);
                intent.putExtra("CustomFragment", true);
                intent.putExtra("replierID", qaModel.getReplierID());
                intent.putExtra("FragmentName", ReplierInfoFragment.class.getSimpleName());
                startActivity(intent);
                break;
            case R.id.qa_detail_comments_tv:
                intent = new Intent(this, SimpleBackToolbarActivity.class);
                intent.putExtra("FragmentName", QACommentMoreFragment.class.getSimpleName());
                intent.putExtra("answerID", qaModel.getAnwserID());
                startActivity(intent);
                break;
            case R.id.qa_detail_answer_btn:
                // The recorder receives the same model, and this detail screen is finished once
                // the recorder is started.
                intent = new Intent(this, AnswerRecordActivity.class);
                intent.putExtra("qamodel", qaModel);
                startActivity(intent);
                AppManager.getAppManager().finishActivity(this);
                break;
            default:
                break;
        }
    }

    private void togglePlay() {
        // The first click builds the player; later clicks toggle pause and resume on the same
        // instance.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playerCallback.onPrepared();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playerCallback.onCompletion();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Errors release the player, so the next click starts over with a new one;
                    // returning true stops MediaPlayer from also calling the completion listener.
                    releasePlayer();
                    NToast.shortToast(QADetailActivity.this, R.string.qa_detail_play_fail);
                    return true;
                }
            });
            try {
                // Streams the file named by fileName from the server's upload path; prepareAsync
                // returns at once and onPrepared fires later on the main thread.
                mediaPlayer.setDataSource(UserHelper.getServerAddress(this) + "/salt/salt2rice/upload/" + qaModel.getFileName());
                mediaPlayer.prepareAsync();
                // Disabled while loading so repeated clicks cannot reach the branches below before
                // prepared is set.
                playBtn.setEnabled(false);
                playBtn.setText(R.string.qa_detail_loading);
            } catch (Exception e) {
                // setDataSource can throw IOException or IllegalArgumentException; any failure
                // releases the player and shows the fail toast.
                releasePlayer();
                NToast.shortToast(this, R.string.qa_detail_play_fail);
            }
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playBtn.setText(R.string.qa_detail_play);
        } else if (prepared) {
            mediaPlayer.start();
            playBtn.setText(R.string.qa_detail_pause);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        // Also resets the button so the next click creates a fresh player.
        playBtn.setEnabled(true);
        playBtn.setText(R.string.qa_detail_play);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses instead of releasing, so coming back to the screen lets the user resume where
        // playback stopped.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playBtn.setText(R.string.qa_detail_play);
        }
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the player's resources go with the screen.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow finishes through AppManager so the screen also leaves the tracked
            // stack.
            AppManager.getAppManager().finishActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
