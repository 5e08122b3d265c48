/*
 * Run activity label, also the base of the ride label. Constructors read the labelType attribute
 * and then call the overridable inflateLayout, which inflates the layout and finds the shared
 * child views through initViews. setContent fills the display and stores mode, label id, start
 * time, duration, distance, calories and several URLs in fields. openDetail later reads those
 * fields to build an intent whose target screen depends on labelType. Map snapshots are requested
 * through loadMapImage whenever the map view reports a new size, keyed by user id plus start time.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.sport.SportMode;
import com.yf.smart.lenovo.map.BitmapCallback;
import com.yf.smart.lenovo.map.MapSnapshotManager;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.activity.RunningInfoDetailsActivity;
import com.yf.smart.lenovo.ui.activity.RunningTrainingActivity;
import com.yf.smart.lenovo.util.SettingsUtils;

public class LenovoGoLabelRunView extends BaseLabelView implements ActivityLabelReceiver {

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * This and the fields below to calories keep values from the last setContent, so openDetail
     * can pass them on after a click.
     */
    protected String heartRateUrl;
    protected String minutesUrl;
    protected String mapUrl;
    protected String detailUrl;
    protected String startTime;
    protected int duration;
    protected int distance;
    protected String calories;
    protected ImageView typeIcon;
    protected OutstandingNumberTextView distanceView, speedView;
    protected OutstandingNumberTextView startTimeView;
    protected OutstandingNumberTextView endTimeView;
    protected OutstandingNumberTextView durationView;
    protected FrameLayout labelBg;
    protected MapShotView mapView;

    /**
     * Last map view size that triggered a snapshot request; both start at 0.
     */
    private int mapWidth;
    private int mapHeight;
    private OutstandingNumberTextView stepView;
    private OutstandingNumberTextView calorieView;
    protected View mapContainer;
    /**
     * Coordinates sent with each snapshot request in loadMapImage.
     */
    private double latitude;
    private double longitude;

    /**
     * Runs inside the constructors, before any subclass field initializers. Overrides
     * may only touch the view tree.
     */
    protected void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_label_run_lenovogo, this, true);
        stepView = (OutstandingNumberTextView) findViewById(R.id.step_value);
        calorieView = (OutstandingNumberTextView) findViewById(R.id.calorie_value);
        initViews();
    }

    // 0: run detail page, 1: run training page, 2: ride training page
    private int labelType = 0;

    public LenovoGoLabelRunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Reads attribute index 0 of LabelRunView, default 0, before inflating, so labelType is
     * already set when inflateLayout and its overrides run. init runs in the constructor body
     * after field initializers, so the labelType = 0 initializer cannot overwrite the value read
     * here.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelRunView);
            labelType = ta.getInt(0, 0);
            ta.recycle();
        }

        inflateLayout(context);
    }

    public LenovoGoLabelRunView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public LenovoGoLabelRunView(Context context) {
        this(context, null);
    }

    protected void initViews() {
        distanceView = (OutstandingNumberTextView) findViewById(R.id.distance_value);
        speedView = (OutstandingNumberTextView) findViewById(R.id.speed_value);
        startTimeView = (OutstandingNumberTextView) findViewById(R.id.time_start);
        endTimeView = (OutstandingNumberTextView) findViewById(R.id.time_end);
        durationView = (OutstandingNumberTextView) findViewById(R.id.time_duration);
        typeIcon = (ImageView) findViewById(R.id.type_icon);
        labelBg = (FrameLayout) findViewById(R.id.lab_bg_color);

        mapContainer = findViewById(R.id.label_map);
        mapView = (MapShotView) findViewById(R.id.map_shot);
        // A new snapshot is requested only when both sides are positive and both differ from the
        // last recorded pair; e.g. 300x200 after 300x150 does not reload, because the width is
        // unchanged.
        mapView.setOnSizeListener(new MapShotView.SizeChangeListener() {
            @Override
            public void notifySize(int w, int h, int oldw, int oldh) {
                if (w > 0 && h > 0 && mapWidth != w && mapHeight != h) {
                    mapWidth = w;
                    mapHeight = h;
                    loadMapImage();
                }
            }
        });
    }

    protected void openDetail() {
        // Type 0 opens the web detail page only when detailUrl is non-empty; types 1 and 2 open
        // the training page with the same extras and differ only in isRide. Any other value does
        // nothing.
        switch (labelType) {
            case 0:
                if (!TextUtils.isEmpty(detailUrl)) {
                    Intent intent = new Intent(getContext(), RunningInfoDetailsActivity.class);
                    LogUtils.logDebug(tag, " runDetailUrl " + detailUrl);
                    LogDispatcher.logIfEnabled(tag + " runDetailUrl " + detailUrl);
                    intent.putExtra("URL", detailUrl);
                    // Distance in km with one decimal and a dot separator, e.g. 5230 gives "5.2".
                    intent.putExtra("DISTANCE", String.format(java.util.Locale.US, "%.1f", distance / 1000f));
                    intent.putExtra("ACTICATION_TERMS", false);
                    getContext().startActivity(intent);
                }
                break;
            case 1:
                Intent intent = new Intent(getContext(), RunningTrainingActivity.class);
                intent.putExtra("heartRateUrl", heartRateUrl);
                intent.putExtra("isRide", false);
                intent.putExtra("vStartTime", startTime);
                intent.putExtra("distance", distance);
                intent.putExtra("vDuration", duration);
                intent.putExtra("calories", calories);
                intent.putExtra("mapUrl", mapUrl);
                intent.putExtra("minutesUrl", minutesUrl);
                // modeIndex and labelId are the inherited fields set at the top of setContent.
                intent.putExtra("mode", modeIndex);
                intent.putExtra("labelId", labelId);
                getContext().startActivity(intent);
                break;
            case 2:
                intent = new Intent(getContext(), RunningTrainingActivity.class);
                intent.putExtra("heartRateUrl", heartRateUrl);
                intent.putExtra("isRide", true);
                intent.putExtra("vStartTime", startTime);
                intent.putExtra("distance", distance);
                intent.putExtra("vDuration", duration);
                intent.putExtra("calories", calories);
                intent.putExtra("mapUrl", mapUrl);
                intent.putExtra("minutesUrl", minutesUrl);
                intent.putExtra("mode", modeIndex);
                intent.putExtra("labelId", labelId);
                getContext().startActivity(intent);
                break;
        }
    }

    /**
     * Hides the map container whatever lngLat holds; subclasses may override this to show it.
     */
    protected void hideMapContainer(String lngLat) {
        mapContainer.setVisibility(View.GONE);
    }

    protected void loadMapImage() {
        // The snapshot key is the user id followed by the start time string, so each activity of a
        // user gets its own key.
        String id = ((LenovoApplication) getContext().getApplicationContext()).getUserBean().getUserId() + startTime;
        MapSnapshotManager.getInstance().requestSnapshot(id, latitude, longitude, new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                // The bitmap from the snapshot manager is set on the map view as delivered.
                mapView.setImageBitmap(bitmap);
            }
        });
    }

    public void setLabelBG(int id) {
        labelBg.setBackground(getResources().getDrawable(id));
    }

    @Override
    public void setContent(ActivityLabelDate content) {
        modeIndex = content.getMode();
        labelId = content.getLabelId();
        startTime = content.getStartTime();
        SportMode sportMode = SportMode.fromIndex(content.getMode());

        Context context = getContext();
        int durationInt = content.getDuration();
        duration = content.getDuration();
        String durationContent = context.getString(sportMode.nameRes) + "   " + formatDuration(duration);
        durationView.setContent(durationContent);
        typeIcon.setImageResource(sportMode.bottomIconRes);
        setLabelBG(sportMode.drawable);
        startTimeView.setContent(formatTime(content.getStartTime()));
        endTimeView.setContent(formatTime(content.getEndTime()));

        String step = String.valueOf(content.getStep());
        // Calories are divided by 1000 and rounded, e.g. 12600 gives "13", and the result is kept
        // for openDetail as well as shown.
        calories = String.valueOf(Math.round(content.getCalorie() / 1000f));

        distance = content.getDistance();
        // Same pace formula as the ride label: 1800 and 6000 give 300, and a zero distance gives
        // 0.
        int pace = content.getDistance() > 0 ? durationInt * 1000 / content.getDistance() : 0;

        stepView.setContent(step + context.getString(R.string.unit_step_count));
        calorieView.setContent(calories + context.getString(R.string.item_calories));

        distanceView.setContent(SettingsUtils.formatDistance((double) distance / 1000, context, 1, ""));
        speedView.setContent(SettingsUtils.formatPaceWithUnit(pace, context, ""));

        // detailUrl always ends with the appended label id parameter, so it is not empty here, and
        // the click check below turns on the three content URLs.
        detailUrl = ServerApi.getInstance().runMapUrl + "&labelid=" + content.getLabelId();
        heartRateUrl = content.getHeartRateFullUrl();
        minutesUrl = content.getMinutesFullUrl();
        mapUrl = content.getMapFullUrl();

        hideMapContainer(content.getLngLat());

        // Setting null removes any listener left by an earlier setContent call when there is
        // nothing to open.
        if (TextUtils.isEmpty(detailUrl) || (TextUtils.isEmpty(heartRateUrl) && TextUtils.isEmpty(minutesUrl) && TextUtils.isEmpty(mapUrl))) {
            labelBg.setOnClickListener(null);
        } else {
            labelBg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail();
                }
            });
        }
    }
}
