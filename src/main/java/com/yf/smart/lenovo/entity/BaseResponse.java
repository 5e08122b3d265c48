package com.yf.smart.lenovo.entity;

/**
 * The server's reply envelope: a code ("1000" is success, see ResponseCode) and a message.
 * Replies that carry data extend it with their own result field.
 */
public class BaseResponse {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
