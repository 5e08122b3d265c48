/*
 * Stores reminder events in the table_reminder table that RootTable creates, reached through the
 * fixed content URI in the URI field, and converts rows to and from RemindersModel. The id column
 * is an autoincrement key assigned on insert, so addReminder leaves it out, while updateReminder
 * and delReminder(int) select by it. Reminders can also be matched by their message and
 * reminder_date_time pair, which the model-based delete and isExistCurrentReminder use.
 * getRecentlyDateAndTime sorts by the stored reminder_date_time strings and keeps the first row.
 */
package com.yf.smart.lenovo.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.data.models.RemindersModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 事项提醒 数据存储 模块
 */
public class RemindersDBUtil implements TableKey {

    /**
     * Fixed content URI for the reminder table; unlike the notification and config helpers, it is
     * not built through UriHelper.
     */
    private final Uri URI = Uri.parse("content://com.yf.smart.lenovogo.data.YFProvider/root/table_reminder");
    private Context context;
    private final String TAG = "RemindersDBUtil";

    public RemindersDBUtil(Context context) {
        this.context = context;
    }

    /**
     * 获取所有的提醒
     */
    public List<RemindersModel> getAllReminders() {
        List<RemindersModel> reminderList = new ArrayList<RemindersModel>();
        // With no projection or selection, every column of every row is read in the order the
        // provider returns them, and an empty table gives an empty list.
        Cursor cursor = context.getContentResolver().query(URI, null, null, null, null);
        while (cursor.moveToNext()) {
            String year, month, day, hour, min, msg, time, dateAndTime;
            RemindersModel remindersModel = new RemindersModel();
            // The autoincrement key is copied into the model so that updateReminder and
            // delReminder(int) can later address this row.
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            year = cursor.getString(cursor.getColumnIndex("reminder_year"));
            month = cursor.getString(cursor.getColumnIndex("reminder_month"));
            day = cursor.getString(cursor.getColumnIndex("reminder_day"));
            hour = cursor.getString(cursor.getColumnIndex("reminder_hour"));
            min = cursor.getString(cursor.getColumnIndex("reminder_min"));
            msg = cursor.getString(cursor.getColumnIndex("reminder_msg"));
            time = cursor.getString(cursor.getColumnIndex("reminder_time"));
            dateAndTime = cursor.getString(cursor.getColumnIndex("reminder_date_time"));
            remindersModel.setMsg(msg);
            remindersModel.setYear(year);
            remindersModel.setMonth(month);
            remindersModel.setDay(day);
            remindersModel.setHour(hour);
            remindersModel.setMin(min);
            remindersModel.setTime(time);
            remindersModel.setId(id);
            remindersModel.setDateAndTime(dateAndTime);
            reminderList.add(remindersModel);
        }
        cursor.close();
        return reminderList;
    }

    /**
     * 获取事项提醒的 数量
     */
    public int getReminderNum() {
        int sum = 0;
        // Asks the provider for one aggregate column instead of loading the rows; the count is
        // read by position 0, so the alias itself is never used.
        String[] projection = {"count(*) AS count"};
        Cursor cursor = context.getContentResolver().query(URI, projection, null, null, null);
        // count(*) always yields exactly one row, so moveToFirst lands on the count, which is 0
        // for an empty table.
        cursor.moveToFirst();
        sum = cursor.getInt(0);
        cursor.close();
        return sum;
    }

    /**
     * 添加事项提醒
     */
    public boolean addReminder(RemindersModel remindersModel) {
        ContentValues reminderValues = new ContentValues();
        reminderValues.put("reminder_year", remindersModel.getYear());
        reminderValues.put("reminder_month", remindersModel.getMonth());
        reminderValues.put("reminder_day", remindersModel.getDay());
        reminderValues.put("reminder_hour", remindersModel.getHour());
        reminderValues.put("reminder_min", remindersModel.getMin());
        reminderValues.put("reminder_msg", remindersModel.getMsg());
        reminderValues.put("reminder_time", remindersModel.getTime());
        reminderValues.put("reminder_date_time", remindersModel.getDateAndTime());
        // The id column is left out so the database assigns it; true is returned whatever the
        // insert produces.
        context.getContentResolver().insert(URI, reminderValues);
        return true;
    }

    /**
     * 更新事项提醒
     */
    public boolean updateReminder(RemindersModel remindersModel) {
        String whereStr = "id=?";
        // Selection arguments are strings, so the int id is converted, and the method returns
        // false when no row has this id.
        String id = remindersModel.getId() + "";
        ContentValues reminderValues = new ContentValues();
        reminderValues.put("reminder_year", remindersModel.getYear());
        reminderValues.put("reminder_month", remindersModel.getMonth());
        reminderValues.put("reminder_day", remindersModel.getDay());
        reminderValues.put("reminder_hour", remindersModel.getHour());
        reminderValues.put("reminder_min", remindersModel.getMin());
        reminderValues.put("reminder_msg", remindersModel.getMsg());
        reminderValues.put("reminder_time", remindersModel.getTime());
        reminderValues.put("reminder_date_time", remindersModel.getDateAndTime());
        int updateNum = context.getContentResolver().update(URI, reminderValues, whereStr, new String[]{id});
        return updateNum > 0;
    }

    /**
     * 删除事项提醒
     */
    public void delReminder(RemindersModel remindersModel) {
        // Deletes by message and date-time rather than by id, so every row that shares both values
        // is removed.
        delReminder(remindersModel.getMsg(), remindersModel.getDateAndTime());
    }

    /**
     * 删除事项提醒
     */
    public void delReminder(int id) {
        // Deletes by primary key, so at most one row is removed.
        context.getContentResolver().delete(URI, "id=?", new String[]{id + ""});
    }

    /**
     * 删除事项提醒
     */
    public void delReminder(String msg, String dateAndTime) {
        long result = 0;
        // Both values must match exactly; the number of removed rows is only logged, never
        // returned.
        int delReult = context.getContentResolver().delete(URI, "reminder_msg = ? AND reminder_date_time = ? ", new String[]{msg, dateAndTime});
        result = delReult;
        LogUtils.logDefault("RemindersDBUtil delReminder删除事项的结果 = " + result
                + ", msg = " + msg + ", dateAndTime = " + dateAndTime);
    }

    /**
     * 获取最近的一件事项日期和时间
     */
    public RemindersModel getRecentlyDateAndTime() {
        RemindersModel reminderModel = new RemindersModel();
        // Ascending sort on the reminder_date_time strings. They compare character by character,
        // so equal-length zero-padded values order like times, but "9" sorts after "10".
        Cursor cursor = context.getContentResolver().query(URI, null, null, null, "reminder_date_time");
        if (cursor != null) {
            // An empty table gives back the new model with no fields set, as does a null cursor,
            // so callers get an empty model rather than null.
            if (cursor.getCount() < 1) {
                cursor.close();
                return reminderModel;
            }
            while (cursor.moveToNext()) {
                String year, month, day, hour, min, msg, time, dateAndTime;
                year = cursor.getString(cursor.getColumnIndex("reminder_year"));
                month = cursor.getString(cursor.getColumnIndex("reminder_month"));
                day = cursor.getString(cursor.getColumnIndex("reminder_day"));
                hour = cursor.getString(cursor.getColumnIndex("reminder_hour"));
                min = cursor.getString(cursor.getColumnIndex("reminder_min"));
                msg = cursor.getString(cursor.getColumnIndex("reminder_msg"));
                time = cursor.getString(cursor.getColumnIndex("reminder_time"));
                dateAndTime = cursor.getString(cursor.getColumnIndex("reminder_date_time"));
                LogUtils.logDefault("RemindersDBUtil 数据库中的查询到最近的日期和时间 = " + dateAndTime);
                reminderModel.setMsg(msg);
                reminderModel.setYear(year);
                reminderModel.setMonth(month);
                reminderModel.setDay(day);
                reminderModel.setHour(hour);
                reminderModel.setMin(min);
                reminderModel.setTime(time);
                reminderModel.setDateAndTime(dateAndTime);
                // Only the first sorted row is used, and unlike getAllReminders its id is not
                // copied into the model.
                break;
            }
            cursor.close();
        }
        return reminderModel;
    }

    /**
     * 事项提醒是否存在
     */
    public boolean isHaveThisReminder(String msg) {
        // Matches on reminder_msg alone; "limit 1" travels in the sort-order string so that at
        // most one row comes back, and only whether a row exists matters.
        boolean isHave = false;
        // 通过数据库Uri 查询出来的游标
        Cursor cursor = context.getContentResolver().query(URI,
                new String[]{"reminder_time"}, "reminder_msg=?",
                new String[]{msg}, "reminder_time limit 1");
        if (cursor.getCount() > 0) {
            isHave = true;
        }
        cursor.close();//释放游标
        return isHave;
    }

    /**
     * 是否已存在内容和日期时间都相同的事项提醒
     */
    public boolean isExistCurrentReminder(String msg, String time) {
        // The time argument is compared with reminder_date_time, not reminder_time, so callers
        // must pass the combined date-time string.
        boolean isNewAdd = false;
        Cursor cursor = context.getContentResolver().query(URI,
                new String[]{"reminder_time"}, "reminder_msg=? and reminder_date_time=?",
                new String[]{msg, time}, "reminder_time limit 1");
        if (cursor.getCount() > 0) {
            isNewAdd = true;
        }
        cursor.close();
        //表示有相同的  返回就是存在有
        return isNewAdd;
    }

}
