/*
 * Holds a leap-second reply made of a result string, a message and the leap-second count as an
 * int, with getters, setters and a toString that prints all three fields.
 */
package com.yf.smart.lenovo.data.models;

/**
 * UTC跳秒
 */
public class UtcLeapSecond {

    private String result;
    private String message;
    private int leapSecond;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public int getLeapSecond() {
        return leapSecond;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLeapSecond(int leapSecond) {
        this.leapSecond = leapSecond;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, so a null field prints as 'null'.
        return "UtcLeapSecond{" +
                "result='" + result + '\'' +
                ", message='" + message + '\'' +
                ", leapSecond=" + leapSecond +
                '}';
    }
}
