/*
 * Reads and writes message-notification rows through the content resolver, mapping each row to and
 * from FriendInfomode. Every method gets the same table URI from getUri and passes column names
 * and selection arguments straight to the resolver. insertData first deletes every row whose
 * msg_msg_type is "1" and then inserts one row per list item, so for that type a call replaces the
 * stored rows instead of adding to them. The update and delete methods report success as "at least
 * one row affected", so false means no row matched the selection.
 */
package com.yf.smart.lenovo.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.data.models.FriendInfomode;
import com.yf.smart.lenovo.data.models.MessageNotificationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息推送的数据库 支持方法
 */
public class MsgNotificationDBUtil implements TableKey {

    private final String TAG = "MsgNotificationDBUtil";

    /**
     * Obtained once from the context in the constructor; every query, update, insert and delete
     * goes through it.
     */
    private ContentResolver contentResolver;

    private Context context;

    public MsgNotificationDBUtil(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    /**
     * 返回uri
     */
    private Uri getUri() {
        // Built through UriHelper.getUserTable on each call, so all methods here address the same
        // table.
        return UriHelper.getUserTable("table_notification");
    }

    /**
     * 查询所有的消息提醒，按创建时间倒序
     */
    public ArrayList<FriendInfomode> getAllMsgNotificationInfo() {
        ArrayList<FriendInfomode> friendList = new ArrayList<>();
        Uri uri = getUri();
        // A null projection returns all columns, and the DESC sort puts the largest stored
        // msg_create_time value first.
        Cursor cursor = contentResolver.query(uri, null, null, null, "msg_create_time DESC");
        // A null cursor and an empty result both take the log branch, so the method returns an
        // empty list, never null.
        if (cursor != null && cursor.getCount() > 0) {
            LogUtils.logDefault("MsgNotificationDBUtil Get all msgnoti num = " + cursor.getCount());
            while (cursor.moveToNext()) {
                String createTime = cursor.getString(cursor.getColumnIndex("msg_create_time"));
                String headUrl = cursor.getString(cursor.getColumnIndex("msg_head_pic_url"));
                String id = cursor.getString(cursor.getColumnIndex("msg_noti_id"));
                String isRead = cursor.getString(cursor.getColumnIndex("msg_noti_isread"));
                String msgContent = cursor.getString(cursor.getColumnIndex("msg_content"));
                String msgTitle = cursor.getString(cursor.getColumnIndex("msg_title"));
                String nickname = cursor.getString(cursor.getColumnIndex("msg_nick_name"));
                String requestType = cursor.getString(cursor.getColumnIndex("msg_msg_type"));
                String userId = cursor.getString(cursor.getColumnIndex("msg_user_id"));
                String noticeType = cursor.getString(cursor.getColumnIndex("msg_notice_type"));
                String noticeUrl = cursor.getString(cursor.getColumnIndex("msg_notice_url"));
                FriendInfomode friendInfomode = new FriendInfomode();
                friendInfomode.setCreateTime(createTime);
                friendInfomode.setHeadPicFullUrl(headUrl);
                // The id and the two type columns are stored as strings and parsed here, so a null
                // or non-numeric stored value throws NumberFormatException out of this method.
                friendInfomode.setId(Integer.parseInt(id));
                friendInfomode.setIsRead(isRead);
                friendInfomode.setMsgContent(msgContent);
                friendInfomode.setMsgTitle(msgTitle);
                friendInfomode.setNickname(nickname);
                friendInfomode.setMsgType(Integer.parseInt(requestType));
                friendInfomode.setUserId(userId);
                friendInfomode.setNoticeType(Integer.parseInt(noticeType));
                friendInfomode.setNoticeUrl(noticeUrl);
                friendList.add(friendInfomode);
            }
        } else {
            LogUtils.logDefault("MsgNotificationDBUtil Not have any msgnoti and cursor = " + cursor);
        }
        // Runs after both branches; the null check covers a resolver that returned no cursor.
        if (cursor != null) {
            cursor.close();
        }
        return friendList;
    }

    /**
     * 根据用户id 和 创建时间  去更新消息提示的状态
     */
    public boolean updateMsgNoti(String createTme, String userId) {
        Uri uri = getUri();
        ContentValues values = new ContentValues();
        // Writes state "1", the same value updateFriendAgreeState writes, on rows whose creation
        // time and user id both match.
        values.put("msg_noti_state", "1");
        int updateResult = contentResolver.update(uri, values, "msg_create_time = ? AND msg_user_id = ? ", new String[]{createTme, userId});
        return updateResult > 0;
    }

    /**
     * 删除所有的某一类消息提醒
     */
    public boolean delAllMsgNoti(String msgType) {
        Uri uri = getUri();
        // Removes every row of the given type; insertData calls this with "1" before inserting the
        // new list.
        int delResult = contentResolver.delete(uri, "msg_msg_type = ? ", new String[]{msgType});
        return delResult > 0;
    }

    /**
     * 根据userid删除某一条消息提醒
     */
    public boolean delMsgNotiByUserId(String userId, String toUserId, String requestUserId) {
        Uri uri = getUri();
        // A row is deleted only when the user, target user and requesting user columns all equal
        // the arguments.
        int delResult = contentResolver.delete(uri, "msg_user_id = ? AND msg_to_user_id = ? AND msg_request_user_id = ? ",
                new String[]{userId, toUserId, requestUserId});
        return delResult > 0;
    }

    /**
     * 修改朋友请求的状态
     */
    public boolean updateFriendAgreeState(MessageNotificationModel model) {
        String userId = model.getUserId();
        String toUserId = model.getToUserId();
        String requestUserId = model.getRequestUserId();
        String state = "1";
        //如果有就更新
        ContentValues contentValues = new ContentValues();
        contentValues.put("msg_noti_state", state);
        Uri uri = getUri();
        // Matches the same three id columns as delMsgNotiByUserId, with the arguments ordered
        // user, request, to so they line up with the placeholders. A missing row is never
        // inserted, so the result is false when nothing matched.
        int updateResult = contentResolver.update(uri, contentValues,
                "msg_user_id = ? AND msg_request_user_id = ? AND msg_to_user_id = ? ",
                new String[]{userId, requestUserId, toUserId});
        return updateResult > 0;
    }

    /**
     * 获取所有的好友验证请求 增加到数据库中
     */
    public void insertData(List<FriendInfomode> list) {
        Uri uri = getUri();
        // A null or empty list leaves the table untouched, including the type "1" rows, and only
        // writes a log line.
        if (list != null && list.size() > 0) {
            LogUtils.logDebug(TAG, " 解析返回的好友数量 friend request num = " + list.size());
            //最好是获取了新的以后就删除原先的
            delAllMsgNoti("1");
            for (FriendInfomode friendInfomode : list) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("msg_create_time", friendInfomode.getCreateTime());
                contentValues.put("msg_head_pic_url", friendInfomode.getHeadPicFullUrl());
                contentValues.put("msg_noti_id", friendInfomode.getId());
                contentValues.put("msg_noti_isread", friendInfomode.getIsRead());
                contentValues.put("msg_content", friendInfomode.getMsgContent());
                contentValues.put("msg_title", friendInfomode.getMsgTitle());
                contentValues.put("msg_nick_name", friendInfomode.getNickname());
                contentValues.put("msg_msg_type", friendInfomode.getMsgType());
                contentValues.put("msg_user_id", friendInfomode.getUserId());
                contentValues.put("msg_notice_type", friendInfomode.getNoticeType());
                contentValues.put("msg_notice_url", friendInfomode.getNoticeUrl());
                // Each item gets its own insert call, and the method ignores the URI each insert
                // returns.
                contentResolver.insert(uri, contentValues);
            }
        } else {
            LogUtils.logDefault("MsgNotificationDBUtil 网络返回的好友信息是空的");
        }
    }
}
