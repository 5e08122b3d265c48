/*
 * Shows stored reminders in a ListView. Each row has its time in a custom font, the message, a
 * year-month-day date, and a delete icon that is visible only in delete mode. Tapping the icon
 * deletes the reminder through RemindersDBUtil and then calls OnDataChangedListener. The adapter's
 * own list is not changed by the delete, so the listener has to reload the data, for example
 * through setReminders.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.RemindersDBUtil;
import com.yf.smart.lenovo.data.models.RemindersModel;

import java.util.List;

public class ReminderAdapter extends BaseAdapter {

    private String tag = ReminderAdapter.class.getSimpleName();

    private Context context;
    private List<RemindersModel> reminders;
    private boolean deleteMode = false;

    private RemindersDBUtil dbUtil;
    private Typeface typeface;

    private OnDataChangedListener onDataChangedListener;

    /**
     * The font is loaded from assets once here and reused for every row's time.
     */
    public ReminderAdapter(Context context, List<RemindersModel> reminders, OnDataChangedListener onDataChangedListener) {
        this.context = context;
        this.reminders = reminders;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/diy.otf");
        dbUtil = new RemindersDBUtil(context);
        this.onDataChangedListener = onDataChangedListener;
    }


    /**
     * With an existing list, the contents are replaced in place and the view is refreshed. When
     * the list was null, the new list is only stored and no notify is made.
     */
    public void setReminders(List<RemindersModel> reminders){
        if (null != this.reminders) {
            this.reminders.clear();
            this.reminders.addAll(reminders);
            notifyDataSetChanged();
        } else {
            this.reminders = reminders;
        }
    }

    /**
     * No refresh is triggered here; the caller must notify the adapter for the icons to change.
     */
    public void setDeleteMode(boolean mode){
        deleteMode = mode;
    }

    @Override
    public int getCount() {
        return reminders == null ? 0 : reminders.size();
    }

    @Override
    public Object getItem(int position) {
        return reminders == null ? null : reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReminderViewHolder mViewHolder = null;
        final RemindersModel reminder = reminders.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.reminder_item, null);
            mViewHolder = new ReminderViewHolder();
            mViewHolder.deleteView = (ImageView) convertView.findViewById(R.id.ri_iv_reminder_del);
            mViewHolder.timeView = (TextView) convertView.findViewById(R.id.ri_tv_reminder_time);
            mViewHolder.msgView = (TextView) convertView.findViewById(R.id.ri_tv_reminder_msg);
            mViewHolder.dateView = (TextView) convertView.findViewById(R.id.ri_tv_reminder_date);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ReminderViewHolder) convertView.getTag();
        }


        // Typeface and visibility are reapplied on every bind, so a recycled row cannot keep
        // another row's state.
        mViewHolder.timeView.setTypeface(typeface);
        mViewHolder.timeView.setText(reminder.getTime());
        mViewHolder.msgView.setText(reminder.getMsg());
        mViewHolder.msgView.setVisibility(View.VISIBLE);
        // The date is plain concatenation of the three fields with hyphens between them.
        mViewHolder.dateView.setText(reminder.getYear() + "-" + reminder.getMonth() + "-" + reminder.getDay());

        if (deleteMode) mViewHolder.deleteView.setVisibility(View.VISIBLE);
        else mViewHolder.deleteView.setVisibility(View.GONE);

        // The listener is replaced per bind and captures the reminder shown now, not the one the
        // recycled row first held.
        mViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteReminder(reminder);
            }
        });

        return convertView;
    }

    /**
     * The database delete comes first so that the listener's reload already sees the row gone. The
     * listener is called without a null check, so it must be non-null.
     */
    private void deleteReminder(RemindersModel model) {
        dbUtil.delReminder(model);
        onDataChangedListener.onDataChanged();
    }

    private static class ReminderViewHolder {
        private ImageView deleteView;
        private TextView timeView;
        private TextView msgView;
        private TextView dateView;
    }

    public interface OnDataChangedListener{
        void onDataChanged();
    }
}
