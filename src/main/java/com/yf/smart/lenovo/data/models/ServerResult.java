package com.yf.smart.lenovo.data.models;

/**
 * The older server envelope: a result text and a message, beside the reply's own fields.
 */
public class ServerResult {

    private String result;
    private String message;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
