/*
 * Keeps the signed-in user's email, password, access token, registration date and user ID as
 * strings in the "userInfo" SharedPreferences. init must run once with a Context before any getter
 * or setter, because each accessor uses the static preferences field, which stays null until then.
 * getInstance returns a lazily built singleton with no state of its own. Setters write
 * synchronously with commit, and getters return an empty string when a value is unset.
 */
package com.yf.smart.lenovo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.yf.smart.lenovo.data.RootConfigDBUtil;

public class UserSession {

    private static SharedPreferences preferences;

    /**
     * Later calls are ignored once preferences is set, so the first Context passed is the one
     * used.
     */
    public static synchronized void init(Context context) {
        if (preferences == null) {
            synchronized (UserSession.class) {
                if (preferences == null) {
                    preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                }
            }
        }
    }

    private static UserSession instance;

    /**
     * Double-checked lazy creation; the instance itself holds no data.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    public void setEmail(String email) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("email", email);
        // commit writes to disk before returning, so the value is persisted by the time the setter
        // ends.
        editor.commit();
    }

    public String getEmail() {
        return preferences.getString("email", "");
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }

    public void setPassword(String password) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("password", password);
        editor.commit();
    }

    public void setAccessToken(String accessToken) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("accessToken", accessToken);
        editor.commit();
    }

    public String getAccessToken() {
        return preferences.getString("accessToken", "");
    }

    public void setRegisterDate(String registerDate) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registerDate", registerDate);
        editor.commit();
    }

    public String getRegisterDate() {
        return preferences.getString("registerDate", "");
    }

    public void setUserId(String userId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userId", userId);
        // The ID is stored in these preferences first and only then passed on to RootConfigDBUtil.
        editor.commit();
        // The per-user database is named from RootConfigDBUtil's user id.
        RootConfigDBUtil.instance().setUserId(userId);
    }

    public String getUserId() {
        return preferences.getString("userId", "");
    }
}
