/*
 * Ranking entry for a user, holding the id, nickname, two avatar URLs, a step total and a friend
 * flag. writeTo and read persist four of these through DBItem; headPicUrl and the friend flag are
 * kept only in memory. It also extends IsGson.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.yf.smart.lenovo.data.DBItem;
import com.yf.smart.lenovo.data.IsGson;

public class RankingUser extends IsGson implements DBItem {

    private String userId;
    private String headPicUrl;
    private String nickname;
    private int sumStep;
    /**
     * Defaults to false and is not persisted, so every instance loaded by read reports false here.
     */
    private boolean IsMyfriend = false;

    public boolean isMyfriend() {
        return IsMyfriend;
    }

    public void setMyfriend(boolean myfriend) {
        IsMyfriend = myfriend;
    }

    public int getSumStep() {
        return sumStep;
    }

    public void setSumStep(int sumStep) {
        this.sumStep = sumStep;
    }

    public String getHeadPicUrl() {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Public, so it can be changed without going through the setter.
     */
    public String headPicFullUrl;


    public String getHeadPicFullUrl() {
        return headPicFullUrl;
    }

    public void setHeadPicFullUrl(String headPicFullUrl) {
        this.headPicFullUrl = headPicFullUrl;
    }


    @Override
    public void writeTo(ContentValues values) {
        values.put("userId", this.getUserId());
        values.put("step_count", this.getSumStep());
        // The head_pic_url column holds headPicFullUrl rather than headPicUrl, and read puts it
        // back into headPicFullUrl, so headPicUrl stays null after a load.
        values.put("head_pic_url", this.getHeadPicFullUrl());
        values.put("nickname", this.getNickname());
    }

    @Override
    public void read(Cursor cursor) {
        this.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        this.setHeadPicFullUrl(cursor.getString(cursor.getColumnIndex("head_pic_url")));
        this.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
        this.setSumStep(cursor.getInt(cursor.getColumnIndex("step_count")));
    }


    /**
     * Defers entirely to the IsGson parent, so its output depends on that class.
     */
    @Override
    public String toString() {
        return super.toString();
    }

}
