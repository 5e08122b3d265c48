/*
 * Takes the Facebook Graph user JSON after login and turns it into request parameters for the
 * app's own OAuth login. The open id and type come from the current access token. Email, nickname,
 * birthday, sex and picture URL are added when present, along with a device id hashed from a
 * network hardware address and a fixed client type. The map lives in the instance and is read with
 * getParams, so it is filled only after onCompleted runs, and repeated calls overwrite the same
 * keys.
 */
package com.yf.smart.lenovo.netwrok.api;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.entity.GenderType;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Facebook 登录回调.
 */
public class GraphCallback implements GraphRequest.GraphJSONObjectCallback {
    private static final String TAG = GraphCallback.class.getSimpleName();
    private Map<String, String> params = new HashMap<>();

    /**
     * Facebook用户信息回调.
     *
     * @param object JSONObject.
     * @param response GraphResponse.
     */
    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // Requires a current access token, whose user id becomes openId.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        LogUtils.logError(TAG, "facebook login " + accessToken.getUserId());
        LogUtils.logError(TAG, "facebook login " + object);
        params.put("openId", accessToken.getUserId());
        params.put("openType", "FACEBOOK");

        // optString does not throw on a missing key, and the isEmpty check keeps absent or blank
        // values out of the map.
        String email = object.optString("email");
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }

        String nickname = object.optString("name");
        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }

        String birthday = object.optString("birthday");
        if (!TextUtils.isEmpty(birthday)) {
            params.put("birthday", birthday);
        }

        String gender = object.optString("gender");
        // Any value other than female, including a missing gender, is sent as male.
        if ("female".equalsIgnoreCase(gender)) {
            params.put("sex", GenderType.Female.getValue());
        } else {
            params.put("sex", GenderType.Male.getValue());
        }

        // The picture URL sits at picture.data.url. Each level is checked, so a missing level just
        // leaves headPic out.
        JSONObject pictureObject = object.optJSONObject("picture");
        if (pictureObject != null) {
            JSONObject dataObject = pictureObject.optJSONObject("data");
            if (dataObject != null) {
                String headPic = dataObject.optString("url");
                if (!TextUtils.isEmpty(headPic)) {
                    params.put("headPic", headPic);
                }
            }
        }

        // getPhoneId runs twice here, so the interfaces are looked up and hashed twice.
        if (!TextUtils.isEmpty(getPhoneId())) {
            params.put("phoneId", getPhoneId());
        }

        params.put("clientType", "1");
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Tries the hardware address of wlan0, then eth0, then p2p0, keeping the first non-empty one,
     * and returns its MD5 as hex. Returns null if none has an address or if a SocketException
     * occurs.
     */
    private String getPhoneId() {
        String phoneId = null;
        try {
            NetworkInterface interface1 = null;
            byte[] bytes = null;
            interface1 = NetworkInterface.getByName("wlan0");
            if (interface1 != null) {
                bytes = interface1.getHardwareAddress();
            }
            if (bytes == null || bytes.length <= 0) {
                interface1 = NetworkInterface.getByName("eth0");
                if (interface1 != null) {
                    bytes = interface1.getHardwareAddress();
                }
            }
            if (bytes == null || bytes.length <= 0) {
                interface1 = NetworkInterface.getByName("p2p0");
                if (interface1 != null) {
                    bytes = interface1.getHardwareAddress();
                }
            }
            if (bytes != null && bytes.length > 0) {
                phoneId = md5Hex(bytes);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return phoneId;
    }

    /**
     * MD5加密.
     * @param b
     * @return String
     */
    private String md5Hex(byte[] b) {
        MessageDigest hash = null;
        try {
            hash = MessageDigest.getInstance("MD5");
            hash.reset();
            hash.update(b);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] md5 = null;
        if (hash != null) {
            md5 = hash.digest();
        }
        // If MD5 is unavailable, the raw bytes are hex-encoded instead.
        if (md5 == null) {
            md5 = b;
        }
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < md5.length; i++) {
            // Masking with 0xFF treats the byte as unsigned, and the zero pad keeps two digits per
            // byte. So 0x0A becomes 0a, not a or ffffff0a.
            String s = Integer.toHexString(0xFF & md5[i]);
            if (s.length() == 1) {
                hexString.append("0");
            }
            hexString.append(s);
        }
        return hexString.toString();
    }
}
