package com.yf.smart.lenovo.entity;

import java.io.File;
import java.io.Serializable;

/**
 * The signed-in user's profile as the server returns it at login; the application keeps it
 * serialized in its DataStore. Stature is in cm and weight in kg, sex and birthday are the
 * server's strings.
 */
public class UserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String accessToken;
    private String registerDate;
    private String nickname;
    private String sex;
    private String birthday;
    private double stature;
    private double weight;
    private int targetSteps;
    private String headPicFullUrl;
    private String timeZone;
    /**
     * A picture picked on this phone, only to be uploaded with the next profile save.
     */
    private transient File headPic;

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public double getStatureDouble() {
        return stature;
    }

    public void setStatureDouble(double stature) {
        this.stature = stature;
    }

    public double getWeightDouble() {
        return weight;
    }

    public void setWeightDouble(double weight) {
        this.weight = weight;
    }

    public int getTargetSteps() {
        return targetSteps;
    }

    public void setTargetSteps(int targetSteps) {
        this.targetSteps = targetSteps;
    }

    public String getHeadPicFullUrl() {
        return headPicFullUrl;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public File getHeadPic() {
        return headPic;
    }

    public void setHeadPic(File headPic) {
        this.headPic = headPic;
    }
}
