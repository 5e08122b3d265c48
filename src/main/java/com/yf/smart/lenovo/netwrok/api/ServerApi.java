/*
 * Builds the URL, parameters and upload parts for each server call of the band app and hands them
 * to the inherited request helpers (postJson, postJsonString, getJson, postJsonWithParams) or to a
 * MultipartUploader, passing along the caller's Callback and clazz for the response. Callers reach
 * one shared instance through getInstance, and the API URLs are derived from host when that
 * instance is built. Login, registration and third-party login send the secret only after it is
 * transformed with a fresh 16-digit key from randomDigits, and that key travels with the request
 * as appKey. Most other calls carry the session accessToken, sent as a parameter, a header or a
 * form field depending on the method. Many methods catch and print any exception, so a failure
 * there reaches neither the caller nor the callback.
 */
package com.yf.smart.lenovo.netwrok.api;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.AppUtils;
import com.yf.gattlib.util.DateTimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.entity.RegisterRequest;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.util.CipherUtil;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.util.Md5Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 服务器API接口
 */
public class ServerApi extends HttpRequestManager {
    /**
     * Appended straight to host. The biz endpoints below add "biz/..." with no leading slash,
     * which gives host + "/bandbiz/...", the same prefix that locusSaveUrl spells out in full.
     */
    private final String basePath = "/band";
    // The system property "app.server" points the app at another server, e.g. http://127.0.0.1:8080
    private String host = System.getProperty("app.server", "https://api.example");
    // 请求根路径
    private String apiBase = host + basePath;
    // oss服务器路径
    public String imageHost = "http://images.example/";
    public String placeholder = "";
    // oss服务器路径
    public String ossHost = "http://oss.example/";
    // 运动地图地址
    public String runMapUrl = host + "/bandbizapp/view/run/runmap.html?";
    /**
     * Like apiBase, runMapUrl and epoUrl, this string is built once from host during field
     * initialisation. Java runs initialisers in declaration order, so host is already set here,
     * and a later change to host would not reach these strings.
     */
    public String locusSaveUrl = host + "/bandbiz/label/locus/save.do";
    public String epoUrl = host + "/epoAction";

    /**
     * All state comes from the field initialisers, so each new instance reads the "app.server"
     * property at the moment it is constructed.
     */
    public ServerApi() {
    }

    /** 单例 */
    private static volatile ServerApi instance;

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one. The volatile field
     * makes the fully built object visible to other threads. The lock is the HttpRequestManager
     * class monitor, so it is shared with any other code synchronising on that class.
     */
    public static ServerApi getInstance() {
        if (instance == null) {
            synchronized (HttpRequestManager.class) {
                if (instance == null) {
                    instance = new ServerApi();
                }
            }
        }
        return instance;
    }

    /** 随机生成16位数字 */
    public String randomDigits() {
        int[] nums = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        // Exactly 16 iterations, so the result always has 16 characters.
        for (int i = 0; i < 16; i++) {
            // Math.random() is in [0,1). Times 9 plus 1 gives [1,10), and floor yields 1 to 9. For
            // example 0.5 gives 5.5, which floors to 5, and 0.99 gives 9.91, which floors to 9. So
            // no digit is ever 0 and the key never starts with zero.
            buffer.append((int) Math.floor(Math.random() * 9 + 1));
        }
        // A new value is produced on every call. The login, register and oauth methods each use it
        // as a one-request key.
        return buffer.toString();
    }

    /** 邮箱登录 */
    public <T> void loginByEmail(final Context context, String email, String password, String userType, final Callback callback,
                                 final Class<T> clazz) {
        // The password is MD5-hashed first, so the plain text never enters the parameter map.
        String base64Pwd = Md5Util.md5(password);
        String key = randomDigits();
        // The hash is encrypted with the key and the result is then XORed with the same key.
        // loginByEmail and register apply this order identically, and the server side has to match
        // it.
        String pwd = CipherUtil.xorCipher(CipherUtil.encrypt(base64Pwd, key), key);
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("pwd", pwd);
        params.put("userType", userType);
        // The same key goes in the request as appKey, next to the value it was used on.
        params.put("appKey", key);
        postJson(context, apiBase + "/sso/login.do", params, "emaillogin", callback, clazz,
                false);
    }

    /**
     * 注册
     */
    public <T> void register(final Context context, RegisterRequest registerRequest, final Callback callback,
                             final Class<T> clazz) {
        // Registration applies the same MD5, encrypt, then XOR sequence as loginByEmail, but
        // writes each stage back into the request object.
        String hashedPwd = Md5Util.md5(registerRequest.getPwd());
        String key = randomDigits();
        // The registration time zone is stamped on the request before it is serialised.
        registerRequest.setRegistertimezone(DateTimeUtils.getTimeZoneQuarterHours());
        registerRequest.setPwd(hashedPwd);
        registerRequest.setPwd(CipherUtil.encrypt(hashedPwd, key));
        // After these three setPwd calls the field holds xorCipher(encrypt(md5(original), key),
        // key). The caller's RegisterRequest is mutated, so submitting the same object again would
        // hash an already transformed value.
        registerRequest.setPwd(CipherUtil.xorCipher(registerRequest.getPwd(), key));
        registerRequest.setAppKey(key);
        // Gson serialises the whole object, including appKey and the time zone, so every setter
        // above must run before this line.
        String param = new Gson().toJson(registerRequest);
        postJsonString(context, apiBase + "/sso/register.do", param, "register",
                callback, clazz, false);
    }

    /** 发送找回密码邮件 */
    public <T> void sendResetPasswordEmail(final Context context, String email, String appType, final Callback callback,
                                           final Class<T> clazz) {
        Map<String, String> params = new HashMap<>();
        params.put("account", email);
        // actionType is sent as the fixed string "2".
        params.put("actionType", "2");
        params.put("appType", appType);
        // The timeout is raised to 120000 for this request only and set back to 15000 once
        // postJson returns, so later calls use 15000 again.
        setTimeout(120000);
        postJson(context, apiBase + "/sso/resetpwd/sendemail.do", params, "forgetPwd", callback, clazz,
                false);
        setTimeout(15000);
    }

    /** 保存用户资料 */
    public <T> void saveUserInfo(final Context context, String token, UserBean userBean, final Callback callback,
                                 final Class<T> clazz, final boolean isShowDialog) {
        try {
            // The profile is sent as a multipart upload, so the head picture file and the text
            // fields travel in one request.
            MultipartUploader uploader = new MultipartUploader(apiBase + "/sso/user/bytoken/save.do");
            // The head picture part is added only when a picture is set. Otherwise only the fields
            // go up.
            if (null != userBean.getHeadPic()) uploader.addFile("headPic", userBean.getHeadPic());
            uploader.setShowDialog(isShowDialog);
            uploader.setContext(context);
            uploader.addHeader("accessToken", token);
            if (null != userBean.getSex()) uploader.addField("sex", userBean.getSex());
            if (null != userBean.getNickname()) uploader.addField("nickname", userBean.getNickname());
            // Zero counts as "not set" for stature, weight and targetSteps. For example weight 0.0
            // is omitted, while 65.5 is sent as "65.5", so this call cannot set any of them to
            // zero.
            if (0 != userBean.getStatureDouble()) uploader.addField("stature", userBean.getStatureDouble() + "");
            if (0 != userBean.getWeightDouble()) uploader.addField("weight", userBean.getWeightDouble() + "");
            if (null != userBean.getBirthday()) uploader.addField("birthday", userBean.getBirthday());
            if (0 != userBean.getTargetSteps()) uploader.addField("targetSteps", userBean.getTargetSteps() + "");
            // The callback and clazz are handed to the uploader, which produces the response.
            uploader.upload(callback, clazz);
        } catch (Exception e) {
            // Any exception while building or starting the upload is only printed, and the
            // callback is not called from here.
            e.printStackTrace();
        }
    }

    /** 验证 token 是否有效 */
    public <T> void checkToken(final Context context, String token, final Callback<T> callback,
                               final Class<T> clazz) {
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        // A GET with the token as its only parameter. The "checkToken" string is the tag handed to
        // the helper.
        getJson(context, apiBase + "/sso/user/bytoken/find.do", params, "checkToken",
                callback, clazz, false);
    }

    /** 第三方登陆 */
    public <T> void oauthLogin(final Context context, String id, String type, final Callback callback,
                               final Class<T> clazz) {
        Map<String, String> params = new HashMap<>();
        params.put("openType", type);
        String key = randomDigits();
        // The third-party id gets the encrypt-then-XOR treatment with a fresh key but is not
        // hashed first, unlike the passwords.
        String oid = CipherUtil.xorCipher(CipherUtil.encrypt(id, key), key);
        params.put("appKey", key);
        params.put("openId", oid);
        // The time zone value is converted to a string, because the parameter map holds only
        // strings.
        params.put("userTimeZone", String.valueOf(DateTimeUtils.getTimeZoneQuarterHours()));
        postJson(context, apiBase + "/open/login.do", params, "oauthLogin", callback, clazz,
                false);
    }

    /** 注销登陆 */
    public <T> void logout(final Context context, String token, final Callback callback,
                           final Class<T> clazz) {
        Map<String, String> params = new HashMap<>();
        // The token is the only parameter sent to the logout endpoint.
        params.put("accessToken", token);
        getJson(context, apiBase + "/sso/logout.do", params, "oauthRegister", callback, clazz,
                false);
    }

    /** 请求个人资料 */
    public <T> void getUserProfile(Context context, String token, final Callback callback,
                                   final Class<T> clazz) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            // Resolves to host + "/bandbiz/label/day/career/find.do", since apiBase ends in
            // "/band".
            getJson(context, apiBase + "biz/label/day/career/find.do", params, "getUserProfile",
                    callback, clazz, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The path suffix is read from the string resource ranking_url on each call and appended
     * directly to apiBase.
     */
    public <T> void downloadRanking(Context context, String token, final Callback callback,
                                   final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "downloadRanking.......................");
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            getJson(context, apiBase + context.getString(R.string.ranking_url), params, "downloadRanking",
                    callback, clazz, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 请求好友个人资料 */
    public <T> void getFriendUserProfile(Context context, String token, String userId, final Callback callback,
                                         final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "getUserProfile.......................");
            Map<String, String> params = new HashMap<>();
            // The first map carries the access token and the second carries the request fields.
            // postJsonWithParams receives them separately, and the methods below follow this same
            // two-map layout.
            params.put("accessToken", token);
            /** PostParams */
            Map<String, String> postParams = new HashMap<>();
            postParams.put("userId", userId);
            // The userId passed in identifies whose profile is fetched, which is the only
            // difference from getUserProfile besides the endpoint.
            postJsonWithParams(context, apiBase + "biz/label/day/friend/career/find.do", params, postParams, "getFriendUserProfile",
                    callback, clazz, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 下载好友 */
    public <T> void downloadAllFriends(Context context, String token, final Callback callback,
                                       final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "downloadAllMyFriends.......................");
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            // A GET with only the token, so the server decides which friends belong to the caller.
            getJson(context, apiBase + "biz/friend/find.do", params, "downloadAllMyFriends", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 搜索好友 */
    public <T> void searchFriend(Context context, String token, String account, final Callback callback,
                                 final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "getSearchFriendResult.......................");
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            /** PostParams */
            Map<String, String> postParams = new HashMap<>();
            postParams.put("account", account);
            // This path starts with "/", so it resolves under "/band/sso/...", not under the
            // "/bandbiz" prefix that the friend endpoints use.
            postJsonWithParams(context, apiBase + "/sso/user/friend/find.do", params, postParams, "getSearchFriendResult", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 添加好友 */
    public <T> void addFriend(Context context, String token, String addressee, final Callback callback,
                              final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "runAddFriendOperation.......................");
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            /** PostParams */
            Map<String, String> postParams = new HashMap<>();
            // The addressee is whoever receives the friend request.
            postParams.put("addressee", addressee);
            postJsonWithParams(context, apiBase + "biz/msg/friend/add.do", params, postParams, "runAddFriendOperation", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 接受好友消息 */
    public <T> void agreeFriendRequest(Context context, String token, String inviterId, final Callback callback,
                                       final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "hanleAgreeOperation.......................");
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            /** PostParams */
            Map<String, String> postParams = new HashMap<>();
            postParams.put("inviterId", inviterId);
            // Accepting posts the inviter's id to the friend add endpoint, unlike addFriend, which
            // posts to the message add endpoint.
            postJsonWithParams(context, apiBase + "biz/friend/add.do", params, postParams, "hanleAgreeOperation", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 忽略好友消息 */
    public <T> void ignoreFriendRequest(Context context, String token, String nsId, String msgType, final Callback callback,
                                        final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "hanleAgreeOperation.......................");
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            /** PostParams */
            Map<String, String> postParams = new HashMap<>();
            postParams.put("id", nsId);
            // A message is identified by both its id and its msgType, and both are required by
            // this delete call.
            postParams.put("msgType", msgType);
            postJsonWithParams(context, apiBase + "biz/msg/delete.do", params, postParams, "hanleIgnoreOperation", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** GET MESSAGE NOTIFICATIONS */
    public <T> void getMessageNotifications(Context context, String token, final Callback callback,
                                            final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "getMsgNoti.......................");
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            // A GET with only the token. The response type is whatever clazz the caller supplies.
            getJson(context, apiBase + "biz/msg/find.do", params, "getMsgNoti", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 更新消息状态 */
    public <T> void updateMessageNotifications(Context context, String token, final Callback callback,
                                               final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "updateMsgNoti.......................");
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            // No message id is sent, only the token.
            getJson(context, apiBase + "biz/msg/read/update.do", params, "updateMsgNoti", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 下载服务器阶段性数据 */
    public <T> void downloadDailyData(Context context, String token, String startTime, String endTime, final Callback callback,
                                      final Class<T> clazz) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            /** postParams */
            Map<String, String> postParams = new HashMap<>();
            postParams.put("startTime", startTime);
            postParams.put("endTime", endTime);
            // The start and end times are forwarded exactly as given, with no format or order
            // check here.
            postJsonWithParams(context, apiBase + "biz/label/find.do", params, postParams, "downloadServerDailyData", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 下载服务器达标率 */
    public <T> void downloadStandardRate(Context context, String token, String startTime, String endTime, final Callback callback,
                                         final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "downloadStandardRate.......................");
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            /** postParams */
            Map<String, String> postParams = new HashMap<>();
            postParams.put("endTime", endTime);
            postParams.put("startTime", startTime);
            // Insertion order in the HashMap has no meaning, so putting endTime first does not
            // change the request.
            postJsonWithParams(context, apiBase + "biz/label/day/steprate/find.do", params, postParams, "downloadStandardRate", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 下载服务器统计 */
    public <T> void downloadStatistics(Context context, String token, String startTime, String endTime, final Callback callback,
                                       final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "downloadStatistics.......................");
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            /** postParams */
            Map<String, String> postParams = new HashMap<>();
            postParams.put("startTime", startTime);
            postParams.put("endTime", endTime);
            // Same token and time-range shape as downloadDailyData. Only the endpoint and the tag
            // differ.
            postJsonWithParams(context, apiBase + "biz/label/day/find.do", params, postParams, "downloadStatistics", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 下载网络配置 */
    public <T> void downloadNetConfig(Context context, String token, String firmVer, String appVer, final Callback callback,
                                      final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "downloadNetConfig..\nfirmwareVer :" + firmVer + "\nappVer :" + appVer);
            Map<String, String> headParams = new HashMap<>();
            headParams.put("accessToken", token);
            /** postParams */
            Map<String, String> postParams = new HashMap<>();
            postParams.put("firmwareVer", firmVer);
            postParams.put("appVer", appVer);
            // The flag is always sent as "true", whatever firmware or app version is given.
            postParams.put("is15MinuteVersion", String.valueOf(true));
            postJsonWithParams(context, apiBase + "biz/firmware/update/get.do", headParams, postParams, "downloadNetConfig", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 上传Label文件 */
    public <T> void uploadLabelData(Context context, String token, File labelReportFile, final Callback callback,
                                    final Class<T> clazz) {
        try {
            boolean quar1 = false;
            // Decides whether the header below says "true" or "false". If anything in this call
            // chain throws, the catch below skips the whole upload.
            if (GattApp.getInstance().getDeviceManager().getCurrentDevice().supportsQuarterTimezone()) {
                quar1 = true;
            }
            MultipartUploader uploader = new MultipartUploader(apiBase + "biz/label/save.do");
            // If the file does not exist, the request is still sent, without a sourceFile part.
            if (labelReportFile.exists()) uploader.addFile("sourceFile", labelReportFile);
            uploader.setShowDialog(false);
            uploader.setContext(context);
            // The timezone capability is sent as the header string "true" or "false".
            uploader.addHeader("is15MinutesTimezoneVersion", String.valueOf(quar1));
            uploader.addHeader("accessToken", token);
            uploader.upload(callback, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 上传轨迹数据文件 */
    public <T> void uploadLocusData(Context context, String token, File locusFile, final Callback callback,
                                    final Class<T> clazz) {
        try {
            MultipartUploader uploader = new MultipartUploader(apiBase + "biz/label/locus/save.do");
            if (locusFile.exists()) uploader.addFile("sourceFile", locusFile);
            uploader.setShowDialog(false);
            uploader.setContext(context);
            // Here the token travels as a multipart form field, whereas uploadLabelData and
            // uploadSportData send it as a header.
            uploader.addField("accessToken", token);
            uploader.upload(callback, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 上传心率文件 */
    public <T> void uploadHeartRateData(Context context, String token, File mFile, final Callback callback,
                                        final Class<T> clazz) {
        try {
            MultipartUploader uploader = new MultipartUploader(apiBase + "biz/run/data/heartrate/save.do");
            // The part name is "heartRateFile", not the "sourceFile" used by the label and locus
            // uploads. A missing file still sends the request without it.
            if (mFile.exists()) uploader.addFile("heartRateFile", mFile);
            uploader.setShowDialog(false);
            uploader.setContext(context);
            uploader.addField("accessToken", token);
            uploader.upload(callback, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 设置时区 */
    public <T> void setTimezone(Context context, String token, String timeZone, final Callback callback,
                                final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "timezone.......................");
            Map<String, String> params = new HashMap<>();
            params.put("accessToken", token);
            /** postParams */
            Map<String, String> postParams = new HashMap<>();
            // The time zone string is forwarded unchanged in the second map.
            postParams.put("timeZone", timeZone);
            postJsonWithParams(context, apiBase + "biz/timezone/addnew.do", params, postParams, "timezone", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 下载表盘 */
    public <T> void downloadWatchFaces(Context context, String token, Map<String, String> postParams, final Callback callback,
                                       final Class<T> clazz) {
        // There is no try/catch here, so an exception from postJsonWithParams propagates to the
        // caller. postParams is the caller's map, passed as is.
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        postJsonWithParams(context, apiBase + "biz/watchface/find.do", params, postParams, "downloadWatchFace", callback, clazz,
                false);
    }

    /** 表盘下载次数+1 */
    public <T> void addWatchFaceDownloadCount(Context context, String token, String watchId, final Callback callback,
                                              final Class<T> clazz) {
        LogUtils.logDebug("VolleyHelp", "downloadWatchFace.......................");
        Map<String, String> headParams = new HashMap<>();
        headParams.put("accessToken", token);
        /** postParams */
        Map<String, String> postParams = new HashMap<>();
        // The watch face id is sent under the key "id".
        postParams.put("id", watchId);
        postJsonWithParams(context, apiBase + "biz/watchface/downcount/update.do", headParams, postParams, "addDownloadCount", callback, clazz,
                false);
    }

    /** 上传连接的信息 */
    public <T> void uploadConnectedDeviceInfo(Context context, String token, String mac, String otaVersion, long connectTime, final Callback callback,
                                              final Class<T> clazz) {
        String url = apiBase + "biz/device/connect/save.do";
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        params.put("deviceid", mac);
        params.put("otaver", otaVersion);
        // The long becomes a decimal string through concatenation, e.g. 1500 becomes "1500".
        params.put("connectTime", connectTime + "");
        // Uses postJson with a single map, so the token sits in the same map as the device fields
        // rather than in a separate one.
        postJson(context, url, params, "uploadConnectedDeviceInfo", callback, clazz,
                false);
    }

    /** 上传配置 */
    public <T> void uploadThirdPartyInfo(Context context, String token, Map<String, String> postParams, final Callback callback,
                                         final Class<T> clazz) {
        // The leading slash puts this under "/band/open/...", the same prefix as the oauth login
        // endpoint.
        String url = apiBase + "/open/info/save.do";
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        postJsonWithParams(context, url, params, postParams, "uploadThirdPartyInfo", callback, clazz,
                false);
    }

    /** 上传登录信息 */
    public <T> void uploadLoginInfo(Context context, String token, Map<String, String> postParams, final Callback callback,
                                    final Class<T> clazz) {
        // The leading slash resolves this to "/band/login/action/save.do". The caller supplies
        // every field except the token.
        String url = apiBase + "/login/action/save.do";
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        postJsonWithParams(context, url, params, postParams, "uploadLoginInfo", callback, clazz,
                false);
    }

    /** 上传产品型号 */
    public <T> void uploadProductType(Context context, String token, String productType, final Callback callback,
                                      final Class<T> clazz) {
        String url = apiBase + "biz/user/product/save.do";
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", token);
        Map<String, String> postParams = new HashMap<>();
        // The product type is wrapped in its own map as the single request field.
        postParams.put("productType", productType);
        postJsonWithParams(context, url, params, postParams, "uploadProductType", callback, clazz,
                false);
    }

    public <T> void downloadResource(Context context, String token, int id,
                                     final Callback callback, final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "downloadNetConfig..\nResource id :" + id);
            Map<String, String> headParams = new HashMap<>();
            headParams.put("accessToken", token);
            /** postParams */
            Map<String, String> postParams = new HashMap<>();
            // The int id is converted to a string for the parameter map.
            postParams.put("id", String.valueOf(id));
            postJsonWithParams(context, apiBase + "biz/font/update/get.do", headParams, postParams, "downloadResource", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * deleting a friend
     */
    public <T> void deleteFriend(Context context, String token, String userId,
                                 final Callback callback, final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "deleteFriend..\nuserId :" + userId);
            Map<String, String> headParams = new HashMap<>();
            headParams.put("accessToken", token);
            /** postParams */
            Map<String, String> postParams = new HashMap<>();
            // The friend to remove is sent under the key "friendsUserId".
            postParams.put("friendsUserId", userId);
            postJsonWithParams(context, apiBase + "biz/friend/delete.do", headParams, postParams, "deleteFriend", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get close rank status
     */
    public <T> void getCloseRankStatus(Context context, String token, final Callback callback,
                                       final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "getCloseRankStatus.......................");
            Map<String, String> headParams = new HashMap<>();
            headParams.put("accessToken", token);
            // A GET with only the token.
            getJson(context, apiBase + "biz/user/product/findCloseRank.do", headParams, "getCloseRankStatus",
                    callback, clazz, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * save show rank
     */
    public <T> void saveShowRank(Context context, String token, boolean isClose, final Callback callback,
                                 final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "saveShowRank..\nisClose :" + isClose);
            Map<String, String> headParams = new HashMap<>();
            headParams.put("accessToken", token);
            /** postParams */
            Map<String, String> postParams = new HashMap<>();
            // The boolean becomes "true" or "false" under the key "closeRank".
            postParams.put("closeRank", String.valueOf(isClose));
            postJsonWithParams(context, apiBase + "biz/user/product/saveShowRank.do", headParams, postParams, "saveCloseRank", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * get leapSecond
     */
    public <T> void getLeapSecond(Context context, final Callback callback,
                                       final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "getLeapSecond");
            Map<String, String> headParams = new HashMap<>();
            // The map is empty, so this request carries no token or other parameters.
            getJson(context, epoUrl + "!leapSecond.do", headParams, "getLeapSecond",
                    callback, clazz, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * check epo update
     */
    public <T> void checkEpoUpdate(Context context, int gpsHour, final Callback callback,
                                       final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "epoCheckUpdate..gpsHour :" + gpsHour);
            Map<String, String> headParams = new HashMap<>();
            // gpsHour is written into the URL query string rather than into the map. For example
            // 123 gives epoUrl + "!checkUpdate.do?gpsHour=123".
            getJson(context, epoUrl + "!checkUpdate.do?gpsHour=" + gpsHour, headParams, "epoCheckUpdate",
                    callback, clazz, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * upload sport data file
     */
    public <T> void uploadSportData(Context context, String token, File mFile, final Callback callback,
                                    final Class<T> clazz) {
        try {
            MultipartUploader uploader = new MultipartUploader(apiBase + "biz/label/sportdata/save.do");
            // If the file does not exist, the request is still sent, without a sourceFile part.
            if (mFile.exists()) uploader.addFile("sourceFile", mFile);
            uploader.setShowDialog(false);
            uploader.setContext(context);
            // The token goes as a header here, as in uploadLabelData.
            uploader.addHeader("accessToken", token);
            uploader.upload(callback, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * query detail sport data
     */
    public <T> void querySportData(Context context, String token, int mode, int date,
                                       final Callback callback, final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "querySportDate..\nmode :" + mode + "\nlabelId :" + date);
            Map<String, String> headParams = new HashMap<>();
            headParams.put("accessToken", token);
            /** postParams */
            Map<String, String> postParams = new HashMap<>();
            postParams.put("mode", String.valueOf(mode));
            // The int date argument is sent under the key "labelId".
            postParams.put("labelId", String.valueOf(date));
            postJsonWithParams(context, apiBase + "biz/label/sportdata/query.do", headParams, postParams, "querySportDate", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get banner list from server
     */
    public <T> void getBanners(Context context, String token, int type, String appType,
                               final Callback callback, final Class<T> clazz) {
        try {
            LogUtils.logDebug("VolleyHelp", "getBanner..\ndeviceType :" + type + "\nappType :" + appType);
            Map<String, String> headParams = new HashMap<>();
            headParams.put("accessToken", token);
            /** postParams */
            Map<String, String> postParams = new HashMap<>();
            // The numeric type becomes a string, and appType is forwarded unchanged.
            postParams.put("type", String.valueOf(type));
            postParams.put("appType", appType);
            postJsonWithParams(context, apiBase + "biz/banners/list.do", headParams, postParams, "getBanner", callback, clazz,
                    false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one picture under the part name "file", with the token as a header. A missing file
     * still sends the request.
     */
    public <T> void uploadFeedbackPicture(Context context, String token, File mfile,
                                          final Callback callback, final Class<T> clazz) {
        try {
            MultipartUploader uploader = new MultipartUploader(apiBase + "biz/feedback/upload/picture.do");
            if (mfile.exists()) uploader.addFile("file", mfile);
            uploader.setShowDialog(false);
            uploader.setContext(context);
            uploader.addHeader("accessToken", token);
            uploader.upload(callback, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Feedback goes up as one multipart request combining the optional log file, device and phone
     * details, and the image URL list. No token is sent, only the userId field.
     */
    public <T> void submitFeedback(Context context, String uid, String deviceMac, String deviceVersion, String deviceModel,
                                   int logType, String remarks, String contact, List<String> list, File mLogFile,
                                   final Callback callback, final Class<T> clazz) {
        try {
            MultipartUploader uploader = new MultipartUploader(apiBase + "biz/feedback/add.do");
            // This is the only upload that checks the file for null before calling exists(). With
            // no log file the request carries fields only.
            if (mLogFile != null && mLogFile.exists()) uploader.addFile("feedbackFile", mLogFile);
            uploader.setShowDialog(false);
            uploader.setContext(context);
            uploader.addField("userId", uid);
            // The phone's Android release and model come from Build, and the app version from the
            // installed package, so the caller does not pass them.
            uploader.addField("mobileVersion", Build.VERSION.RELEASE);
            uploader.addField("mobileName", Build.MODEL);
            uploader.addField("appVersion", AppUtils.getVersionName(context));
            uploader.addField("deviceId", deviceMac);
            uploader.addField("firmwareVersion", deviceVersion);
            uploader.addField("modelString", deviceModel);
            uploader.addField("description", remarks);
            uploader.addField("logType", String.valueOf(logType));
            uploader.addField("contacts", contact);
            String imgUrl = "";
            // For-each over a null list throws NullPointerException. The catch below would then
            // print it and skip the upload.
            for (String str : list) {
                // Every entry is followed by a comma, e.g. ["a","b"] gives "a,b,", and an empty
                // list gives an empty string.
                imgUrl += str + ",";
            }
            uploader.addField("imgUrls", imgUrl);
            uploader.upload(callback, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the error file with the userId and no token. If the file does not exist, the request
     * goes without the file part.
     */
    public <T> void uploadErrorLog(Context context, String uid, File errorFile, final Callback callback, final Class<T> clazz) {
        try {
            MultipartUploader uploader = new MultipartUploader(apiBase + "biz/error/log/save.do");
            if (errorFile.exists()) uploader.addFile("errorFile", errorFile);
            uploader.setShowDialog(false);
            uploader.setContext(context);
            uploader.addField("userId", uid);
            // The remarks field is always the fixed string "android".
            uploader.addField("remarks", "android");
            uploader.upload(callback, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
