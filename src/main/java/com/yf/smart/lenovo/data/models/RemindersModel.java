/*
 * Mutable holder for one reminder row with plain getters and setters. The date and time are stored
 * both as separate text parts and as the combined time and dateAndTime strings. Nothing here keeps
 * these in agreement.
 */
package com.yf.smart.lenovo.data.models;

/**
 * One reminder row of the root table_reminder; the date parts are kept as text.
 */
public class RemindersModel {

    /**
     * Stays 0 until setId is called.
     */
    private int id;
    /**
     * The setters take any string, so padding such as "05" or "5" is whatever the caller stored.
     */
    private String year;
    private String month;
    private String day;
    private String hour;
    private String min;
    private String time;
    private String msg;
    private String dateAndTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }
}
