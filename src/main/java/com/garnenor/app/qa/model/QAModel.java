/*
 * Serializable data holder for one question and its answer, including details of the questioner,
 * the replier and the recorded reply. Every field is private and reached only through a plain
 * getter and setter pair, with no checks or derived values. Any field not set stays null for
 * strings, 0 for ints and 0.0 for doubles.
 */
package com.garnenor.app.qa.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's members. Adding, removing
 * or retyping a field changes it, and instances serialized earlier then fail to deserialize.
 */
public class QAModel implements Serializable {
    /**
     * Held as a string; the list fragment fills it from the reply's ID field.
     */
    private String id;
    /**
     * Not set by the list fragment's parsing, so rows built there leave it null.
     */
    private String title;//標題
    private String replierAvatar;//回答人头像
    private String replierID;//回答人ID
    private String replierUnivName;//大学名称
    private String replierMajor;//专业
    private String replierDegree;//问答级别
    private String replierSchool;//学号
    /**
     * The list fragment sets this from the reply's content field and shows it as each row's text.
     */
    private String question;//问题详情
    private String questionerID;//提问者ID
    private String questionerAvatar;//提问者头像
    private String questionerNick;//提问呢昵称
    private String questionerSchool;//提问者学号
    /**
     * Amounts are doubles, so a value such as 0.1 is stored as a binary approximation; the same
     * holds for sharePrice and replierPaying.
     */
    private double paying;//打赏
    /**
     * Dates are kept as strings with no parsing, so their format is whatever the setter receives;
     * createQuestionDate works the same way.
     */
    private String answerPublishDate;//问题发布日期
    /**
     * Plain int flags with no range check: any int is accepted, and an unset flag reads 0.
     */
    private int publishFlag;//已發布
    private int status;
    private int commentCount;
    /**
     * Counters default to 0 and are stored as given, with no lower bound enforced.
     */
    private int viewCount;
    private int voiceLength;//语音时长
    private int filePermission;

    /**
     * The recording's URL and its file name are separate strings, and nothing here ties one to the
     * other.
     */
    private String audioUrl;//录音文件列表URL
    private String replierNick;//回答者昵称
    private String fileName;//录音文件名

    private String createQuestionDate;// 问题提问日期
    private String answerUserIdentity;//身份   teacher
    private int activity;
    private double sharePrice;
    private int replierFollowCount;//粉丝数量
    /**
     * Any other int is accepted as well; nothing maps or checks the value.
     */
    private int replierSex;//性别 0:男  1:女
    private String replierSummary;//回答用户简介
    private String replierGrade;//回答者年级
    private double replierPaying;//回答者打赏
    private String anwserID;//回答ID
    private int questionerSex;// 提问者性别
    /**
     * Like replierSex, the value is stored without validation against the two listed states.
     */
    private int replierFollowStatus;//0,未关注  1，已关注

    /**
     * Returns null until setId is called.
     */
    public String getId() {
        return id;
    }

    /**
     * Accepts null or any string; nothing is validated or trimmed.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReplierAvatar() {
        return replierAvatar;
    }

    public void setReplierAvatar(String replierAvatar) {
        this.replierAvatar = replierAvatar;
    }

    public String getReplierSchool() {
        return replierSchool;
    }

    public void setReplierSchool(String replierSchool) {
        this.replierSchool = replierSchool;
    }

    public String getReplierMajor() {
        return replierMajor;
    }

    public void setReplierMajor(String replierMajor) {
        this.replierMajor = replierMajor;
    }

    public String getReplierDegree() {
        return replierDegree;
    }

    public void setReplierDegree(String replierDegree) {
        this.replierDegree = replierDegree;
    }

    public String getReplierID() {
        return replierID;
    }

    public void setReplierID(String replierID) {
        this.replierID = replierID;
    }

    public String getReplierUnivName() {
        return replierUnivName;
    }

    public void setReplierUnivName(String replierUnivName) {
        this.replierUnivName = replierUnivName;
    }

    /**
     * Read by the list adapter for each row's text. It is null if setQuestion was never called,
     * and TextView.setText shows null as empty.
     */
    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionerNick() {
        return questionerNick;
    }

    public void setQuestionerNick(String questionerNick) {
        this.questionerNick = questionerNick;
    }

    public String getQuestionerID() {
        return questionerID;
    }

    public void setQuestionerID(String questionerID) {
        this.questionerID = questionerID;
    }

    public String getQuestionerSchool() {
        return questionerSchool;
    }

    public void setQuestionerSchool(String questionerSchool) {
        this.questionerSchool = questionerSchool;
    }

    public String getQuestionerAvatar() {
        return questionerAvatar;
    }

    public void setQuestionerAvatar(String questionerAvatar) {
        this.questionerAvatar = questionerAvatar;
    }

    public int getFilePermission() {
        return filePermission;
    }

    public void setFilePermission(int filePermission) {
        this.filePermission = filePermission;
    }

    /**
     * Returns 0.0 when never set, which cannot be told apart from an explicit zero amount.
     */
    public double getPaying() {
        return paying;
    }

    public void setPaying(double paying) {
        this.paying = paying;
    }

    public String getAnswerPublishDate() {
        return answerPublishDate;
    }

    public void setAnswerPublishDate(String answerPublishDate) {
        this.answerPublishDate = answerPublishDate;
    }

    public int getPublishFlag() {
        return publishFlag;
    }

    public void setPublishFlag(int publishFlag) {
        this.publishFlag = publishFlag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getReplierNick() {
        return replierNick;
    }

    public void setReplierNick(String replierNick) {
        this.replierNick = replierNick;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getAnswerUserIdentity() {
        return answerUserIdentity;
    }

    public void setAnswerUserIdentity(String answerUserIdentity) {
        this.answerUserIdentity = answerUserIdentity;
    }

    public int getQuestionerSex() {
        return questionerSex;
    }

    public void setQuestionerSex(int questionerSex) {
        this.questionerSex = questionerSex;
    }

    public int getReplierFollowCount() {
        return replierFollowCount;
    }

    public void setReplierFollowCount(int replierFollowCount) {
        this.replierFollowCount = replierFollowCount;
    }

    public int getReplierSex() {
        return replierSex;
    }

    public void setReplierSex(int replierSex) {
        this.replierSex = replierSex;
    }

    public String getReplierSummary() {
        return replierSummary;
    }

    public void setReplierSummary(String replierSummary) {
        this.replierSummary = replierSummary;
    }

    public String getReplierGrade() {
        return replierGrade;
    }

    public void setReplierGrade(String replierGrade) {
        this.replierGrade = replierGrade;
    }

    public double getReplierPaying() {
        return replierPaying;
    }

    public void setReplierPaying(double replierPaying) {
        this.replierPaying = replierPaying;
    }

    /**
     * Returns the answer's id exactly as it was set; null when unset.
     */
    public String getAnwserID() {
        return anwserID;
    }

    public void setAnwserID(String anwserID) {
        this.anwserID = anwserID;
    }

    public String getCreateQuestionDate() {
        return createQuestionDate;
    }

    public void setCreateQuestionDate(String createQuestionDate) {
        this.createQuestionDate = createQuestionDate;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public int getReplierFollowStatus() {
        return replierFollowStatus;
    }

    public void setReplierFollowStatus(int replierFollowStatus) {
        this.replierFollowStatus = replierFollowStatus;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public double getSharePrice() {
        return sharePrice;
    }

    public void setSharePrice(double sharePrice) {
        this.sharePrice = sharePrice;
    }
}
