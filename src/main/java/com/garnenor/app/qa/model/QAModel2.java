/*
 * Parcelable holder for a question with its replier and questioner details, so instances can be
 * passed between Android components in a Bundle or Intent. writeToParcel flattens the nineteen
 * fields in a fixed order, and CREATOR rebuilds an instance by reading them back in that same
 * order through the setters. The two sequences must stay aligned field for field. The other
 * members are plain getters and setters with no checks.
 */
package com.garnenor.app.qa.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcel holds values by position, not by name, so a field has no key; its place in the write
 * and read sequences is what identifies it.
 */
public class QAModel2 implements Parcelable {
    private String id;
    private String title;
    private String replierAvatar;
    private String replierID;
    private String replierUnivName;
    private String replierMajor;
    private String replierDegree;
    private String replierSchool;
    private String question;
    private String questionerID;
    private String questionerAvatar;
    private String questionerNick;
    private String questionerSchool;
    private double paying;
    private String publishDate;
    private int publishFlag;
    private int status;
    private int viewCount;
    private int filePermission;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // 0 signals that the flattened form carries no file descriptors, since every field is a
        // string or a primitive.
        return 0;
    }

    // Written in the same order that CREATOR reads
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it, so unset string fields come back as
        // null after the round trip.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(replierAvatar);
        dest.writeString(replierID);
        dest.writeString(replierUnivName);
        dest.writeString(replierMajor);
        dest.writeString(replierDegree);
        dest.writeString(replierSchool);
        dest.writeString(question);
        dest.writeString(questionerID);
        dest.writeString(questionerAvatar);
        dest.writeString(questionerNick);
        dest.writeString(questionerSchool);
        // Types must match on both sides: this double is read back with readDouble and the ints
        // below with readInt. Pairing a write with the wrong read shifts every later field.
        dest.writeDouble(paying);
        dest.writeString(publishDate);
        dest.writeInt(publishFlag);
        dest.writeInt(status);
        dest.writeInt(viewCount);
        dest.writeInt(filePermission);
    }

    /**
     * Parcelable requires a public static field with exactly this name, which Android looks up to
     * rebuild instances.
     */
    public static final Creator<QAModel2> CREATOR = new Creator<QAModel2>() {
        @Override
        public QAModel2 createFromParcel(Parcel source) {
            // Starts from the no-arg instance and fills it through the setters, so any logic later
            // added to a setter also runs when unparceling.
            QAModel2 qaModel2 = new QAModel2();
            qaModel2.setId(source.readString());
            qaModel2.setTitle(source.readString());
            qaModel2.setReplierAvatar(source.readString());
            qaModel2.setReplierID(source.readString());
            qaModel2.setReplierUnivName(source.readString());
            qaModel2.setReplierMajor(source.readString());
            qaModel2.setReplierDegree(source.readString());
            qaModel2.setReplierSchool(source.readString());
            qaModel2.setQuestion(source.readString());
            qaModel2.setQuestionerID(source.readString());
            qaModel2.setQuestionerAvatar(source.readString());
            qaModel2.setQuestionerNick(source.readString());
            qaModel2.setQuestionerSchool(source.readString());
            // Example of the alignment rule: if an int were written between paying and publishDate
            // but not read here, the readString below would consume that int's bytes and every
            // later field would come out wrong.
            qaModel2.setPaying(source.readDouble());
            qaModel2.setPublishDate(source.readString());
            qaModel2.setPublishFlag(source.readInt());
            qaModel2.setStatus(source.readInt());
            qaModel2.setViewCount(source.readInt());
            qaModel2.setFilePermission(source.readInt());
            return qaModel2;
        }

        @Override
        public QAModel2[] newArray(int size) {
            // Used when an array of this type is unparceled; it only allocates, and every slot
            // starts null.
            return new QAModel2[size];
        }
    };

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

    public double getPaying() {
        return paying;
    }

    public void setPaying(double paying) {
        this.paying = paying;
    }

    public String getPublishDate() {
        return publishDate;
    }

    /**
     * The date is kept as a string with no parsing, so its format is whatever the caller supplies.
     */
    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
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
}
