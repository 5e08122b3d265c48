/*
 * Shows the signed-in user's profile screen: avatar, nickname, points, medal counts and six
 * activity statistics, plus rows that open profile editing, target setting, feedback, a web page
 * and logout. Profile data is first drawn from the cached result loaded in onAttach, then
 * requested again on every resume and on pull-to-refresh, and each successful reply is saved back
 * to the cache and rebound. Unread notifications are fetched on resume and counted to drive a
 * badge on the top-bar button. A toggle sends an option through saveShowRank and snaps back to the
 * static flag when the call fails. Logout passes through a confirm dialog and then a logout
 * dialog, after which the session is cleared and the start screen opened.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.util.LogUtils;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.callback.SimpleCallback;
import com.yf.smart.lenovo.data.UsrConfigDbUtil;
import com.yf.smart.lenovo.data.models.FriendInfomode;
import com.yf.smart.lenovo.data.models.FriendResultModes;
import com.yf.smart.lenovo.data.models.UserProfileInfoResult;
import com.yf.smart.lenovo.data.models.UserProfileResult;
import com.yf.smart.lenovo.entity.BaseResponse;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.event.InvalidAccessTokenEvent;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.NetErrorMessages;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.TintUtils;
import com.yf.smart.lenovo.ui.TypefaceCache;
import com.yf.smart.lenovo.ui.activity.AllInfoPerfectActivity;
import com.yf.smart.lenovo.ui.activity.FeedbackActivity;
import com.yf.smart.lenovo.ui.activity.InfoPerfectActivity;
import com.yf.smart.lenovo.ui.activity.LenovoRegisterStart;
import com.yf.smart.lenovo.ui.activity.MessageNotification;
import com.yf.smart.lenovo.ui.activity.MsgDetailActivity;
import com.yf.smart.lenovo.ui.activity.TargetSetting;
import com.yf.smart.lenovo.ui.view.LabeledTextRow;
import com.yf.smart.lenovo.ui.view.OptionToggleButton;
import com.yf.smart.lenovo.util.AppHelper;
import com.yf.smart.lenovo.util.UserSession;
import com.brinorix.login.CallbackHolder;
import com.brinorix.login.LoginCallback;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

// 我的界面
public class PersonalFragment extends BaseFragment implements
        ConfirmDialogFragment.ConfirmListener, LogoutFragment.LogoutListener {

    /**
     * Host activity saved in onAttach; network checks and the profile request use it instead of
     * calling getActivity() again.
     */
    private Context context;
    private UsrConfigDbUtil usrConfigDbUtil;
    private AppHelper checkNetworkConnection;
    /**
     * Static, so its value is shared by every instance and survives fragment recreation while the
     * process lives; it is the state the toggle is reset to, and it only flips after the server
     * accepts a change.
     */
    public static boolean instar_poin = true;
    private PullToRefreshScrollView pull;
    private ImageView portrait;
    private TextView nickName;
    /**
     * Filled from the notification reply on the UI thread and handed to the message screen when
     * the top-bar button is tapped.
     */
    private ArrayList<FriendInfomode> MessageList;
    private TextView tv_points;
    private TextView tv_gold_num;
    private TextView tv_silver_num;
    private TextView tv_bronze_num;
    /**
     * Host callback cast from getCallbackHost() in onCreateView; told via onDone() once the user
     * opens the message list.
     */
    private SimpleCallback listener;
    private Button btn_Msg;
    private GattPreferences prefs;
    private TextView userMsgCount;
    /**
     * Unread count taken from the last notification reply; kept on the fragment, so a recreated
     * view can show the badge again from bindProfileData.
     */
    private int numOfMsg = 0;
    /**
     * Profile shown on screen; starts as the cached copy and is replaced by each successful server
     * reply.
     */
    private UserProfileInfoResult uInfo;
    private View setTarget;
    /**
     * Holds the points row until initSetTarget reassigns it to the target-setting row, so
     * tv_points must be captured from it before that call.
     */
    private LabeledTextRow points_item;
    private LabeledTextRow averageStep_item;
    private LabeledTextRow averageCalorie_item;
    private LabeledTextRow bestWeek_item;
    private LabeledTextRow bestDay_item;
    private LabeledTextRow activeDays_item;
    private LabeledTextRow standardDays_item;
    private LabeledTextRow profile_item;
    private LabeledTextRow logout_item;
    private LabeledTextRow store_item;
    private LabeledTextRow feedback_item;
    private OptionToggleButton option_toggle;
    /**
     * Set only while revertOptionToggle calls setChecked, so the change listener ignores that
     * programmatic change and does not start another request.
     */
    private boolean revertingToggle;
    private View logout_rl;
    private View store_rl;
    private View feedback_rl;
    private View userInfo_rl;

    @Override
    public void onAttach(Activity activity) {
        // Prefs, the DB helper and the cached profile are set up here because onCreateView reads
        // them right after.
        super.onAttach(activity);
        LogUtils.logDefault("PersonalFragment onAttach()");
        context = activity;
        prefs = GattApp.getInstance().getPreferences();
        checkNetworkConnection = new AppHelper();
        usrConfigDbUtil = UsrConfigDbUtil.instance();
        // May be null when nothing was cached, in which case bindProfileData leaves the rows empty
        // until the first successful reply.
        uInfo = usrConfigDbUtil.getUserProfileResult();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logDefault("PersonalFragment onCreateView()");
        // Inflated with a null parent, so the root's layout parameters from XML are not applied
        // against the container.
        View contentView = inflater.inflate(R.layout.my_new, null);
        // Order matters: initProfileViews must run before initSetTarget, which reuses the
        // points_item field for a different row.
        initTopBar(contentView);
        initRefresh(contentView);
        initProfileViews(contentView);
        initStatItems(contentView);
        initSetTarget(contentView);
        initMenuItems(contentView);

        // Throws ClassCastException if the host does not implement SimpleCallback.
        listener = (SimpleCallback) getCallbackHost();
        // Binds the cached profile immediately so the screen is filled before onResume's network
        // reply arrives.
        bindProfileData();

        initMessageList();
        return contentView;
    }

    private void initMessageList() {
        MessageList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logDefault("PersonalFragment onResume()");
        // Both requests run on every resume, so returning from the editing or message screens
        // brings fresh data.
        fetchUserProfile();
        fetchUnreadMessages();
    }

    private void initTopBar(View contentView) {
        TextView tvTitle = contentView.findViewById(R.id.at_tv_title);
        tvTitle.setText(R.string.me);
        tvTitle.setTextColor(getResources().getColor(R.color.device_title));

        Button btnBack = contentView.findViewById(R.id.at_btn_left);
        btnBack.setVisibility(View.GONE);

        userMsgCount = contentView.findViewById(R.id.at_view_point);

        btn_Msg = contentView.findViewById(R.id.at_btn_right);
        btn_Msg.setBackground(TintUtils.getTintedDrawable(getActivity(), R.drawable.personal_msg_notice));
        // Values are in pixels, giving the icon button a minimum touch size.
        btn_Msg.setMinHeight(50);
        btn_Msg.setMinWidth(50);
        btn_Msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageNotification.class);
                // The current list is passed as it stands; if the notification reply has not
                // arrived yet it is empty.
                intent.putExtra("resultList", MessageList);
                getActivity().startActivity(intent);
                // The badge is cleared locally as soon as the list is opened, without asking the
                // server; the next resume recounts from the server reply.
                userMsgCount.setVisibility(View.GONE);
                userMsgCount.setText("");
                numOfMsg = 0;
                listener.onDone();
            }
        });

        option_toggle = contentView.findViewById(R.id.option_toggle);
        // Shows the last value the server accepted rather than the current view state.
        option_toggle.setChecked(instar_poin);
        option_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (revertingToggle) return;
                // The server receives the negation of the new checked state, e.g. checking the box
                // sends false.
                updateOptionOnServer(!isChecked);
            }
        });
    }

    private void updateOptionOnServer(boolean option) {

        final String accessToken = UserSession.getInstance().getAccessToken();

        // With no access token no request is made; the toggle is reset and a failure toast shown
        // at once.
        if (TextUtils.isEmpty(accessToken)) {
            revertOptionToggle();
            showToast(getString(R.string.set_failed));
        } else {
            ServerApi.getInstance().saveShowRank(getActivity(), accessToken, option,
                    new Callback<BaseResponse>() {
                        @Override
                        public void onResult(BaseResponse baseResponse) {
                            LogUtils.logDefault("PersonalFragment Code = " + baseResponse.getCode());
                            // Any code other than SUCCESS counts as a failure and restores the
                            // previous state.
                            if (baseResponse.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                                // Flipping the shared flag, rather than reading the view, keeps it
                                // equal to what the server holds after each accepted change.
                                instar_poin = !instar_poin;
                            } else {
                                revertOptionToggle();
                                showToastRes(R.string.set_failed);
                            }

                        }

                        @Override
                        public void onFailure(String message) {
                            revertOptionToggle();
                            showToastRes(R.string.set_failed);
                        }
                    }, BaseResponse.class);
        }

    }

    /**
     * Posts to the UI thread because it is also called from network callbacks; setChecked there
     * fires the change listener, hence the guard flag around it.
     */
    private void revertOptionToggle() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                revertingToggle = true;
                option_toggle.setChecked(instar_poin);
                revertingToggle = false;
            }
        });
    }

    private void initRefresh(View contentView) {
        pull = contentView.findViewById(R.id.pull_refresh_scrollview);

        // The label is persisted in preferences so the last refresh time shows again after
        // restart; empty until the first pull.
        pull.getLoadingLayoutProxy().setLastUpdatedLabel(prefs.getString("KEY_USER_TIME_LABEL", ""));
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Label is the localized prefix plus the current time formatted with abbreviated
                // date and time, stored before the request runs.
                String label = getActivity().getString(R.string.last_time_update_rank)
                        + DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                prefs.putString("KEY_USER_TIME_LABEL", label);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Exceptions from the network check are swallowed and the code falls through to
                // fetchUserProfile.
                try {
                    if (context != null) {
                        if (!checkNetworkConnection.isNetworkAvailable(context)) {
                            // Without a network the spinner is stopped and a toast shown, and no
                            // request is sent.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    stopRefresh();
                                }
                            });
                            // getString needs the fragment attached, hence the isAdded guard.
                            if (isAdded())
                                showToast(getString(R.string.net_unuse));
                            return;
                        }
                    }
                } catch (Exception e) {

                }
                // Completion of the spinner is left to fetchUserProfile's callbacks via
                // stopRefresh.
                fetchUserProfile();
            }
        });
    }

    private void initProfileViews(View contentView) {
        portrait = contentView.findViewById(R.id.portrait);
        nickName = contentView.findViewById(R.id.nick_name);

        // points_item is the user_points row only until initSetTarget reassigns the field;
        // tv_points keeps this row's value view.
        points_item = LabeledTextRow.fromParent(contentView, R.id.user_points);
        // Same font file is loaded again in initStatItems; numeric values across the screen share
        // it.
        Typeface tf = TypefaceCache.loadTypeface(getActivity(), "fonts/dincond_bold.otf");
        tv_points = points_item.value;
        tv_points.setTypeface(tf);

        tv_gold_num = contentView.findViewById(R.id.gold_count);
        tv_silver_num = contentView.findViewById(R.id.silver_count);
        tv_bronze_num = contentView.findViewById(R.id.bronze_count);

        tv_gold_num.setTypeface(tf);
        tv_silver_num.setTypeface(tf);
        tv_bronze_num.setTypeface(tf);
    }

    private void initStatItems(View contentView) {
        averageStep_item = LabeledTextRow.fromParent(contentView, R.id.average_step);
        averageCalorie_item = LabeledTextRow.fromParent(contentView, R.id.average_calorie);
        bestWeek_item = LabeledTextRow.fromParent(contentView, R.id.best_week);
        bestDay_item = LabeledTextRow.fromParent(contentView, R.id.best_day);
        activeDays_item = LabeledTextRow.fromParent(contentView, R.id.active_day);
        standardDays_item = LabeledTextRow.fromParent(contentView, R.id.standard_day);

        // Only the value text uses the bold condensed font; titles keep the default.
        Typeface tf = TypefaceCache.loadTypeface(getActivity(), "fonts/dincond_bold.otf");
        averageStep_item.value.setTypeface(tf);
        averageCalorie_item.value.setTypeface(tf);
        bestWeek_item.value.setTypeface(tf);
        bestDay_item.value.setTypeface(tf);
        activeDays_item.value.setTypeface(tf);
        standardDays_item.value.setTypeface(tf);

        averageStep_item.icon.setImageResource(R.drawable.aver_step);
        averageStep_item.unitIcon.setImageResource(R.drawable.small_step);
        averageStep_item.title.setText(R.string.average_step);
        averageStep_item.detail.setVisibility(View.GONE);

        averageCalorie_item.icon.setImageResource(R.drawable.aver_calories);
        averageCalorie_item.unitIcon.setImageResource(R.drawable.small_calories);
        averageCalorie_item.title.setText(R.string.average_calories);
        averageCalorie_item.detail.setVisibility(View.GONE);

        bestWeek_item.icon.setImageResource(R.drawable.best_week);
        bestWeek_item.unitIcon.setImageResource(R.drawable.small_step);
        bestWeek_item.title.setText(R.string.best_week);
        // The two best-day and best-week rows keep their detail view visible because
        // bindProfileData may put a date in it; the other four hide it.
        bestWeek_item.detail.setVisibility(View.VISIBLE);

        bestDay_item.icon.setImageResource(R.drawable.bestday);
        bestDay_item.unitIcon.setImageResource(R.drawable.small_step);
        bestDay_item.title.setText(R.string.best_date);
        bestDay_item.detail.setVisibility(View.VISIBLE);

        activeDays_item.icon.setImageResource(R.drawable.active_days);
        activeDays_item.unitIcon.setImageResource(R.drawable.small_day);
        activeDays_item.title.setText(R.string.active_days);
        activeDays_item.detail.setVisibility(View.GONE);

        standardDays_item.icon.setImageResource(R.drawable.standard_days);
        standardDays_item.unitIcon.setImageResource(R.drawable.small_day);
        standardDays_item.title.setText(R.string.standard_reaching_days);
        standardDays_item.detail.setVisibility(View.GONE);
    }

    private void initMenuItems(View contentView) {
        userInfo_rl = contentView.findViewById(R.id.profile);
        // Menu rows reuse LabeledTextRow but hide the value view and show only a title.
        profile_item = LabeledTextRow.from(userInfo_rl);
        profile_item.value.setVisibility(View.GONE);
        profile_item.title.setText(R.string.setting_user_information);
        userInfo_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Chooses between two profile-editing screens by the running app's package name;
                // both open with set_target false.
                if (context.getApplicationInfo().packageName.equals("com.yf.smart.joroto")) {
                    Intent intent = new Intent(getActivity(), AllInfoPerfectActivity.class);
                    intent.putExtra("set_target", false);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), InfoPerfectActivity.class);
                    intent.putExtra("set_target", false);
                    startActivity(intent);
                }
            }
        });

        logout_rl = contentView.findViewById(R.id.logout);
        logout_item = LabeledTextRow.from(logout_rl);
        logout_item.value.setVisibility(View.GONE);
        logout_item.title.setText(R.string.logout);
        logout_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "logout" tag is what onConfirm matches to continue to the logout dialog.
                ConfirmDialogFragment.showWithButtons(getChildFragmentManager(), "logout",
                        getStringSafe(R.string.logout_tips),
                        getStringSafe(R.string.cancel),
                        getStringSafe(R.string.ok),
                        R.layout.confirm_gray_dialog1);
            }
        });

        store_rl = contentView.findViewById(R.id.store);
        store_item = LabeledTextRow.from(store_rl);
        store_item.value.setVisibility(View.GONE);
        store_item.title.setText(R.string.store);
        store_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MsgDetailActivity.class);
                intent.putExtra("URL", "http://www.baidu.com");
                startActivity(intent);
            }
        });

        feedback_rl = contentView.findViewById(R.id.feedback);
        feedback_item = LabeledTextRow.from(feedback_rl);
        feedback_item.value.setVisibility(View.GONE);
        feedback_item.title.setText(R.string.feedback);
        feedback_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Feedback screen needs no extras.
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
            }
        });
    }

    private void bindProfileData() {
        // Restores the badge on a recreated view when the fragment still holds a count from an
        // earlier reply.
        if (numOfMsg > 0) {
            refreshUnreadBadge();
        }

        // With no profile the rows keep whatever text the layout or a previous bind left.
        if (uInfo != null) {
            RequestOptions options = new RequestOptions();
            // Using the current drawable as placeholder keeps the old avatar on screen while the
            // new one loads; a failed load shows the default head.
            options.placeholder(portrait.getDrawable())
                    .error(R.drawable.default_head);
            Glide.with(this).load(uInfo.getHeadPicFullUrl()).apply(options).into(portrait);
            nickName.setText(uInfo.getNickname());
            // Points are rounded to the nearest whole number before display.
            tv_points.setText("" + Math.round(uInfo.getPoint()));
            tv_gold_num.setText("" + uInfo.getChampionTimes());
            tv_silver_num.setText("" + uInfo.getSecondTimes());
            tv_bronze_num.setText("" + uInfo.getThirdTimes());

            averageStep_item.value.setText("" + uInfo.getAvgStepOfDay());
            // Rounded first, then integer-divided by 1000, so 2499.6 becomes 2500 and then 2,
            // while 999.4 shows as 0.
            averageCalorie_item.value.setText("" + Math.round(uInfo.getAvgCalorieOfDay()) / 1000);
            bestWeek_item.value.setText("" + uInfo.getMaxStepOfWeek());
            bestDay_item.value.setText("" + uInfo.getMaxStepOfDay());
            activeDays_item.value.setText("" + Math.round(uInfo.getActiveDays()));
            standardDays_item.value.setText("" + Math.round(uInfo.getAttainedDays()));

            // Stays empty if the date is missing or fails to parse, so the row then shows no date.
            String maxStepOfDayDate = "";
            try {
                if (TextUtils.isEmpty(uInfo.getMaxStepOfDayDate())) {
                    maxStepOfDayDate = "";
                } else {
                    Calendar maxStepOfDayCal = TimeUtils.parseCalendar(
                            uInfo.getMaxStepOfDayDate(), "yyyy-MM-dd");
                    // Calendar.MONTH is zero-based, hence the +1; the result reads month/day,year.
                    maxStepOfDayDate = (maxStepOfDayCal.get(Calendar.MONTH) + 1)
                            + "/"
                            + maxStepOfDayCal.get(Calendar.DATE)
                            + ","
                            + maxStepOfDayCal.get(Calendar.YEAR);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Comparing two string resources acts as a build switch: when equal the date is
            // appended to the title, otherwise it goes into the detail view.
            if (getString(R.string.dist).equals(getString(R.string.dist_lenovo))) {
                bestDay_item.title.setText(getString(R.string.best_date) + " "
                        + maxStepOfDayDate);
            } else {
                bestDay_item.detail.setText("  " + maxStepOfDayDate);
            }



            // Empty unless both the start and end dates are present and parse.
            String maxStepOfWeekDate = "";
            try {
                if (TextUtils.isEmpty(uInfo.getMaxStepOfWeekMonDay()) ||
                        TextUtils.isEmpty(uInfo.getMaxStepOfWeekSunDay())) {
                    maxStepOfWeekDate = "";
                } else {
                    Calendar currentStartCal = TimeUtils.parseCalendar(
                            uInfo.getMaxStepOfWeekMonDay(), "yyyy-MM-dd");
                    Calendar currentEndCal = TimeUtils.parseCalendar(
                            uInfo.getMaxStepOfWeekSunDay(), "yyyy-MM-dd");
                    // Only the start date supplies month and year, giving
                    // month/startDay-endDay,year; a week crossing a month boundary shows the end
                    // day under the start month.
                    maxStepOfWeekDate = (currentStartCal.get(Calendar.MONTH) + 1)
                            + "/"
                            + currentStartCal.get(Calendar.DATE)
                            + "-"
                            + currentEndCal.get(Calendar.DATE)
                            + ","
                            + currentStartCal.get(Calendar.YEAR);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Same resource comparison as for the best-day row, so both rows place their dates the
            // same way.
            if (getString(R.string.dist).equals(
                    getString(R.string.dist_lenovo))) {
                bestWeek_item.title.setText(getString(R.string.best_week)
                        + " "
                        + maxStepOfWeekDate);
            } else {
                bestWeek_item.detail.setText("  " + maxStepOfWeekDate);
            }

        }
    }

    /**
     * Posts to the UI thread because the count can change from a network callback.
     */
    private void refreshUnreadBadge() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (numOfMsg > 0) {
                    userMsgCount.setText(String.valueOf(numOfMsg));
                    userMsgCount.setVisibility(View.VISIBLE);
                } else {
                    userMsgCount.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Clears the loading flag at once, but the spinner is closed only after a 500 ms delay posted
     * through GattApp.
     */
    private void stopRefresh() {
        profileLoading = false;
        try {
            GattApp.getInstance().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The view may be gone by the time the delayed task runs.
                    if (pull != null) {
                        pull.onRefreshComplete();
                    }
                }
            }, 500L);
        } catch (Exception e) {
            // Any exception from posting the task is logged and the spinner stays as it is.
            LogUtils.logError("PersonalFragment stopRefresh出错 = " + e.toString());
        }
    }

    private void initSetTarget(View contentView) {
        setTarget = contentView.findViewById(R.id.set_target);
        setTarget.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TargetSetting.class);
				startActivity(intent);
			}
        	
        });
        // Reassigns points_item to the target-setting row; tv_points still points at the points
        // row captured earlier.
        points_item = LabeledTextRow.from(setTarget);
        points_item.value.setVisibility(View.GONE);
        points_item.title.setText(R.string.targetSetting);
    }

    @Override
    public void onConfirm(String tag, boolean confirmed) {
        // Only a confirmed dialog with the "logout" tag continues; cancel or other tags do
        // nothing.
        if ("logout".equals(tag) && confirmed) {
            LogoutFragment.showLogoutDialog(getChildFragmentManager());
        }
    }

    /**
     * Success and failure of the logout dialog both lead to the same local logout, so the session
     * is cleared in either case.
     */
    @Override
    public void onLogoutSuccess() {
        logout();
    }

    @Override
    public void onLogoutFailed(String message) {
        logout();
    }

    private void logout() {
        // getActivity() is needed below, so nothing happens once the fragment is detached.
        if (isAdded()) {
            // Clearing the token makes later requests skip or fail, e.g. updateOptionOnServer then
            // resets the toggle without a call.
            UserSession.getInstance().setAccessToken(null);
            UserSession.getInstance().setRegisterDate(null);

            //退出登录时就将当前用户信息设置为null
            LenovoApplication lenovoApplication = (LenovoApplication) getActivity().getApplication();
            lenovoApplication.setUserBean(null);

            // A registered login callback, if any, is told about the logout before the screen
            // changes.
            LoginCallback loginCallback = CallbackHolder.getInstance().getCallback();
            if (loginCallback != null) {
                loginCallback.onEvent();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Opens the start screen and finishes the host activity so back navigation
                    // does not return to this profile.
                    Intent intent = new Intent(getActivity(), LenovoRegisterStart.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            });

        }
    }

    /**
     * True while a profile request is outstanding; reset by stopRefresh from either callback.
     */
    private boolean profileLoading;

    private void fetchUserProfile() {
        // A second call while a request is pending stops the spinner and returns without a new
        // request; the flag ends up true again because stopRefresh cleared it first.
        if (profileLoading) {
            stopRefresh();
            profileLoading = true;
            return;
        }
        profileLoading = true;
        final String accessToken = UserSession.getInstance().getAccessToken();
        LogUtils.logDebug("PersonalFragment", "getUserProfile");
        // The request is sent even with an empty token; the server code then decides the outcome.
        ServerApi.getInstance().getUserProfile(context, accessToken, new Callback<UserProfileResult>() {

            @Override
            public void onResult(UserProfileResult profile) {
                // The spinner stops on every reply, whatever its code.
                stopRefresh();
                LogUtils.logDebug("PersonalFragment", String.valueOf(profile.getResult()));
                // Codes ERROR0003 and ERROR0004 are treated as an invalid token and reported on
                // the event bus for whoever subscribes; the screen itself is not changed.
                if (profile.getCode().equals(ResponseCode.ERROR0003.getCode()) || profile.getCode().equals(ResponseCode.ERROR0004.getCode())) {
                    BusProvider.getBus().post(new InvalidAccessTokenEvent());
                } else if (profile.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                    // A successful reply stores the result and redraws, so the cached profile
                    // matches the last successful reply.
                    uInfo = profile.getResult();
                    usrConfigDbUtil.saveUserProfileResult(uInfo);
                    bindProfileData();
                }
            }

            @Override
            public void onFailure(String message) {
                // A failed request only stops the spinner; the cached profile stays on screen.
                stopRefresh();
            }


        }, UserProfileResult.class);
    }

    /**
     * Runs on every resume, independent of the profile request and without a loading guard.
     */
    private void fetchUnreadMessages() {
        final String accessToken = UserSession.getInstance().getAccessToken();
        // No network shows a toast and skips the request; an empty token skips it silently.
        if (!NetErrorMessages.isNetworkAvailable(this.context)) {
            showToast(getString(R.string.net_unuse));
        } else if (!TextUtils.isEmpty(accessToken)) {
            ServerApi.getInstance().getMessageNotifications(getActivity(), accessToken,
                    new Callback<FriendResultModes>() {

                        @Override
                        public void onResult(FriendResultModes baseResponse) {
                            // Same invalid-token codes as the profile request, posted as the same
                            // bus event.
                            if (baseResponse.getCode().equals(ResponseCode.ERROR0003.getCode()) || baseResponse.getCode().equals(ResponseCode.ERROR0004.getCode())) {
                                BusProvider.getBus().post(new InvalidAccessTokenEvent());
                            } else if (baseResponse.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                                // The list is filled and counted on the UI thread; nothing else
                                // changes it in between.
                                final ArrayList<FriendInfomode> result = new ArrayList<>(baseResponse.getResult());
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The old list is replaced, not merged, so it always
                                        // mirrors the latest successful reply.
                                        MessageList.clear();
                                        MessageList.addAll(result);
                                        numOfMsg = 0;
                                        Iterator<FriendInfomode> iter = MessageList.iterator();
                                        // Counts messages whose read flag is the string "false";
                                        // e.g. flags "false", "true", "false" give a badge of 2,
                                        // and any other value counts as read.
                                        while (iter.hasNext()) {
                                            FriendInfomode msg = iter.next();
                                            if (msg.getIsRead().equals("false")) {
                                                numOfMsg++;
                                            }
                                        }
                                        LogUtils.logDebug("PersonalFragment", "numOfMsg   :" + numOfMsg);
                                        if (numOfMsg > 0) {
                                            userMsgCount.setText(String.valueOf(numOfMsg));
                                            userMsgCount.setVisibility(View.VISIBLE);
                                        } else {
                                            userMsgCount.setVisibility(View.GONE);
                                        }
                                    }

                                });
                            } else {
                                // A reply with any other code shows a "no notifications" toast,
                                // guarded by isAdded because getString needs the fragment
                                // attached.
                                if (isAdded())
                                    showToast(getString(R.string.no_msg_noti));
                            }
                        }

                        // Network failures are ignored; the badge and list keep their last values.
                        @Override
                        public void onFailure(String message) {

                        }

                    }, FriendResultModes.class);
        }
    }
}
