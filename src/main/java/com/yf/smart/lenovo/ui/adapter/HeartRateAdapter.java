/*
 * Feeds a list of heart-rate samples to a ListView, one row per sample, showing its clock time,
 * its rate with a unit, and an icon for rates below 60 or above 100. The constructor takes one of
 * two paths. When the first sample's second-based timestamp is 0, it sorts the given list newest
 * first. Otherwise it copies the list and inserts marker rows with rate -1 wherever the 15-minute
 * timezone value changes between neighbours. getView tells the two row kinds apart by that -1
 * rate, and a click on a sample row opens the detail activity with its rate.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.HeartRateData;
import com.yf.smart.lenovo.ui.activity.MyHeartRateDetailActivity;
import com.yf.smart.lenovo.ui.view.OutstandingNumberTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HeartRateAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Holds either the caller's own list, sorted in place, or an adapter-owned copy that carries
     * the inserted marker rows.
     */
    List<HeartRateData> heartRates;

    private Context context;

    {
        inflater = null;
    }

    public HeartRateAdapter(Context context, List<HeartRateData> heartRates) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Only the first element's second timestamp picks the path, so a list whose first sample
        // has 0 there is sorted and never gets marker rows.
        if (heartRates != null && heartRates.size() > 0 && heartRates.get(0).getTimestampInSecond() == 0) {
            // The list is shared with the caller rather than copied, so the sort below reorders
            // the caller's list as well.
            this.heartRates = heartRates;
            Collections.sort(this.heartRates, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareTimestamps((HeartRateData) lhs, (HeartRateData) rhs);
                }

                public int compareTimestamps(HeartRateData lhs, HeartRateData rhs) {
                    // The operands are reversed, so the order is descending. Timestamps in the
                    // "yyyy-MM-dd HH:mm:ss" form that getView parses compare chronologically as
                    // text, which puts the newest sample first.
                    return rhs.getTimestamp().compareTo(lhs.getTimestamp());
                }
            });
        } else {
            // A copy is taken so that inserting marker rows leaves the caller's list unchanged.
            this.heartRates = new ArrayList<>(heartRates);
            insertTimezoneRows();
        }
    }

    @Override
    public int getCount() {
        return heartRates.size();
    }

    @Override
    public Object getItem(int position) {
        return heartRates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeartRateViewHolder holder = null;
        final HeartRateData singleHeartRate = heartRates.get(position);
        String time = null;
        // Only a freshly inflated row looks up its child views; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new HeartRateViewHolder();
            convertView = inflater.inflate(R.layout.item_heart, parent, false);
            holder.timeText = (TextView) convertView.findViewById(R.id.heart_time);
            holder.heartNumText = (OutstandingNumberTextView) convertView.findViewById(R.id.heart_num);
            holder.heartPicView = (ImageView) convertView.findViewById(R.id.heart_pic);
            holder.heartLayout = (RelativeLayout) convertView.findViewById(R.id.layout_heart);
            holder.timezoneLayout = (RelativeLayout) convertView.findViewById(R.id.layout_timezone);
            holder.timezoneBeforeText = (TextView) convertView.findViewById(R.id.timezone_exchange_before);
            holder.timezoneAfterText = (TextView) convertView.findViewById(R.id.timezone_exchange_after);
            convertView.setTag(holder);
        } else {
            holder = (HeartRateViewHolder) convertView.getTag();
        }
        final int heartRateNum = singleHeartRate.getRate();

        // Rate -1 marks a row added by insertTimezoneRows. Both layouts get their visibility set
        // on every bind because a recycled row may last have shown the other kind.
        if (heartRateNum == -1) {
            holder.heartLayout.setVisibility(View.GONE);
            holder.timezoneLayout.setVisibility(View.VISIBLE);
            String timezoneBefore = formatTimezone(singleHeartRate.getTimezoneLast());
            holder.timezoneBeforeText.setText(timezoneBefore);
            String timezoneAfter = formatTimezone(singleHeartRate.getTimezoneNext());
            holder.timezoneAfterText.setText(timezoneAfter);
        } else {
            holder.timezoneLayout.setVisibility(View.GONE);
            holder.heartLayout.setVisibility(View.VISIBLE);
            time = singleHeartRate.getTimestamp();
            // If parsing fails, the stack trace is printed and the raw timestamp string is shown
            // unchanged as the time text.
            try {
                SimpleDateFormat start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = start.parse(time);
                SimpleDateFormat end = new SimpleDateFormat("HH:mm");
                time = end.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.timeText.setText(time);
            holder.heartNumText.setContent(
                    heartRateNum + " " + context.getResources().getString(R.string.heart_rate_unit)
            );
            // Rates from 60 to 100 inclusive hide the icon with INVISIBLE, which keeps its space
            // in the layout so the row lines up with rows that show an icon.
            if (heartRateNum < 60) {
                holder.heartPicView.setBackground(
                        context.getResources().getDrawable(R.drawable.heart_rate_slow)
                );
                holder.heartPicView.setVisibility(View.VISIBLE);
            } else if (heartRateNum > 100) {
                holder.heartPicView.setBackground(
                        context.getResources().getDrawable(R.drawable.heart_rate_high)
                );
                holder.heartPicView.setVisibility(View.VISIBLE);
            } else {
                holder.heartPicView.setVisibility(View.INVISIBLE);
            }
        }

        // The listener is replaced on every bind so that a recycled row opens the rate it now
        // shows; marker rows carry -1 and start nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (heartRateNum != -1) {
                    Intent i = new Intent(context, MyHeartRateDetailActivity.class);
                    i.putExtra("heartRateValue", heartRateNum);
                    context.startActivity(i);
                }
            }
        });
        return convertView;
    }

    /**
     * The input counts quarter hours. Multiples of 4 give whole hours, for example 32 gives
     * "GMT+8:00" and -20 gives "GMT-5:00", with the minus sign coming from the integer itself. Any
     * other value ends in ":30".
     */
    private String formatTimezone(int quarterTimezone) {
        String formattedTimezone;
        if (quarterTimezone % 4 == 0) {
            int tz = quarterTimezone / 4;
            if (tz >= 0) {
                formattedTimezone = "GMT+" + tz + ":00";
            } else {
                formattedTimezone = "GMT" + tz + ":00";
            }
        } else {
            int tz = quarterTimezone / 4;
            if (tz >= 0) {
                formattedTimezone = "GMT+" + tz + ":30";
            } else {
                formattedTimezone = "GMT" + tz + ":30";
            }
        }
        return formattedTimezone;
    }

    /**
     * Changes are collected in a first pass over the unmodified list so that the neighbour indices
     * are not disturbed by insertions, and the marker rows are added only in the second pass.
     */
    private void insertTimezoneRows() {
        List<TimezoneChange> changes = new ArrayList<>();
        for (int i = 0; i < heartRates.size() - 1; i++) {
            HeartRateData last = heartRates.get(i);
            HeartRateData next = heartRates.get(i + 1);
            int tzLast = last.getTimezoneIn15Minutes();
            int tzNext = next.getTimezoneIn15Minutes();
            if (tzLast != tzNext) {
                TimezoneChange change = new TimezoneChange(i, tzNext, tzLast);
                changes.add(change);
            }
        }
        for (int i = 0; i < changes.size(); i++) {
            TimezoneChange change = changes.get(i);
            int index = change.getIndex();
            HeartRateData data = new HeartRateData();
            data.setRate(-1);
            data.setTimezoneLast(change.getTimezoneLast());
            data.setTimezoneNext(change.getTimezoneNext());
            // Each earlier insertion shifts later rows down by one, hence the added i. For
            // example, changes after original rows 2 and 5 put the first marker at 3, and the
            // second at 5+0+1+1 = 7, right after original row 5, which now sits at 6.
            heartRates.add(index + i + 1, data);
        }
    }

    /**
     * Holds the index of the sample just before a timezone change together with the two timezone
     * values read on either side of it.
     */
    private class TimezoneChange {
        private int index;
        private int timezoneLast;
        private int timezoneNext;

        public TimezoneChange(int index, int timezoneLast, int timezoneNext){
            this.index = index;
            this.timezoneLast = timezoneLast;
            this.timezoneNext = timezoneNext;
        }

        public int getIndex() {
            return index;
        }

        public int getTimezoneLast() {
            return timezoneLast;
        }

        public int getTimezoneNext() {
            return timezoneNext;
        }
    }

    /**
     * Caches the child views of one row, covering both the sample layout and the timezone layout,
     * so a recycled row skips the findViewById lookups.
     */
    private class HeartRateViewHolder {
        TextView timeText;
        OutstandingNumberTextView heartNumText;
        ImageView heartPicView;
        RelativeLayout heartLayout;
        RelativeLayout timezoneLayout;
        TextView timezoneBeforeText;
        TextView timezoneAfterText;
    }
}
