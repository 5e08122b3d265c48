/*
 * Looks up one activity label row by its start time on the per-user table_cell_lable table that
 * UriHelper resolves, going through the content resolver, and fills an ActivityLabelDate from that
 * row. The constructor throws, so the class is used only through its static method.
 */
package com.yf.smart.lenovo.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.yf.smart.lenovo.data.models.ActivityLabelDate;

/**
 * 用于查询{@link ActivityLabelDate}
 */
public class ActionLabelManager {
    private static final String TAG = ActionLabelManager.class.getSimpleName();

    private ActionLabelManager() {
        throw new UnsupportedOperationException("ActionLabelManager could not be instantiated");
    }
    /**
     * Returns null when the resolver gives no cursor or no row matches; with several matches only
     * the first row the cursor yields is read.
     */
    public static ActivityLabelDate getActionLabelByStartTime(Context context,String startTime){
        ActivityLabelDate activityLabelDate = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(UriHelper.getUserTable("table_cell_lable"), null, "startTime=?"
                , new String[]{startTime}, null);
        if (null != cursor) {
            if (cursor.moveToNext()) {
                activityLabelDate = new ActivityLabelDate();
                activityLabelDate.read(cursor);
            }
            cursor.close();
        }

        return activityLabelDate;
    }
}
