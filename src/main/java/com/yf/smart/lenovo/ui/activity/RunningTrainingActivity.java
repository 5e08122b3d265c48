/*
 * Shows the detail screen for one recorded run or ride: charts for heart rate, cadence and pace
 * with altitude, time in five heart-rate zones, per-lap pace bars, the route on a map, and sharing
 * of a full-page image. onCreate reads trip totals and file URLs from the intent extras, then asks
 * the sport repository for the session; on success the show* methods build lists from the returned
 * entity, and on failure the download* methods fetch heart-rate, route and per-minute files into
 * the cache directory and parse them instead. Both paths fill the shared fields heartRateList,
 * heartRateArray, stepList, paceList, locusList and altitudeList, which the chart and lap methods
 * then read. The route is drawn only when both a map delegate from onMapReady and route points
 * exist, so drawLocus is reached from whichever of the two arrives last.
 */
package com.yf.smart.lenovo.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.LogUtils;
import com.yf.lib.sport.entities.sport.SportDataEntity;
import com.yf.lib.ui.views.RoundedProgressBar;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.gps.epo.net.EpoCallback;
import com.yf.smart.lenovo.location.LocationTypeManager;
import com.yf.smart.lenovo.data.models.LocusBean;
import com.yf.smart.lenovo.data.models.PaceCircleEntity;
import com.yf.smart.lenovo.data.models.StepBean;
import com.yf.smart.lenovo.sportrepo.SportDataRepository;
import com.yf.smart.lenovo.ui.view.MapContainer;
import com.yf.smart.lenovo.ui.view.ObservableScrollView;
import com.yf.smart.lenovo.util.UserSession;
import com.yf.smart.lenovo.util.CoordinateTransform;
import com.yf.smart.lenovo.util.SettingsUtils;
import com.yf.smart.lenovo.util.image.PermissionHelper;
import com.brinorix.map.MapDelegate;
import com.brinorix.map.MapView;
import com.brinorix.map.options.MapType;
import com.brinorix.map.options.MapUiSettings;
import com.brinorix.map.options.MarkerOptions;
import com.brinorix.map.options.PointList;
import com.brinorix.map.options.PolylineOptions;
import com.brinorix.map.adapter.LatLng;
import com.brinorix.map.util.MapUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RunningTrainingActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener, MapView.MapReadyListener {

    @ViewInject(R.id.chart_speed)
    LineChart speedChart;
    @ViewInject(R.id.chart_rate)
    LineChart heartRateChart;
    @ViewInject(R.id.chart_step)
    LineChart stepChart;
    @ViewInject(R.id.iv_map)
    ImageView mapImage;
    @ViewInject(R.id.progress_anaerobic)
    RoundedProgressBar anaerobicProgress;
    @ViewInject(R.id.tv_anaerobic_time)
    TextView anaerobicTime;
    @ViewInject(R.id.tv_anaerobic_percent)
    TextView anaerobicPercent;
    @ViewInject(R.id.progress_fat)
    RoundedProgressBar fatProgress;
    @ViewInject(R.id.tv_fat_time)
    TextView fatTime;
    @ViewInject(R.id.tv_fat_percent)
    TextView fatPercent;
    @ViewInject(R.id.progress_cardiopulmonary)
    RoundedProgressBar cardiopulmonaryProgress;
    @ViewInject(R.id.tv_cardiopulmonary_time)
    TextView cardiopulmonaryTime;
    @ViewInject(R.id.tv_cardiopulmonary_percent)
    TextView cardiopulmonaryPercent;
    @ViewInject(R.id.progress_muscle)
    RoundedProgressBar muscleProgress;
    @ViewInject(R.id.tv_muscle_time)
    TextView muscleTime;
    @ViewInject(R.id.tv_muscle_percent)
    TextView musclePercent;
    @ViewInject(R.id.progress_warm)
    RoundedProgressBar warmProgress;
    @ViewInject(R.id.tv_warm_time)
    TextView warmTime;
    @ViewInject(R.id.tv_warm_percent)
    TextView warmPercent;
    @ViewInject(R.id.text_noLocus)
    TextView noLocusText;
    @ViewInject(R.id.map_container)
    MapContainer mapContainer;
    @ViewInject(R.id.text_pace_title)
    TextView paceTitleText;
    /**
     * Looked up in initViews rather than injected; every activity lifecycle callback below is
     * forwarded to it.
     */
    MapView mapView;
    /**
     * Null until onMapReady delivers it; drawLocus, takeSnapshot and toggleMapType do nothing
     * while it is null.
     */
    private MapDelegate mapController;
    /**
     * Height of the map section, measured once on the first layout pass; it is the scroll distance
     * over which the top bar fades in.
     */
    int mapHeight;
    private String heartRateUrl;
    /**
     * Raw start time from the extras ("yyyy-MM-dd HH:mm:ss"); readIntent later cuts it at the last
     * colon so the title shows no seconds.
     */
    private String startTimeText;
    /**
     * The four HH:mm labels mark start, one third, two thirds and end of the session, and
     * setupXAxis puts them on every chart's x axis.
     */
    private String startTimeLabel;
    private String firstThirdLabel;
    private String secondThirdLabel;
    private String endTimeLabel;
    private int distanceMeters;
    /**
     * Session length from the extras; it sizes heartRateArray and is the divisor of every zone
     * percentage and the base of the closing lap's time.
     */
    private int durationSeconds;
    private String calorieStr;
    private String mapFileUrl;
    private String minutesFileUrl;
    private com.lidroid.xutils.HttpUtils downloader;
    /**
     * One slot per second of the session, indexed by sample position; slots with no sample stay 0
     * and are counted in the lowest heart-rate zone.
     */
    private int[] heartRateArray;
    private int sportMode;
    private int labelId;
    private SportDataEntity sportData;
    /**
     * 0 while the map shows the normal type and 1 while it shows satellite; toggleMapType flips
     * it.
     */
    private int mapTypeIndex;
    @ViewInject(R.id.at_btn_right)
    Button shareButton;
    @ViewInject(R.id.at_btn_left)
    Button backButton;
    @ViewInject(R.id.at_tv_title)
    TextView titleText;
    @ViewInject(R.id.tv_rate_max)
    TextView heartRateMaxText;
    @ViewInject(R.id.tv_rate_avg)
    TextView heartRateAvgText;
    @ViewInject(R.id.tv_step_max)
    TextView stepMaxText;
    @ViewInject(R.id.tv_step_avg)
    TextView stepAvgText;
    @ViewInject(R.id.tv_pace_max)
    TextView paceMaxText;
    @ViewInject(R.id.tv_pace_avg)
    TextView paceAvgText;
    @ViewInject(R.id.tv_distance)
    TextView distanceText;
    @ViewInject(R.id.tv_dura)
    TextView durationText;
    @ViewInject(R.id.tv_minperkm)
    TextView minPerKmText;
    @ViewInject(R.id.tv_altitude)
    TextView altitudeText;
    @ViewInject(R.id.tv_calories)
    TextView caloriesText;
    @ViewInject(R.id.at_rl)
    RelativeLayout topBar;
    @ViewInject(R.id.rl_no_locus)
    RelativeLayout noLocusLayout;
    @ViewInject(R.id.at_line)
    View dividerLine;
    @ViewInject(R.id.sv_content)
    ObservableScrollView scrollView;
    @ViewInject(R.id.rl_map)
    RelativeLayout mapLayout;
    @ViewInject(R.id.rl_rate)
    LinearLayout rateLayout;
    @ViewInject(R.id.rl_interval)
    LinearLayout intervalLayout;
    @ViewInject(R.id.rl_step)
    LinearLayout stepLayout;
    @ViewInject(R.id.rl_lap)
    LinearLayout lapLayout;
    @ViewInject(R.id.rl_lap_progress)
    LinearLayout lapProgressLayout;
    /**
     * Set from the "isRide" extra; it selects bicycle cadence over step frequency, hides the step
     * section, sets laps to 5000 m instead of 1000 m and picks the expected heart-rate file
     * header.
     */
    boolean isRide = false;
    private List<Integer> heartRateList = new ArrayList<>();
    private List<LocusBean> locusList = new ArrayList<>();
    private List<StepBean> stepList = new ArrayList<>();
    private ArrayList<Float> paceList = new ArrayList<>();
    /**
     * Filled by drawLocus with each route point's altitude rounded up, one entry per point, so it
     * stays empty until a route has been drawn.
     */
    private ArrayList<Integer> altitudeList = new ArrayList<>();
    /**
     * One entry per lap, rebuilt by computePaceCircles each time the route is drawn.
     */
    private ArrayList<PaceCircleEntity> paceCircles = new ArrayList<>();
    /**
     * True when the repository fetch succeeded and false when the file-download path is used; it
     * decides which coordinate conversion adjustLocusForMap applies.
     */
    private boolean hasGpsData = false;
    static final String[] REQUIRED_PERMISSIONS =  {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it precedes
        // inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_running_training);
        // Injection fills the annotated view fields; readIntent and initViews must come after it
        // because initViews writes into those views.
        ViewUtils.inject(this);
        // Extras are read before initViews because initViews shows startTimeText, distanceMeters,
        // calorieStr and durationSeconds.
        readIntent();
        initViews();
        Location location = LocationTypeManager.getInstance().getLocation();
        // When the location manager has no current fix, its fallback location is used so the map
        // still gets a starting centre.
        if (location == null) location = LocationTypeManager.getInstance().getFallbackLocation();
        LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
        mapView.onCreateWithCenter(savedInstanceState, center);
        setupListeners();
        // The downloader has to exist before onDone, because a failed fetch immediately starts
        // three downloads with it.
        downloader = new com.lidroid.xutils.HttpUtils();
        onDone();
    }

    /**
     * Fetches the session for sportMode and labelId with the signed-in user's access token;
     * sportData is assigned before posting, so onDataLoaded reads the new entity on the UI thread,
     * and either outcome is moved to the UI thread before touching views.
     */
    private void onDone() {
        String token = UserSession.getInstance().getAccessToken();
        SportDataRepository.getInstance().fetchSportData(this, token, sportMode, labelId, new EpoCallback<SportDataEntity>() {
            @Override
            public void onSuccess(SportDataEntity result) {
                sportData = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoaded();
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataLoadFailed();
                    }
                });
            }
        });
    }

    /**
     * Falls back to the per-file downloads; each of the three runs on its own and hides only its
     * own section when it fails, and hasGpsData is cleared so route points get the WGS-84 to
     * GCJ-02 treatment.
     */
    private void onDataLoadFailed() {
        hasGpsData = false;
        downloadHeartRates();
        downloadLocus();
        downloadMinutes();
    }

    /**
     * showSteps must run before loadPaceList, because without GPS items the pace list is derived
     * from stepList; showLocus may draw the pace chart with an empty pace list, and loadPaceList
     * redraws it through showPaceStats.
     */
    private void onDataLoaded() {
        hasGpsData = true;
        showHeartRate();
        showLocus();
        showSteps();
        loadPaceList();
    }

    /**
     * Zero samples are left out of the list, average and maximum but still written to
     * heartRateArray; for example samples [0, 120, 130] with a 2-second duration give average 125,
     * maximum 130 and heartRateArray [0, 120], the third sample lying past the array.
     */
    private void showHeartRate() {
        List<Integer> respList = SportDataRepository.getInstance().getHeartRates(sportData.getDynamicHeartRateEntities());
        // A null list from the repository hides both the heart-rate chart and the zone section.
        if (respList == null) {
            hideHeartRateLayouts();
            return;
        }
        this.heartRateArray = new int[durationSeconds];
        int sum = 0;
        int maxRate = 0;
        for (int i = 0; i < respList.size(); i++) {
            int rate = respList.get(i).intValue();
            if (rate != 0) {
                heartRateList.add(rate);
                sum += rate;
                if (rate > maxRate) maxRate = rate;
            }
            if (i < durationSeconds) heartRateArray[i] = rate;
        }
        if (heartRateList.size() == 0) {
            hideHeartRateLayouts();
            return;
        }
        // Integer division truncates the average, so samples 120 and 131 show 125.
        heartRateAvgText.setText("" + (sum / heartRateList.size()));
        heartRateMaxText.setText("" + maxRate);
        showHeartRateZones();
        drawLineChart(heartRateList, heartRateChart, Color.RED, "HeartRate");
    }

    /**
     * The same repository conversion turns cadence entities into integers, bicycle cadence for
     * rides and step frequency otherwise; each value becomes a StepBean with only its step set.
     */
    private void showSteps() {
        this.stepList.clear();
        List<Integer> flist;
        if (this.isRide) {
            flist = SportDataRepository.getInstance().getHeartRates(this.sportData.getBicycleFrequencyEntities());
        } else {
            flist = SportDataRepository.getInstance().getHeartRates(this.sportData.getStepFrequencyEntities());
        }
        // With no cadence data a run keeps its step section as laid out, while a ride hides it.
        if (flist == null) {
            if (this.isRide) {
                this.stepLayout.setVisibility(View.GONE);
            }
            return;
        }
        for (int i = 0; i < flist.size(); i++) {
            StepBean stepBean = new StepBean();
            stepBean.setStep(flist.get(i).intValue());
            this.stepList.add(stepBean);
        }
        if (this.stepList != null && this.stepList.size() > 0) {
            showStepStats();
        }
        // Rides never show the step section, even when cadence values were found.
        if (this.isRide) {
            this.stepLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only used on the file-download path: appends each parsed StepBean's pace to paceList,
     * without clearing it first, and then refreshes the pace text and chart.
     */
    private void computePaceFromSteps() {
        for (int i = 0; i < this.stepList.size(); i++) {
            this.paceList.add(this.stepList.get(i).getPace());
        }
        showPaceStats();
    }

    /**
     * GPS items take priority; otherwise paces come from the step list and the user's height,
     * rounded to an int and narrowed to short. Either way paceList is replaced by the returned
     * list, so the clear only matters for the old reference.
     */
    private void loadPaceList() {
        this.paceList.clear();
        if (this.sportData.getGpsItemEntities() != null) {
            this.paceList = SportDataRepository.calculatePaces(this.sportData.getGpsItemEntities());
        } else {
            this.paceList = SportDataRepository.calculateStepPaces(this.stepList,
                    (short) SettingsUtils.roundToIntValue(((LenovoApplication) getApplication()).getUserBean().getStatureDouble()));
        }
        showPaceStats();
    }

    private void hideHeartRateLayouts() {
        this.rateLayout.setVisibility(View.GONE);
        this.intervalLayout.setVisibility(View.GONE);
    }

    /**
     * A null or empty route hides the lap section and shows the no-route panel; drawLocus itself
     * does nothing until the map is ready, and onMapReady then draws the stored points.
     */
    private void showLocus() {
        this.locusList = SportDataRepository.getInstance().toLocusBeans(this.sportData.getGpsItemEntities());
        if (this.locusList != null && this.locusList.size() > 0) {
            drawLocus();
        } else {
            hideLapLayout();
        }
    }

    private void hideLapLayout() {
        this.lapLayout.setVisibility(View.GONE);
        this.noLocusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The cache file is named after the URL's last path segment, kept with its slash, so
     * ".../a/min.json" becomes the cache directory path plus "/min.json". An empty URL leaves the
     * step section untouched; a failed download hides it.
     */
    private void downloadMinutes() {
        if (!TextUtils.isEmpty(minutesFileUrl)) {
            final String filePath = getCacheDir().getPath() + minutesFileUrl.substring(minutesFileUrl.lastIndexOf("/"));
            downloader.download(minutesFileUrl, filePath, false, false, new com.lidroid.xutils.http.callback.RequestCallBack<File>() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> response) {
                    parseStepFile(filePath);
                }

                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                    stepLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Reads the whole file into a buffer sized by available(), decodes it with the platform
     * charset and has Gson replace stepList with the parsed list; stats and paces are computed
     * only for a non-empty result, and a missing file or read error changes nothing on screen.
     */
    private void parseStepFile(String filePath) {
        File stepFile = new File(filePath);
        if (stepFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(stepFile);
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] data = new byte[bis.available()];
                bis.read(data);
                bis.close();
                fis.close();
                String json = new String(data);
                Gson gson = new Gson();
                stepList = gson.fromJson(json, new TypeToken<List<StepBean>>() {
                }.getType());
                if (stepList != null && stepList.size() > 0) {
                    showStepStats();
                    computePaceFromSteps();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the largest step value and a truncated average: the sum takes every value but the
     * count only those at or above 0. For steps [100, 0, 150] the maximum is 150 and the average
     * 250 / 3 = 83.
     */
    private void showStepStats() {
        int maxStep = 0;
        int totalStep = 0;
        List<Integer> stepValues = new ArrayList<>();
        int total = 0;
        for (StepBean stepBean : stepList) {
            totalStep += stepBean.getStep();
            if (stepBean.getStep() > maxStep) {
                maxStep = stepBean.getStep();
            }
            stepValues.add(stepBean.getStep());
            if (stepBean.getStep() >= 0) {
                total += 1;
            }
        }
        // Runs draw the chart and keep the section; rides skip the chart and hide it.
        if (!this.isRide) {
            this.stepMaxText.setText("" + maxStep);
            if (total > 0) {
                this.stepAvgText.setText("" + (totalStep / total));
            }
            drawLineChart(stepValues, this.stepChart, Color.BLUE, "setps");
            return;
        }
        this.stepLayout.setVisibility(View.GONE);
    }

    private void showPaceStats() {
        // p counts the values that enter the average, and minSpeed starts at Integer.MAX_VALUE,
        // which is what reaches formatPace when no pace is positive.
        int p = 0;
        float minSpeed = Integer.MAX_VALUE;
        float totalSpeed = 0.0f;
        for (int i = 0; i < this.paceList.size(); i++) {
            float pace = this.paceList.get(i).floatValue();
            // paceMaxText gets the smallest positive value. Zero values count toward the average
            // but not toward the best pace; negative values and stops (Integer.MAX_VALUE, no
            // speed) are left out.
            if (pace >= 0.0f && pace < Integer.MAX_VALUE) {
                totalSpeed += pace;
                if (pace > 0.0f && pace < minSpeed) {
                    minSpeed = pace;
                }
                p++;
            }
        }
        this.paceMaxText.setText(SettingsUtils.formatPace((int) minSpeed));
        // For paces [300, 0, 360] the best shown is 300 and the average (300 + 0 + 360) / 3 = 220,
        // which feeds both the average text and the per-km text; with no usable value both keep
        // their previous text.
        if (p > 0) {
            this.paceAvgText.setText(SettingsUtils.formatPace((int) (totalSpeed / p)));
            int avgPace = (int) (totalSpeed / p);
            this.minPerKmText.setText(SettingsUtils.formatPaceWithUnit(avgPace, getApplicationContext(), ""));
        }
        drawPaceAltitudeChart();
    }

    /**
     * Renders seconds as HH:mm:ss. 3547 s gives "00:59:07"; 3725 s gives 62 minutes, so hour 1,
     * minute 2 and 3725 − 3600 − 120 = 5 seconds, "01:02:05". Zero or negative input gives
     * "00:00:00", and 100 hours or more is capped at "99:59:59".
     */
    public String formatDuration(int durationSeconds) {
        if (durationSeconds <= 0) {
            return "00:00:00";
        }
        int minute = durationSeconds / 60;
        if (minute < 60) {
            return "00:" + padZero(minute) + ":" + padZero(durationSeconds % 60);
        } else if (minute / 60 > 99) {
            return "99:59:59";
        } else {
            int hour = minute / 60;
            minute %= 60;
            return padZero(hour) + ":" + padZero(minute) + ":" + padZero((durationSeconds - (hour * 3600)) - (minute * 60));
        }
    }

    /**
     * Pads only 0 to 9 with a leading zero: 7 gives "07", 42 stays "42", and negatives such as -5
     * are returned unpadded.
     */
    public static String padZero(int m) {
        return (m < 0 || m >= 10) ? "" + m : "0" + m;
    }

    /**
     * With no route URL the no-route panel is shown at once; otherwise the file is cached under
     * its last path segment, and a failed download shows the same panel.
     */
    private void downloadLocus() {
        if (TextUtils.isEmpty(this.mapFileUrl)) {
            this.lapLayout.setVisibility(View.GONE);
            this.noLocusLayout.setVisibility(View.VISIBLE);
            return;
        }
        final String filePath = getCacheDir().getPath() + mapFileUrl.substring(mapFileUrl.lastIndexOf("/"));
        downloader.download(mapFileUrl, filePath, false, false, new com.lidroid.xutils.http.callback.RequestCallBack<File>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> response) {
                parseLocusFile(filePath);
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                lapLayout.setVisibility(View.GONE);
                noLocusLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Parsing mirrors parseStepFile but replaces locusList; an empty result or a missing file
     * shows the no-route panel, while a read error only prints its trace and leaves the screen as
     * it was.
     */
    private void parseLocusFile(String filePath) {
        Gson gson;
        File file = new File(filePath);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                byte[] data = new byte[bis.available()];
                bis.read(data);
                bis.close();
                fis.close();
                String json = new String(data);
                gson = new Gson();
                locusList = gson.fromJson(json, new TypeToken<List<LocusBean>>() {
                }.getType());
                if (locusList != null && locusList.size() > 0) {
                    drawLocus();
                } else {
                    lapLayout.setVisibility(View.GONE);
                    noLocusLayout.setVisibility(View.VISIBLE);
                }
                // The JSON text is serialised by Gson once more before logging, so the log shows
                // it as a quoted string.
                LogUtils.logDebug("=== " + gson.toJson(json));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            lapLayout.setVisibility(View.GONE);
            noLocusLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only after onMapReady; the points are first converted in place for the current map
     * type, and the map is cleared so a second call replaces the earlier drawing instead of adding
     * to it.
     */
    private void drawLocus() {
        if (mapController != null) {
            adjustLocusForMap();
            mapController.clear();
            this.altitudeList.clear();
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.setWidth(15.0f);
            polylineOptions.setColor(Color.GREEN);
            PointList pointList = new PointList();
            // Starting the maximum at 0 and the minimum at 10000 means a route of altitudes 12.3,
            // 20.0 and 15.5 shows a range of 7.7, while an all-negative route measures its range
            // from 0.
            double maxAltitude = 0.0d;
            double minAltitude = 10000.0d;
            for (LocusBean locusBean : this.locusList) {
                if (locusBean.getAltitude() > maxAltitude) {
                    maxAltitude = locusBean.getAltitude();
                }
                if (locusBean.getAltitude() < minAltitude) {
                    minAltitude = locusBean.getAltitude();
                }
                LatLng latLng = new LatLng(locusBean.getLatitude(), locusBean.getLongitude());
                polylineOptions.add(latLng);
                pointList.addPoint(latLng);
                // Altitudes are rounded up per point, so 15.2 becomes 16, and the list has exactly
                // one entry per route point for the pace chart.
                this.altitudeList.add((int) Math.ceil(locusBean.getAltitude()));
            }
            if (maxAltitude - minAltitude >= 0.0d) {
                this.altitudeText.setText("+" + SettingsUtils.formatAltitude(maxAltitude - minAltitude, getApplicationContext(), 0, ""));
            } else {
                this.altitudeText.setText(SettingsUtils.formatAltitude(maxAltitude - minAltitude, getApplicationContext(), 0, ""));
            }
            this.mapController.addPolyline(polylineOptions);
            MarkerOptions startMarker = new MarkerOptions();
            startMarker.setIcon(BitmapFactory.decodeResource(getResources(), com.yf.smart.lenovo.R.drawable.key_icon_start));
            // The start and end markers go on the first and last stored points, which is why
            // callers pass only non-empty routes.
            startMarker.setPosition(new LatLng(this.locusList.get(0).getLatitude(), this.locusList.get(0).getLongitude()));
            this.mapController.addMarker(startMarker);
            MarkerOptions endMarker = new MarkerOptions();
            endMarker.setIcon(BitmapFactory.decodeResource(getResources(), com.yf.smart.lenovo.R.drawable.key_icon_end));
            endMarker.setPosition(new LatLng(this.locusList.get(this.locusList.size() - 1).getLatitude(), this.locusList.get(this.locusList.size() - 1).getLongitude()));
            this.mapController.addMarker(endMarker);
            // The camera is fitted to every route point with 200 padding, then the pace and
            // altitude chart is redrawn now that altitudeList is filled, and the laps are
            // recomputed.
            this.mapController.moveCameraToBounds(pointList, 200);
            drawPaceAltitudeChart();
            refreshPaceCircles();
        }
    }

    private void initViews() {
        mapView = (MapView) findViewById(R.id.map_view);
        mapView.setMapReadyListener(this);
        mapContainer.setScrollView(scrollView);
        shareButton.setText(getString(R.string.share));
        dividerLine.setBackgroundColor(getResources().getColor(R.color.transparent));
        topBar.setBackgroundColor(getResources().getColor(R.color.device_bg));
        // The top bar starts fully transparent and updateTopBarAlpha fades it in as the page
        // scrolls over the map.
        topBar.getBackground().setAlpha(0);
        titleText.setText(startTimeText);
        titleText.setTextColor(Color.WHITE);
        backButton.setText(" ");
        backButton.setTextColor(Color.WHITE);
        shareButton.setTextColor(Color.WHITE);
        // Meters are shown as kilometres with two decimals, so 5230 becomes 5.23 before the unit
        // formatting.
        distanceText.setText(SettingsUtils.formatDistance(distanceMeters / 1000.0d, getApplicationContext(), 2, ""));
        caloriesText.setText(calorieStr + getString(com.yf.smart.lenovo.R.string.kcal));
        durationText.setText(formatDuration(durationSeconds));
        // Both charts get a fixed left-axis maximum of 300, so their lines share one vertical
        // scale instead of fitting each session's peak.
        heartRateChart.getAxisLeft().setAxisMaximum(300.0f);
        stepChart.getAxisLeft().setAxisMaximum(300.0f);
        // The no-location hint is visible only when the configuration has both location and Wi-Fi
        // disabled.
        noLocusText.setVisibility(GattApp.getInstance().getConfig().isLocationEnabled() || GattApp.getInstance().getConfig().isWifiEnabled() ? View.GONE : View.VISIBLE);
        mapTypeIndex = 0;
        ((ImageButton) findViewById(R.id.btn_map_type)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMapType();
            }
        });
        // When getUnitKmMile() returns 0 the title uses the pace_mile string, otherwise the pace
        // string.
        paceTitleText.setText(SettingsUtils.getUnitKmMile() == 0 ? getString(R.string.pace_mile) : getString(R.string.pace));
    }

    /**
     * Same cache-file naming as the other downloads; an empty URL or a failed download hides the
     * heart-rate chart and the zone section.
     */
    private void downloadHeartRates() {
        if (TextUtils.isEmpty(this.heartRateUrl)) {
            this.rateLayout.setVisibility(View.GONE);
            this.intervalLayout.setVisibility(View.GONE);
            return;
        }
        final String filePath = getCacheDir().getPath() + this.heartRateUrl.substring(this.heartRateUrl.lastIndexOf("/"));
        LogUtils.logDebug("filePath==" + filePath);
        this.downloader.download(this.heartRateUrl, filePath, false, false, new com.lidroid.xutils.http.callback.RequestCallBack<File>() {
            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> response) {
                parseHeartRateFile(filePath);
            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                rateLayout.setVisibility(View.GONE);
                intervalLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The file starts with a 2-byte big-endian id that must equal the one expected for the current
     * mode, then 4 bytes that are read past and not used; every following byte is one unsigned
     * heart-rate sample from 0 to 255.
     */
    private void parseHeartRateFile(String heartRateFilePath) {
        File file = new File(heartRateFilePath);
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] field_bytes = new byte[2];
            byte[] datelen_bytes = new byte[4];
            fis.read(field_bytes);
            // the header id differs between riding and running data
            int field_id = ((field_bytes[0] & 255) << 8) | (field_bytes[1] & 255);
            // A mismatching id hides both heart-rate sections and leaves the lists as they were.
            if (field_id != (this.isRide ? 60289 : 60288)) {
                fis.close();
                this.rateLayout.setVisibility(View.GONE);
                this.intervalLayout.setVisibility(View.GONE);
                return;
            }
            this.heartRateList = new ArrayList<>();
            fis.read(datelen_bytes);
            this.heartRateArray = new int[durationSeconds];
            byte[] data = new byte[fis.available()];
            fis.read(data);
            fis.close();
            int sum = 0;
            int maxRate = 0;
            for (int i = 0; i < data.length; i++) {
                // skip embedded block markers
                if (i < data.length - 1 && (data[i] & 255) == 235 && ((data[i + 1] & 255) == 128 ||
                        (data[i + 1] & 255) == 129 || (data[i + 1] & 255) == 0 || (data[i + 1] & 255) == 1)) {
                    // A marker at index 10 skips bytes 10 to 15 and reads byte 16 as the sample;
                    // because the array index follows the byte position, skipped bytes leave their
                    // heartRateArray slots at 0.
                    i += 6;
                    if (i >= data.length) {
                        break;
                    }
                }
                int rate = data[i] & 255;
                // As in showHeartRate, zero bytes stay out of the list, average and maximum but
                // are still stored in heartRateArray.
                if (data[i] != (byte) 0) {
                    this.heartRateList.add(rate);
                    sum += rate;
                    if (rate > maxRate) {
                        maxRate = rate;
                    }
                }
                if (i < this.durationSeconds) {
                    this.heartRateArray[i] = rate;
                }
            }
            if (this.heartRateList.size() == 0) {
                this.rateLayout.setVisibility(View.GONE);
                this.intervalLayout.setVisibility(View.GONE);
                return;
            }
            this.heartRateAvgText.setText("" + (sum / this.heartRateList.size()));
            this.heartRateMaxText.setText("" + maxRate);
            showHeartRateZones();
            drawLineChart(this.heartRateList, this.heartRateChart, Color.RED, "HeartRate");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Estimates maximum heart rate as 208 − 0.7 × age, with age taken as the current year minus
     * the birthday parsed as a plain integer; age 30 gives 187 and thresholds 93, 112, 130, 149,
     * 168, 187, of which only 112, 130, 149 and 168 are compared.
     */
    private void showHeartRateZones() {
        int[] partArr = new int[6];
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int birthday = Integer.valueOf(((LenovoApplication) getApplication()).getUserBean().getBirthday()).intValue();
        double max = 208.0d - ((year - birthday) * 0.7d);
        partArr[0] = (int) (0.5d * max);
        partArr[1] = (int) (0.6d * max);
        partArr[2] = (int) (0.7d * max);
        partArr[3] = (int) (0.8d * max);
        partArr[4] = (int) (0.9d * max);
        partArr[5] = (int) (1.0d * max);
        int warmSeconds = 0;
        int muscleSeconds = 0;
        int cardiopulmonarySeconds = 0;
        int fatSeconds = 0;
        int anaerobicSeconds = 0;
        int[] rates = this.heartRateArray;
        int length = rates.length;
        // Each array slot counts as one second: above 168 in the example is anaerobic, above 149
        // fat, above 130 cardiopulmonary, above 112 muscle, and everything else, zeros included,
        // warm.
        for (int i = 0; i < length; i++) {
            int rate = rates[i];
            if (rate > partArr[4]) {
                anaerobicSeconds++;
            } else if (rate > partArr[3]) {
                fatSeconds++;
            } else if (rate > partArr[2]) {
                cardiopulmonarySeconds++;
            } else if (rate > partArr[1]) {
                muscleSeconds++;
            } else {
                warmSeconds++;
            }
        }
        // Percentages divide by the session duration, not by the array length; 150 anaerobic
        // seconds in a 600-second session give 25.00 %, a progress value of 25 (rounded up) and
        // the time "02:30".
        int duration = this.durationSeconds;
        float anaerobicPercentage = anaerobicSeconds * 100.0f / duration;
        float fatPercentage = fatSeconds * 100.0f / duration;
        float cardiopulmonaryPercentage = cardiopulmonarySeconds * 100.0f / duration;
        float musclePercentage = muscleSeconds * 100.0f / duration;
        float warmPercentage = warmSeconds * 100.0f / duration;
        this.anaerobicProgress.setProgress((int) Math.ceil(anaerobicPercentage));
        this.anaerobicPercent.setText(String.format("%.2f", anaerobicPercentage) + "%");
        this.anaerobicTime.setText(String.format("%02d:%02d", anaerobicSeconds / 60, anaerobicSeconds % 60));
        this.fatProgress.setProgress((int) Math.ceil(fatPercentage));
        this.fatPercent.setText(String.format("%.2f", fatPercentage) + "%");
        this.fatTime.setText(String.format("%02d:%02d", fatSeconds / 60, fatSeconds % 60));
        this.cardiopulmonaryProgress.setProgress((int) Math.ceil(cardiopulmonaryPercentage));
        this.cardiopulmonaryPercent.setText(String.format("%.2f", cardiopulmonaryPercentage) + "%");
        this.cardiopulmonaryTime.setText(String.format("%02d:%02d", cardiopulmonarySeconds / 60, cardiopulmonarySeconds % 60));
        this.muscleProgress.setProgress((int) Math.ceil(musclePercentage));
        this.musclePercent.setText(String.format("%.2f", musclePercentage) + "%");
        this.muscleTime.setText(String.format("%02d:%02d", muscleSeconds / 60, muscleSeconds % 60));
        this.warmProgress.setProgress((int) Math.ceil(warmPercentage));
        this.warmPercent.setText(String.format("%.2f", warmPercentage) + "%");
        this.warmTime.setText(String.format("%02d:%02d", warmSeconds / 60, warmSeconds % 60));
    }

    /**
     * Reads the trip from the extras; without a bundle every field keeps its default and the
     * start-time work below is skipped.
     */
    private void readIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            heartRateUrl = bundle.getString("heartRateUrl");
            startTimeText = bundle.getString("vStartTime");
            distanceMeters = bundle.getInt("distance");
            durationSeconds = bundle.getInt("vDuration");
            isRide = bundle.getBoolean("isRide");
            calorieStr = bundle.getString("calories");
            minutesFileUrl = bundle.getString("minutesUrl");
            mapFileUrl = bundle.getString("mapUrl");
            sportMode = bundle.getInt("mode");
            labelId = bundle.getInt("labelId");
        }
        if (startTimeText != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdfWithoutSecond = new SimpleDateFormat("HH:mm");
                Date date = sdf.parse(startTimeText);
                startTimeLabel = sdfWithoutSecond.format(date);
                // Each third of the duration is added in turn, so a 3600-second session starting
                // at 07:00 gets labels 07:00, 07:20, 07:40 and 08:00; a parse failure leaves all
                // four labels null.
                Date firstThirdDate = new Date(date.getTime() + ((long) ((durationSeconds * 1000) / 3)));
                firstThirdLabel = sdfWithoutSecond.format(firstThirdDate);
                Date secondThirdDate = new Date(firstThirdDate.getTime() + ((long) ((durationSeconds * 1000) / 3)));
                secondThirdLabel = sdfWithoutSecond.format(secondThirdDate);
                endTimeLabel = sdfWithoutSecond.format(new Date(secondThirdDate.getTime() + ((long) ((durationSeconds * 1000) / 3))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            startTimeText = startTimeText.substring(0, startTimeText.lastIndexOf(":"));
        }
        LogUtils.logDebug("heartRateUrl == " + heartRateUrl);
    }

    /**
     * Draws four dashed labelled lines at 0, one third, two thirds and the end of an axis spanning
     * 0 to count − 1; 301 points give lines at 0, 100, 200 and 300. A count of 0 leaves the
     * chart's axis unchanged.
     */
    private void setupXAxis(LineChart chart, int xAxisCount) {
        if (xAxisCount != 0) {
            int color = getResources().getColor(com.yf.smart.lenovo.R.color.text_gray2);
            LimitLine xLimitStart = new LimitLine(0.0f, this.startTimeLabel);
            xLimitStart.setLineWidth(1.0f);
            xLimitStart.setTextColor(color);
            xLimitStart.setTextSize(8.0f);
            xLimitStart.setLineColor(getResources().getColor(com.yf.smart.lenovo.R.color.line));
            xLimitStart.enableDashedLine(10.0f, 10.0f, 0.0f);
            xLimitStart.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            LimitLine xLimitFirst = new LimitLine((xAxisCount - 1) / 3.0f, this.firstThirdLabel);
            xLimitFirst.setLineWidth(1.0f);
            xLimitFirst.setTextColor(color);
            xLimitFirst.setTextSize(8.0f);
            xLimitFirst.setLineColor(getResources().getColor(com.yf.smart.lenovo.R.color.line));
            xLimitFirst.enableDashedLine(10.0f, 10.0f, 0.0f);
            xLimitFirst.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            LimitLine xLimitSecond = new LimitLine((xAxisCount - 1) * 2 / 3.0f, this.secondThirdLabel);
            xLimitSecond.setLineWidth(1.0f);
            xLimitSecond.setTextColor(color);
            xLimitSecond.setTextSize(8.0f);
            xLimitSecond.setLineColor(getResources().getColor(com.yf.smart.lenovo.R.color.line));
            xLimitSecond.enableDashedLine(10.0f, 10.0f, 0.0f);
            xLimitSecond.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            LimitLine xLimitEnd = new LimitLine((float) (xAxisCount - 1), this.endTimeLabel);
            xLimitEnd.setLineWidth(1.0f);
            xLimitEnd.setTextColor(color);
            xLimitEnd.setTextSize(8.0f);
            xLimitEnd.setLineColor(getResources().getColor(com.yf.smart.lenovo.R.color.line));
            xLimitEnd.enableDashedLine(10.0f, 10.0f, 0.0f);
            // Only the end label sits left of its line, keeping it inside the chart's right edge.
            xLimitEnd.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
            XAxis xAxis = chart.getXAxis();
            xAxis.removeAllLimitLines();
            xAxis.setAxisMaximum((float) (xAxisCount - 1));
            xAxis.setAxisMinimum(0.0f);
            xAxis.removeAllLimitLines();
            xAxis.addLimitLine(xLimitStart);
            xAxis.addLimitLine(xLimitFirst);
            xAxis.addLimitLine(xLimitSecond);
            xAxis.addLimitLine(xLimitEnd);
            xAxis.setDrawLimitLinesBehindData(true);
        }
    }

    /**
     * Plots pace on the left axis and altitude as a filled series on the right axis in one chart
     * with touch, axes, description and legend switched off; because the two lists differ in
     * length, each is stretched so both end at the same x value.
     */
    private void drawPaceAltitudeChart() {
        this.speedChart.getDescription().setEnabled(false);
        this.speedChart.setTouchEnabled(false);
        this.speedChart.setDragEnabled(false);
        this.speedChart.setScaleEnabled(false);
        this.speedChart.setPinchZoom(false);
        this.speedChart.getAxisRight().setEnabled(false);
        this.speedChart.getAxisLeft().setEnabled(false);
        this.speedChart.getXAxis().setEnabled(false);
        LineData lineData = new LineData();
        if (this.paceList.size() > 0) {
            // The count passed here is the product of both spans plus one when altitude exists,
            // otherwise the number of pace values.
            setupXAxis(this.speedChart, this.altitudeList.size() > 0 ? (this.altitudeList.size() - 1) * (this.paceList.size() - 1) + 1 : this.paceList.size());
            // With P pace values and A altitudes, pace i sits at x = i × (A − 1) and altitude j at
            // x = j × (P − 1); for P = 4 and A = 3 pace lands on 0, 2, 4, 6 and altitude on 0, 3,
            // 6, and the axis count 2 × 3 + 1 = 7 makes the maximum 6.
            ArrayList<Entry> paceValues = new ArrayList<>();
            int i = 0;
            while (i < this.paceList.size()) {
                if (this.paceList.get(i).floatValue() < Integer.MAX_VALUE) { // stops (no speed) are left out
                    paceValues.add(new Entry((float) (this.altitudeList.size() > 0 ? (this.altitudeList.size() - 1) * i : i), this.paceList.get(i).floatValue()));
                }
                i++;
            }
            LineDataSet paceValueSet = new LineDataSet(paceValues, "pace");
            paceValueSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            paceValueSet.setColors(new int[]{Color.GREEN});
            paceValueSet.setLineWidth(2.0f);
            paceValueSet.setCircleRadius(4.0f);
            paceValueSet.setDrawCircles(false);
            paceValueSet.setDrawCircleHole(false);
            paceValueSet.setDrawValues(false);
            paceValueSet.setHighlightEnabled(false);
            paceValueSet.setDrawFilled(false);
            paceValueSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            paceValueSet.setCubicIntensity(0.2f);
            lineData.addDataSet(paceValueSet);
        }
        // Altitude entries use the pace length as their stretch factor, or the plain index when no
        // pace exists.
        if (this.altitudeList.size() > 0) {
            ArrayList<Entry> altitudeEntries = new ArrayList<>();
            for (int i = 0; i < this.altitudeList.size(); i++) {
                altitudeEntries.add(new Entry((float) (this.paceList.size() > 0 ? (this.paceList.size() - 1) * i : i), this.altitudeList.get(i).intValue()));
            }
            LineDataSet altitudeValueSet = new LineDataSet(altitudeEntries, "altitude");
            altitudeValueSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            altitudeValueSet.setColors(new int[]{ColorTemplate.getHoloBlue()});
            altitudeValueSet.setFillAlpha(65);
            altitudeValueSet.setFillColor(ColorTemplate.getHoloBlue());
            altitudeValueSet.setLineWidth(1.0f);
            altitudeValueSet.setCircleRadius(4.0f);
            altitudeValueSet.setDrawCircles(false);
            altitudeValueSet.setDrawCircleHole(false);
            altitudeValueSet.setDrawValues(false);
            altitudeValueSet.setHighlightEnabled(false);
            altitudeValueSet.setDrawFilled(true);
            altitudeValueSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            altitudeValueSet.setCubicIntensity(0.2f);
            lineData.addDataSet(altitudeValueSet);
        }
        this.speedChart.setData(lineData);
        this.speedChart.invalidate();
        this.speedChart.getLegend().setEnabled(false);
    }

    /**
     * Plots integer values at x = their index as a single smoothed line with touch, axes, values
     * and legend disabled; the x axis gets the time labels spread over the value count.
     */
    private void drawLineChart(List<Integer> data, LineChart view, int color, String label) {
        ArrayList<Entry> yVals = new ArrayList<>();
        setupXAxis(view, data.size());
        for (int i = 0; i < data.size(); i++) {
            yVals.add(new Entry((float) i, data.get(i).intValue()));
        }
        view.getDescription().setEnabled(false);
        view.setTouchEnabled(false);
        view.setDragEnabled(false);
        view.setScaleEnabled(false);
        view.setPinchZoom(false);
        view.getAxisRight().setEnabled(false);
        view.getAxisLeft().setEnabled(false);
        view.getXAxis().setEnabled(false);
        LineDataSet dataset = new LineDataSet(yVals, label);
        dataset.setColors(new int[]{color});
        dataset.setLineWidth(2.0f);
        dataset.setCircleRadius(4.0f);
        dataset.setDrawCircles(false);
        dataset.setDrawCircleHole(false);
        dataset.setDrawValues(false);
        dataset.setHighlightEnabled(false);
        dataset.setDrawFilled(false);
        dataset.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataset.setCubicIntensity(0.2f);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataset);
        LineData lineData = new LineData(dataSets);
        view.setData(lineData);
        view.invalidate();
        view.getLegend().setEnabled(false);
    }

    /**
     * The map section's height is only known after the first layout, so the listener removes
     * itself on its first call and only then attaches the scroll listener, which keeps
     * updateTopBarAlpha from ever dividing by the initial height of 0.
     */
    private void setupListeners() {
        mapLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mapHeight = mapLayout.getHeight();
                scrollView.setScrollViewListener(RunningTrainingActivity.this);
            }
        });
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        updateTopBarAlpha(y);
    }

    /**
     * Bar opacity grows with scroll over the map section: with mapHeight 600, a scrollY of 300
     * gives alpha 127, and beyond 600 the bar is fully opaque.
     */
    private void updateTopBarAlpha(int scrollY) {
        float alpha = (((float) scrollY) / ((float) mapHeight)) * 255.0f;
        if (scrollY <= 0) {
            topBar.getBackground().setAlpha(0);
        } else if (scrollY <= mapHeight) {
            topBar.getBackground().setAlpha((int) alpha);
        } else {
            topBar.getBackground().setAlpha(255);
        }
    }

    @Override
    public void onClick(View v) {
        // The left button closes the screen and the right one starts sharing.
        switch (v.getId()) {
            case com.yf.smart.lenovo.R.id.at_btn_left :
                finish();
                break;
            case com.yf.smart.lenovo.R.id.at_btn_right:
                share();
                break;
        }
    }

    /**
     * Sharing first requests storage permission; the grant comes back through onGranted.
     */
    private void share() {
        PermissionHelper.requestStorage(this);
    }

    @Override
    public void onGranted(int tag) {
        // Only tag 101 starts the snapshot.
        if (tag == 101) {
            takeSnapshot();
        }
    }

    /**
     * When the map is ready and a route exists or is expected, the map's own screenshot is put
     * into mapImage before the page is drawn, so the saved page carries a still map picture;
     * otherwise the no-route panel is made visible and the page is saved directly.
     */
    private void takeSnapshot() {
        if ((this.mapController != null && !TextUtils.isEmpty(mapFileUrl))
                || (this.mapController != null && this.locusList != null && this.locusList.size() > 0)) {
            this.mapController.takeScreenshot(new MapDelegate.ScreenshotListener() {
                @Override
                public void onScreenshot(Bitmap bitmap, int status) {
                    mapImage.setImageBitmap(bitmap);
                    saveAndShareScreenshot();
                }
            });
            return;
        }
        noLocusLayout.setVisibility(View.VISIBLE);
        saveAndShareScreenshot();
    }

    /**
     * Saves the whole scroll content, not just the visible part, as a PNG named by the current
     * millisecond time in the external storage root, then offers it through a send chooser; a
     * write failure returns without sharing.
     */
    private void saveAndShareScreenshot() {
        String imagePath = "" + System.currentTimeMillis() + ".png";
        File file = new File(Environment.getExternalStorageDirectory(), imagePath);
        int height = 0;
        // The bitmap height is the sum of the scroll view's children heights, so content below the
        // screen is included.
        for (int i = 0; i < this.scrollView.getChildCount(); i++) {
            height += this.scrollView.getChildAt(i).getHeight();
        }
        Bitmap b = Bitmap.createBitmap(this.scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
        this.scrollView.draw(new Canvas(b));
        try {
            FileOutputStream fos = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }
        Uri uri = Uri.fromFile(file);
        Intent shareIntent = new Intent();
        shareIntent.setAction("android.intent.action.SEND");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/png");
        startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    private void refreshPaceCircles() {
        computePaceCircles();
    }

    /**
     * Needs at least two route points; distance is summed between consecutive points, and each lap
     * time is stored in milliseconds, from the seconds difference times 1000.
     */
    private void computePaceCircles() {
        if (this.locusList != null) {
            if (this.locusList.size() >= 2) {
                LocusBean lastLocus = this.locusList.get(0);
                LatLng lastLatLng = new LatLng(lastLocus.getLatitude(), lastLocus.getLongitude());
                long lastSeconds = lastLocus.getSeconds();
                // Laps are 1000 m for runs and 5000 m for rides; showPaceCircles uses the same
                // lengths and both must stay in step.
                float partDistance = 1000.0f;
                if (this.isRide) {
                    partDistance = 5000.0f;
                }
                this.paceCircles.clear();
                float mileage = 0.0f;
                int lapCount = 0;
                int currentSpeed = 0;
                int i = 1;
                while (i < this.locusList.size()) {
                    LocusBean locusBean = this.locusList.get(i);
                    LatLng latLng = new LatLng(locusBean.getLatitude(), locusBean.getLongitude());
                    mileage = (float) (mileage + MapUtils.distance(lastLatLng, latLng));
                    // A lap closes at the first point whose cumulative distance reaches the next
                    // boundary. Its time is the milliseconds elapsed since the previous lap closed;
                    // the closing entry gets the duration less all earlier laps.
                    if (mileage >= (lapCount + 1) * partDistance) {
                        lapCount++;
                        PaceCircleEntity paceCircle = new PaceCircleEntity();
                        paceCircle.setPaceSpeed((int) ((locusBean.getSeconds() - lastSeconds) * 1000));
                        currentSpeed += paceCircle.getPaceSpeed();
                        paceCircle.setDistance(lapCount * partDistance);
                        lastSeconds = locusBean.getSeconds();
                        this.paceCircles.add(paceCircle);
                    } else if (i == this.locusList.size() - 1) {
                        PaceCircleEntity paceCircle2 = new PaceCircleEntity();
                        paceCircle2.setPaceSpeed((this.durationSeconds * 1000) - currentSpeed);
                        paceCircle2.setDistance((float) this.distanceMeters);
                        this.paceCircles.add(paceCircle2);
                    }
                    i++;
                    lastLatLng = latLng;
                }
                // Each lap's percent is its time relative to the slowest lap: laps of 300000,
                // 330000 and 150000 ms give 90, 100 and 45; with every time at 0 all percents are
                // 0.
                int max = 0;
                for (PaceCircleEntity paceCircleEntity : this.paceCircles) {
                    max = paceCircleEntity.getPaceSpeed() > max ? paceCircleEntity.getPaceSpeed() : max;
                }
                for (PaceCircleEntity paceCircleEntity : this.paceCircles) {
                    int percent = max == 0 ? 0 : (paceCircleEntity.getPaceSpeed() * 100) / max;
                    paceCircleEntity.setPercent(percent);
                }
                showPaceCircles();
            }
        }
    }

    /**
     * Rebuilds the lap rows from paceCircles and shows the lap section; each row's time is seconds
     * per kilometre, which formatPace renders.
     */
    private void showPaceCircles() {
        float partDistance = 1000.0f;
        if (this.isRide) {
            partDistance = 5000.0f;
        }
        if (this.paceCircles != null) {
            if (this.paceCircles.size() > 0) {
                this.lapProgressLayout.removeAllViews();
                int i = 0;
                for (PaceCircleEntity paceCircle : this.paceCircles) {
                    View child = View.inflate(this, com.yf.smart.lenovo.R.layout.item_pace_circle, null);
                    ((RoundedProgressBar) child.findViewById(com.yf.smart.lenovo.R.id.progress)).setProgress(paceCircle.getPercent());
                    TextView time = (TextView) child.findViewById(com.yf.smart.lenovo.R.id.time);
                    int timeStr = 0;
                    try {
                        // A full run lap of 330000 ms gives 330 seconds per km, and a full ride
                        // lap of 900000 ms over 5000 m gives 180 seconds per km.
                        if (paceCircle.getDistance() % partDistance == 0.0f) {
                            timeStr = ((int) (((float) (paceCircle.getPaceSpeed() * 1000L)) / partDistance)) / 1000;
                        } else {
                            timeStr = ((int) (((float) (paceCircle.getPaceSpeed() * 1000L)) / (paceCircle.getDistance() - ((float) (i * partDistance))))) / 1000;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    time.setText(SettingsUtils.formatPace(timeStr));
                    TextView distance = (TextView) child.findViewById(com.yf.smart.lenovo.R.id.distance_value);
                    // Lap distances are stored in meters and shown in kilometres with two
                    // decimals, so 3000 becomes 3.00.
                    double distanceStr = paceCircle.getDistance() / 1000.0d;
                    distance.setText(SettingsUtils.formatDistance(distanceStr, getApplicationContext(), 2, ""));
                    this.lapProgressLayout.addView(child);
                    i++;
                }
                this.lapLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Alternates between satellite and normal map types; before the map is ready nothing changes.
     */
    private void toggleMapType() {
        if (this.mapController != null) {
            switch (this.mapTypeIndex) {
                case 0:
                    this.mapController.setMapType(MapType.SATELLITE);
                    this.mapTypeIndex = 1;
                    return;
                case 1:
                    this.mapController.setMapType(MapType.NORMAL);
                    this.mapTypeIndex = 0;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Points from the repository go through convertLocusToMarsCoords, and points from the
     * downloaded file through convertLocusToWgs.
     */
    private void adjustLocusForMap() {
        if (hasGpsData) {
            convertLocusToMarsCoords();
        } else {
            convertLocusToWgs();
        }
    }

    /**
     * When the map reports type 0, every point is converted from GCJ-02 to WGS-84 in place, with
     * the results stored back as float.
     */
    private void convertLocusToMarsCoords() {
        if (mapView != null && mapView.getMapType() == 0) {
            for (LocusBean locus : locusList) {
                CoordinateTransform.LatLng converted = CoordinateTransform.gcj02ToWgs84(locus.getLatitude(), locus.getLongitude());
                locus.setLatitude((float) converted.getLat());
                locus.setLongitude((float) converted.getLng());
            }
        }
    }

    /**
     * When the map reports type 1, points that isInChina accepts are converted from WGS-84 to
     * GCJ-02 in place; other points keep their coordinates.
     */
    private void convertLocusToWgs() {
        if (mapView != null && mapView.getMapType() == 1) {
            for (LocusBean locus : locusList) {
                if (CoordinateTransform.isInChina(locus.getLatitude(), locus.getLongitude())) {
                    CoordinateTransform.LatLng converted = CoordinateTransform.wgs84ToGcj02(locus.getLatitude(), locus.getLongitude());
                    locus.setLatitude((float) converted.getLat());
                    locus.setLongitude((float) converted.getLng());
                }
            }
        }
    }

    /**
     * Each lifecycle callback here calls the superclass first and then passes the same event to
     * mapView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Stores the delegate, enables only scroll and zoom gestures and shows the normal map type; if
     * route points arrived before the map, they are drawn now, and otherwise the data path draws
     * them when they arrive.
     */
    @Override
    public void onMapReady(MapDelegate delegate) {
        mapController = delegate;
        MapUiSettings uiSettings = new MapUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(false);
        mapController.setUiSettings(uiSettings);
        mapController.setMapType(MapType.NORMAL);
        if (locusList != null && locusList.size() > 0) {
            drawLocus();
        }
    }
}
