/*
 * Plain bean for one comment: id, commenter photo and nickname, text and creation time, all
 * strings with accessors.
 */
package com.garnenor.app.qa.model;

/**
 * 回答下的一条评论
 */
public class QAComment {

    private String id;
    /**
     * Photo is kept as given; loading it is left to the caller.
     */
    private String userPhoto;
    private String userNick;
    private String comment;
    /**
     * Creation time is a raw string; nothing here parses or orders it.
     */
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
