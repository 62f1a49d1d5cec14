/*
 * Holds the audio file suffixes and the external-storage directories for question and answer
 * recordings, built from the storage root plus a shared folder.
 */
package com.garnenor.app.audiorecord;

import android.os.Environment;

/**
 * 常量类
 */
public class Constants {
    // 可采用的媒体文件格式
    public static final String PCM_SUFFIX = ".pcm";
    public static final String AAC_SUFFIX = ".aac";
    public static final String M4A_SUFFIX = ".m4a";
    public static final String AMR_SUFFIX = ".amr";

    // 目录
    public static String fish_saying_root = "/com.garnenor";
    /**
     * These paths are computed once, at class load. Reassigning fish_saying_root afterwards does
     * not change them.
     */
    public static String AUDIO_DIRECTORY = Environment.getExternalStorageDirectory() + fish_saying_root + "/audiorecord";
    public static String ANSWER_AUDIO_DIRECTORY = Environment.getExternalStorageDirectory() + fish_saying_root + "/answerrecord";


}
