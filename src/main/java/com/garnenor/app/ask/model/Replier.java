/*
 * Serializable bean for an answerer's profile, holding identity, school and study details, photo,
 * nickname, expected question price and answer count behind plain accessors; being Serializable
 * lets it be put into Bundles and Intent extras.
 */
package com.garnenor.app.ask.model;

import java.io.Serializable;

/**
 * 回答者
 */
public class Replier implements Serializable {

    /**
     * Identifier kept as a string; no format is checked here.
     */
    private String id;
    /**
     * Dates are raw strings, stored as given without parsing.
     */
    private String createDate;
    private String degree;
    private String grade;
    private String major;
    private String modifyDate;
    private String photo;
    private String school;
    private String univName;
    private String nick;
    /**
     * A double, so fractional prices fit; nothing here forbids negative values, and it is 0.0
     * until set.
     */
    private double paying;          // 期望的提问价格
    /**
     * Starts at 0 until the setter runs.
     */
    private int repliedNum;         // 回答数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getUnivName() {
        return univName;
    }

    public void setUnivName(String univName) {
        this.univName = univName;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public double getPaying() {
        return paying;
    }

    public void setPaying(double paying) {
        this.paying = paying;
    }

    public int getRepliedNum() {
        return repliedNum;
    }

    public void setRepliedNum(int repliedNum) {
        this.repliedNum = repliedNum;
    }
}
