package com.garnenor.app.audiorecord;

/**
 * 播放器准备完毕，播放结束回调
 */
public interface MyPlayerCallback {
    /**
     * 准备播放
     */
    public void onPrepared();

    /**
     * 播放完毕了
     */
    public void onCompletion();
}
