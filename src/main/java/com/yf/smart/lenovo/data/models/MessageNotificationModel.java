package com.yf.smart.lenovo.data.models;

/**
 * Key of a friend request: the user, the one the request goes to and the one who asked.
 */
public class MessageNotificationModel {

    private String userId;
    private String toUserId;
    private String requestUserId;

    public String getUserId() {
        return userId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getRequestUserId() {
        return requestUserId;
    }
}
