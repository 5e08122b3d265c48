/*
 * Parses fixed reply texts with a plain Gson into LoginResponse, SportDataResult and
 * FriendResultModes, the way the request layer reads them. The checks pin down which fields arrive
 * as numbers even when quoted, which stay strings, which come back null when absent, and that the
 * sport reply's result string turns into bytes.
 */
package com.yf.smart.lenovo.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.yf.smart.lenovo.data.models.FriendResultModes;
import com.yf.smart.lenovo.data.models.SportDataResult;

import org.junit.Test;

/** Server replies as the request layer parses them into the app's models. */
public class ServerReplyParsingTest {

    /**
     * One default Gson with no registered adapters, so every conversion checked here comes from
     * the model classes and Gson's own defaults.
     */
    private final Gson gson = new Gson();

    @Test
    public void loginReplyCarriesTheUsersProfile() {
        LoginResponse reply = gson.fromJson("{\"code\":\"1000\",\"message\":\"ok\",\"result\":{\"userId\":\"7\","
                + "\"accessToken\":\"abc\",\"registerDate\":\"2026-01-02 10:00:00\",\"nickname\":\"Li\",\"sex\":\"1\","
                + "\"birthday\":\"1990\",\"stature\":\"175\",\"weight\":68.5,\"targetSteps\":9000,\"timeZone\":\"32\"}}",
                LoginResponse.class);
        // Success is the reply code "1000" compared with ResponseCode.SUCCESS's code, not a
        // numeric status.
        assertEquals(ResponseCode.SUCCESS.getCode(), reply.getCode());
        UserBean user = reply.getResult();
        assertEquals("abc", user.getAccessToken());
        // Stature arrives as the quoted string "175" and weight as the bare number 68.5; both are
        // read through double getters with a delta of 0, so they must match exactly.
        assertEquals(175, user.getStatureDouble(), 0);
        assertEquals(68.5, user.getWeightDouble(), 0);
        assertEquals(9000, user.getTargetSteps());
        assertEquals("2026-01-02 10:00:00", user.getRegisterDate());
        // The reply has no headPic field, so the getter returns null.
        assertNull(user.getHeadPic());
    }

    @Test
    public void sportDataAndFriendListsComeOutOfTheirReplies() {
        SportDataResult sport = gson.fromJson("{\"code\":\"1000\",\"result\":\"AQL/\"}", SportDataResult.class);
        // The reply's result is a string that getSportData hands back as raw bytes, including the
        // unsigned 0xff.
        assertArrayEquals(new byte[]{1, 2, (byte) 0xff}, sport.getSportData());

        FriendResultModes friends = gson.fromJson("{\"code\":\"1000\",\"result\":[{\"userId\":\"9\",\"nickname\":\"Wang\","
                + "\"step\":\"12000\",\"isRead\":\"false\",\"msgType\":1}]}", FriendResultModes.class);
        assertEquals("Wang", friends.getResult().get(0).getNickname());
        // isRead stays the string "false", not a boolean.
        assertEquals("false", friends.getResult().get(0).getIsRead());
        assertEquals(1, friends.getResult().get(0).getMsgType());
    }
}
