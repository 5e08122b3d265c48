/*
 * Every field has a plain getter and setter with no checks, so null or any text passes through as
 * given. Which fields are filled depends on whether the object is a friend, a request or a notice.
 */
package com.yf.smart.lenovo.data.models;

import java.io.Serializable;

/**
 * A friend, or a friend request or notice addressed to the user, as the server lists them and the
 * friend and notification tables keep them. isRead is the server's "true"/"false" text.
 */
public class FriendInfomode implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized objects still be read after compatible field
     * changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String userId;
    private String nickname;
    private String headPicFullUrl;
    /**
     * step, agreeTime and createTime are kept as text, not as numbers or dates, so converting them
     * is left to the caller.
     */
    private String step;
    private String agreeTime;
    private String createTime;
    /**
     * Because isRead is text, test it as a string, for example "true".equals(getIsRead()). Null or
     * any other text counts as neither true nor false.
     */
    private String isRead;
    private String msgTitle;
    private String msgContent;
    /**
     * msgType and noticeType are plain ints, and this class defines no meanings for their values.
     */
    private int msgType;
    private int noticeType;
    private String noticeUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadPicFullUrl() {
        return headPicFullUrl;
    }

    public void setHeadPicFullUrl(String headPicFullUrl) {
        this.headPicFullUrl = headPicFullUrl;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getAgreeTime() {
        return agreeTime;
    }

    public void setAgreeTime(String agreeTime) {
        this.agreeTime = agreeTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }
}
