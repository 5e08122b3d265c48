/*
 * Lists each lap of a swim session and shows totals above the list. The session comes from the
 * hosting SwimmingAvctivity, and the lap list it returns is passed straight to the adapter. Each
 * row and each total is built from a lap's duration and strokes, and the swolf figure is their
 * sum. Total swolf therefore equals total strokes plus the summed durations.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.entity.SwimBean;
import com.yf.smart.lenovo.entity.SwimLapsBean;
import com.yf.smart.lenovo.ui.activity.SwimmingAvctivity;

import java.util.List;

public class SwimLapsFragment extends BaseFragment {
    private ListView lapsList;
    private SwimBean swim;
    private LapsAdapter lapsAdapter;
    private TextView allTimeText;
    private TextView allPullCountText;
    private TextView allSwolfText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_swim_each_trip, null);
        bindViews(v);
        noteChildFragmentStateNotSaved();
        return v;
    }

    private void bindViews(View v) {
        allTimeText = (TextView) v.findViewById(R.id.text_all_time);
        allPullCountText = (TextView) v.findViewById(R.id.text_all_pull_count);
        allSwolfText = (TextView) v.findViewById(R.id.text_all_swolf);
        lapsList = (ListView) v.findViewById(R.id.listview_laps);
    }

    private void noteChildFragmentStateNotSaved() {
        swim = ((SwimmingAvctivity) getActivity()).onDone();
        // The adapter keeps the list that getSwimLaps() returned, so the rows and the totals below
        // are read from the same laps.
        lapsAdapter = new LapsAdapter(getContext(), swim.getSwimLaps());
        lapsList.setAdapter(lapsAdapter);
        allTimeText.setText(totalDurationText());
        allPullCountText.setText(totalStrokes() + "");
        allSwolfText.setText(totalSwolf() + "");
    }

    /**
     * The raw durations are summed first and formatted only once. An empty list formats 0.
     */
    private String totalDurationText() {
        int totalDuration = 0;
        for (SwimLapsBean swimLapsBean : swim.getSwimLaps()) {
            totalDuration += swimLapsBean.getDuration();
        }
        return TimeUtils.formatDuration(totalDuration);
    }

    private int totalStrokes() {
        int totalStrokes = 0;
        for (SwimLapsBean swimLapsBean : swim.getSwimLaps()) {
            totalStrokes += swimLapsBean.getStrokes();
        }
        return totalStrokes;
    }

    /**
     * This adds up each lap's strokes plus duration. For example, laps of (15 strokes, 30) and (18
     * strokes, 32) give 45 + 50 = 95.
     */
    private int totalSwolf() {
        int totalSwolf = 0;
        for (SwimLapsBean swimLapsBean : swim.getSwimLaps()) {
            totalSwolf += swimLapsBean.getStrokes() + swimLapsBean.getDuration();
        }
        return totalSwolf;
    }

    /**
     * A ListView adapter over the lap list. Item ids are simply row positions.
     */
    class LapsAdapter extends BaseAdapter {
        private List<SwimLapsBean> laps = null;
        private Context context;

        public LapsAdapter(Context context, List<SwimLapsBean> laps) {
            this.context = context;
            this.laps = laps;
        }

        @Override
        public int getCount() {
            return laps.size();
        }

        @Override
        public Object getItem(int i) {
            return laps.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A row is inflated only when there is no view to recycle, and its child views are
            // cached in the tag. A recycled row keeps its old text, so every field below is
            // overwritten on each call.
            if (view == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.item_swim_trip, null);
                viewHolder.tripCountText = (TextView) view.findViewById(R.id.text_trip_count);
                viewHolder.durationText = (TextView) view.findViewById(R.id.text_each_trip_time);
                viewHolder.pullCountText = (TextView) view.findViewById(R.id.text_each_trip_pull_count);
                viewHolder.swolfText = (TextView) view.findViewById(R.id.text_each_trip_swolf);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            SwimLapsBean swimLapsBean = laps.get(i);
            // The row's lap number is its position plus one.
            viewHolder.tripCountText.setText((i + 1) + "");
            viewHolder.durationText.setText(TimeUtils.formatDuration(swimLapsBean.getDuration()));
            viewHolder.pullCountText.setText(swimLapsBean.getStrokes() + "");
            // The two ints are added before the concatenation, because the expression is read left
            // to right. For example, 15 + 30 + "" gives "45", not "1530".
            viewHolder.swolfText.setText(swimLapsBean.getStrokes() + swimLapsBean.getDuration() + "");
            return view;
        }

        class ViewHolder {
            TextView tripCountText;
            TextView durationText;
            TextView pullCountText;
            TextView swolfText;
        }
    }

}
