/*
 * Reads and writes the per-user friend table through the content resolver, mapping rows to
 * FriendInfomode objects by the columns friend_id, friend_name, friend_photo, friend_res_date and
 * friend_step_count. insertData is the write path: it optionally clears the table, then inserts or
 * updates each friend keyed by friend_id, using isHaveThisFriend to choose between the two.
 */
package com.yf.smart.lenovo.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.yf.smart.lenovo.data.models.FriendInfomode;

import java.util.ArrayList;

public class FriendDBUtil implements TableKey {
    private final String TAG = "FriendDBUtil";
    private ContentResolver contentResolver;
    private Context context;
    public FriendDBUtil(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
    }
    private Uri getUri(){
        Uri uri = UriHelper.getUserTable("table_friend");
        return uri;
    }
    public ArrayList<FriendInfomode> getAllFriendsInfo(boolean isShowSelf) {
       String selection = null;
        // The selection compares two columns of the same row, which drops the row whose friend is
        // the user itself; a null selection returns every row.
        if (!isShowSelf){
            selection =  "user_id !=  friend_id";
        }
        ArrayList<FriendInfomode> arrayList = new ArrayList<>();
        Uri infoUri = getUri();
        // Rows come back ordered by friend_rank; the step count is read and stored as a string.
        Cursor cursor = contentResolver.query(infoUri, null, selection, null, "friend_rank");

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String friend_photo = cursor.getString(cursor.getColumnIndex("friend_photo"));
                    String friend_id = cursor.getString(cursor.getColumnIndex("friend_id"));
                    String friend_name = cursor.getString(cursor.getColumnIndex("friend_name"));
                    String friend_respone_date = cursor.getString(cursor.getColumnIndex("friend_res_date"));
                    FriendInfomode friendInfomode = new FriendInfomode();
                    friendInfomode.setHeadPicFullUrl(friend_photo);
                    friendInfomode.setNickname(friend_name);
                    friendInfomode.setAgreeTime(friend_respone_date);
                    friendInfomode.setUserId(friend_id);
                    friendInfomode.setStep(cursor.getString(cursor.getColumnIndex("friend_step_count")));
                    arrayList.add(friendInfomode);
                }
            }
            cursor.close();
        }

        return arrayList;
    }
    public boolean delAllFriend() {
        Uri infoUri = getUri();
        // Returns true for any non-negative count, including 0 when the table was already empty.
        int delete = contentResolver.delete(infoUri, null, null);
        return delete >= 0 ;

    }

    public boolean delFriendByUserId(String userId){
        Uri infoUri = getUri();
        // As with delAllFriend, this reports true even when no row had that friend_id.
        int delete = contentResolver.delete(infoUri, "friend_id = ? ", new String[]{userId});
        return  delete >= 0 ;

    }

    public boolean isHaveThisFriend(String userId){
        boolean result = false;
        Uri infoUri = getUri();
        Cursor query = contentResolver.query(infoUri, null,"friend_id = ? ", new String[]{userId}, null);
        if (query != null){
            if (query.getCount() > 0) {
                result = true;
            }
            query.close();
        }
        return result;
    }

    // when isNeedDeleteALl is true, all stored friends are deleted first
    public void insertData(ArrayList<FriendInfomode> arr, boolean isNeedDeleteALl) {
        if (isNeedDeleteALl){
        delAllFriend();
        }
        Uri infoUri = getUri();
        // Each item costs one existence query plus one insert or update; if the list holds the
        // same user id twice, the first entry creates the row and the second overwrites it.
        for (FriendInfomode friendInfomode : arr) {
            String uid = friendInfomode.getUserId();
            ContentValues contentValues = new ContentValues();
            contentValues.put("friend_step_count", friendInfomode.getStep());
            contentValues.put("friend_id", uid);
            contentValues.put("friend_name", friendInfomode.getNickname());
            contentValues.put("friend_photo", friendInfomode.getHeadPicFullUrl());
            contentValues.put("friend_res_date", friendInfomode.getAgreeTime());
            // After a full delete the table is empty, so every friend goes through insert unless
            // the list repeats an id.
            if (!isHaveThisFriend(uid)){
            contentResolver.insert(infoUri, contentValues);
            }else {
                contentResolver.update(infoUri, contentValues, "friend_id = ? ", new String[]{uid});
            }

        }

    }
}
