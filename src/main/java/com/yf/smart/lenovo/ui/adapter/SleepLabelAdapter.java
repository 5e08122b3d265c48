/*
 * Shows one summary row per sleep record: total duration, a quality label, deep, light and awake
 * times, wake count, and start and end times. Each value goes through TimeFormatter before
 * display. The quality label depends only on the total duration, through getSleepQualityResId.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.ui.view.OutstandingNumberTextView;
import com.yf.smart.lenovo.util.TimeFormatter;

import java.util.List;

public class SleepLabelAdapter extends BaseAdapter {

    private String tag = "SleepLableAdapter";
    private LayoutInflater inflater;
    /**
     * Used as given, with no null check in getCount, so a non-null list must be passed.
     */
    private List<ActivityLabelDate> durations;
    private Context context;

    public SleepLabelAdapter(Context context, List<ActivityLabelDate> durations) {
        this.context = context;
        this.durations = durations;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return durations.size();
    }

    @Override
    public Object getItem(int position) {
        return durations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SleepLabelViewHolder holder;
        ActivityLabelDate duration = durations.get(position);
        // Only a freshly inflated row looks up its child views; a recycled row reuses the holder
        // in its tag.
        if (convertView == null) {
            holder = new SleepLabelViewHolder();
            convertView = inflater.inflate(R.layout.item_lable_sleep, parent, false);
            holder.durationView = (OutstandingNumberTextView) convertView.findViewById(R.id.average_sleep_time);
            holder.qualityView = (TextView) convertView.findViewById(R.id.sleep_quality);
            holder.deepSleepView = (OutstandingNumberTextView) convertView.findViewById(R.id.percent_value_deep_sleep);
            holder.lightSleepView = (OutstandingNumberTextView) convertView.findViewById(R.id.percent_value_shallow_sleep);
            holder.awakeView = (OutstandingNumberTextView) convertView.findViewById(R.id.percent_value_wake);
            holder.wakeCountView = (OutstandingNumberTextView) convertView.findViewById(R.id.sleep_wake_count);
            holder.startTimeView = (OutstandingNumberTextView) convertView.findViewById(R.id.time_start);
            holder.endTimeView = (OutstandingNumberTextView) convertView.findViewById(R.id.time_end);

            convertView.setTag(holder);
        } else {
            holder = (SleepLabelViewHolder) convertView.getTag();
        }

        int durationInt = duration.getDuration();

        holder.durationView.setContent(TimeFormatter.formatDurationAlt(durationInt));
        // The label follows the total duration alone; the deep, light and awake times play no part
        // in it.
        holder.qualityView.setText(context.getString(getSleepQualityResId(durationInt)));
        holder.deepSleepView.setContent(TimeFormatter.formatDuration(duration.getDeepTime()));
        holder.lightSleepView.setContent(TimeFormatter.formatDuration(duration.getLightTime()));
        holder.awakeView.setContent(TimeFormatter.formatDuration(duration.getAwakeTime()));
        // The wake count is shown as a plain number with no formatting.
        holder.wakeCountView.setContent(String.valueOf(duration.getAwakeNum()));
        // Start and end are "yyyy-MM-dd HH:mm:ss" texts; the String form gives their clock time.
        holder.startTimeView.setContent(TimeFormatter.formatDuration(duration.getStartTime()));
        holder.endTimeView.setContent(TimeFormatter.formatDuration(duration.getEndTime()));
        return convertView;
    }

    // 25200 seconds = 7 hours of sleep
    private int getSleepQualityResId(int duration){
        // The boundary is inclusive: 25200 yields sleep_good and 25199 yields sleep_ordinary.
        if (duration >= 25200) {
            return R.string.sleep_good;
        } else
            return R.string.sleep_ordinary;
    }

    /**
     * Caches the eight views a row fills, so rebinding a recycled row needs no lookups.
     */
    private class SleepLabelViewHolder {
        OutstandingNumberTextView durationView;
        TextView qualityView;
        OutstandingNumberTextView deepSleepView;
        OutstandingNumberTextView lightSleepView;
        OutstandingNumberTextView awakeView;

        OutstandingNumberTextView wakeCountView;
        OutstandingNumberTextView startTimeView;
        OutstandingNumberTextView endTimeView;
    }
}
