/*
 * Shows and edits up to ten device alarms. Each alarm's on/off flag, repeat-day bitmask and packed
 * time are read from GattApp preferences into fields by onDone and loadExtraAlarms.
 * refreshAlarmViews then paints those fields onto one row per alarm. Tapping a row opens
 * AlarmEditActivity for that alarm, and on return everything is reloaded and redrawn. Tapping a
 * row's switch sends the toggled alarm through sendAlarm, blocks further toggles with the syncing
 * flag, and in onResult stores the flipped flag before reloading. Alarms four to ten exist only
 * when the device reports an extended alarm model, and every use of their views sits behind that
 * same check.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.transaction2.BoolCallback;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.util.DialogHelper;

/**
 * Acts as its own BoolCallback: toggleAlarm hands this activity to sendAlarm, and onResult
 * completes the toggle that toggleAlarm started.
 */
public class AlarmClockActivity extends AlarmBaseActivity implements OnClickListener, BoolCallback {

    private final String logTag = AlarmClockActivity.class.getSimpleName();

    // Main alarms (always present)
    private boolean alarmOneEnabled = false;
    private boolean alarmTwoEnabled = false;
    private boolean alarmThreeEnabled = false;
    /**
     * Packed time: the hour sits in the bits above the low byte and the minute in the low byte, as
     * unpacked by formatAlarmTime.
     */
    private int alarmOneValue;
    private int alarmTwoValue;
    private int alarmThreeValue;
    /**
     * Repeat-day bitmask, with bit 0 for day 1 through bit 6 for day 7. A value of 0 makes
     * isAlarmEmpty treat the alarm as empty and refuse to toggle it.
     */
    private int alarmOneState;
    private int alarmTwoState;
    private int alarmThreeState;

    // Extra alarms 4-10, only on models that support them
    private boolean alarmFourEnabled = false;
    private boolean alarmFiveEnabled = false;
    private boolean alarmSixEnabled = false;
    private boolean alarmSevenEnabled = false;
    private boolean alarmEightEnabled = false;
    private boolean alarmNineEnabled = false;
    private boolean alarmTenEnabled = false;
    private int alarmFourValue;
    private int alarmFiveValue;
    private int alarmSixValue;
    private int alarmSevenValue;
    private int alarmEightValue;
    private int alarmNineValue;
    private int alarmTenValue;
    private int alarmFourState;
    private int alarmFiveState;
    private int alarmSixState;
    private int alarmSevenState;
    private int alarmEightState;
    private int alarmNineState;
    private int alarmTenState;

    /**
     * These rows are looked up by hand in initExtraAlarmViews instead of being injected. They, and
     * every view field below for alarms four to ten, stay null on models without extended alarms.
     */
    View alarmFourRow, alarmFiveRow, alarmSixRow, alarmSevenRow;
    View alarmEightRow, alarmNineRow, alarmTenRow;

    /**
     * Loading dialog shown by toggleAlarm while a send is under way and dismissed in onResult.
     */
    private DialogHelper.LoadingDialog syncHelper;

    /**
     * Filled by ViewUtils.inject in onCreate and null before that call.
     */
    @ViewInject(R.id.ac_rl_alarm_one)
    View alarmOneRow;
    @ViewInject(R.id.ac_rl_alarm_two)
    View alarmTwoRow;
    @ViewInject(R.id.ac_rl_alarm_three)
    View alarmThreeRow;
    @ViewInject(R.id.at_btn_right)
    Button rightButton;
    @ViewInject(R.id.at_btn_left)
    Button leftButton;
    @ViewInject(R.id.at_tv_title)
    TextView titleText;

    /**
     * Found inside each row through that row's own findViewById. Every row reuses the same child
     * ids, so the row reference is what keeps the alarms apart.
     */
    private TextView alarmOneTimeText;
    private TextView alarmOneRepeatText;
    private ImageView alarmOneSwitch;

    private TextView alarmTwoTimeText;
    private TextView alarmTwoRepeatText;
    private ImageView alarmTwoSwitch;

    private TextView alarmThreeTimeText;
    private TextView alarmThreeRepeatText;
    private ImageView alarmThreeSwitch;

    // Extra alarm 4-10 text views
    private TextView alarmFourTimeText, alarmFourRepeatText;
    private ImageView alarmFourSwitch;
    private TextView alarmFiveTimeText, alarmFiveRepeatText;
    private ImageView alarmFiveSwitch;
    private TextView alarmSixTimeText, alarmSixRepeatText;
    private ImageView alarmSixSwitch;
    private TextView alarmSevenTimeText, alarmSevenRepeatText;
    private ImageView alarmSevenSwitch;
    private TextView alarmEightTimeText, alarmEightRepeatText;
    private ImageView alarmEightSwitch;
    private TextView alarmNineTimeText, alarmNineRepeatText;
    private ImageView alarmNineSwitch;
    private TextView alarmTenTimeText, alarmTenRepeatText;
    private ImageView alarmTenSwitch;

    /**
     * Alarm ids. They serve as switch cases, as the editor request code and extra_alarm_index, and
     * map to zero-based device slots in toggleAlarm: 1001 becomes slot 0 and 1010 becomes slot 9.
     */
    private static final int ALARM_INDEX_ONE = 1001;
    private static final int ALARM_INDEX_TWO = 1002;
    private static final int ALARM_INDEX_THREE = 1003;
    private static final int ALARM_INDEX_FOUR = 1004;
    private static final int ALARM_INDEX_FIVE = 1005;
    private static final int ALARM_INDEX_SIX = 1006;
    private static final int ALARM_INDEX_SEVEN = 1007;
    private static final int ALARM_INDEX_EIGHT = 1008;
    private static final int ALARM_INDEX_NINE = 1009;
    private static final int ALARM_INDEX_TEN = 1010;

    /**
     * True from the send in toggleAlarm until onResult. While it is set, further switch taps are
     * dropped, so only one toggle is ever in flight.
     */
    private boolean syncing = false;
    /**
     * Id of the alarm whose toggle is in flight, or -1 when none. onResult reads it and resets it.
     */
    private int pendingIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alarm_clock);
        // Must run before initViews, which dereferences the injected rows and buttons.
        ViewUtils.inject(this);
        syncHelper = new DialogHelper.LoadingDialog(this);

        initViews();

        // Loads the fields before painting. refreshAlarmViews needs both the views found in
        // initViews and the values loaded here.
        onDone();
        refreshAlarmViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onDone();
        refreshAlarmViews();
    }

    /**
     * Copies the stored switch, state and value of alarms one to three into fields, then those of
     * alarms four to ten on extended models. Keys never written give false and 0. Views are not
     * touched, so refreshAlarmViews must follow.
     */
    private void onDone() {
        alarmOneEnabled = GattApp.getInstance().getPreferences().getBoolean("alarm1_switch", false);
        alarmTwoEnabled = GattApp.getInstance().getPreferences().getBoolean("alarm2_switch", false);
        alarmThreeEnabled = GattApp.getInstance().getPreferences().getBoolean("alarm3_switch", false);
        alarmOneState = GattApp.getInstance().getPreferences().getInt("alarm1_state", 0);
        alarmTwoState = GattApp.getInstance().getPreferences().getInt("alarm2_state", 0);
        alarmThreeState = GattApp.getInstance().getPreferences().getInt("alarm3_state", 0);
        alarmOneValue = GattApp.getInstance().getPreferences().getInt("alarm1_value", 0);
        alarmTwoValue = GattApp.getInstance().getPreferences().getInt("alarm2_value", 0);
        alarmThreeValue = GattApp.getInstance().getPreferences().getInt("alarm3_value", 0);

        // This same model test guards every use of alarms four to ten, because their views exist
        // only after initExtraAlarmViews has run.
        if (GattApp.getInstance().getDevice().isExtendedAlarmModel()
                || GattApp.getInstance().getDevice().isExtendedAlarmModelV2()) {
            loadExtraAlarms();
        }
    }

    /**
     * Wires the title bar and the three fixed rows. A row tap goes to onClick, which opens the
     * editor, while a switch tap goes straight to toggleAlarm. The right button is hidden and the
     * left one finishes the activity.
     */
    private void initViews() {
        alarmOneRow.setOnClickListener(this);
        alarmTwoRow.setOnClickListener(this);
        alarmThreeRow.setOnClickListener(this);
        alarmOneTimeText = (TextView) alarmOneRow
                .findViewById(R.id.ai_tv_alarm_time);
        alarmOneRepeatText = (TextView) alarmOneRow
                .findViewById(R.id.ai_tv_alarm_repeat);
        alarmOneSwitch = (ImageView) alarmOneRow
                .findViewById(R.id.ai_iv_alarm_edit);

        alarmTwoTimeText = (TextView) alarmTwoRow
                .findViewById(R.id.ai_tv_alarm_time);
        alarmTwoRepeatText = (TextView) alarmTwoRow
                .findViewById(R.id.ai_tv_alarm_repeat);
        alarmTwoSwitch = (ImageView) alarmTwoRow
                .findViewById(R.id.ai_iv_alarm_edit);

        alarmThreeTimeText = (TextView) alarmThreeRow
                .findViewById(R.id.ai_tv_alarm_time);
        alarmThreeRepeatText = (TextView) alarmThreeRow
                .findViewById(R.id.ai_tv_alarm_repeat);
        alarmThreeSwitch = (ImageView) alarmThreeRow
                .findViewById(R.id.ai_iv_alarm_edit);

        // typeface is inherited, as it is not declared in this class.
        alarmOneTimeText.setTypeface(typeface);
        alarmTwoTimeText.setTypeface(typeface);
        alarmThreeTimeText.setTypeface(typeface);

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);

        titleText.setText(getString(R.string.set_alarm_title));
        titleText.setTextColor(getResources().getColor(R.color.device_title));

        // The switch has its own listener, so a tap on it toggles the alarm instead of reaching
        // the row's onClick and opening the editor.
        alarmOneSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAlarm(ALARM_INDEX_ONE);
            }
        });

        alarmTwoSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAlarm(ALARM_INDEX_TWO);
            }
        });

        alarmThreeSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAlarm(ALARM_INDEX_THREE);
            }
        });

        if (GattApp.getInstance().getDevice().isExtendedAlarmModel()
                || GattApp.getInstance().getDevice().isExtendedAlarmModelV2()) {
            initExtraAlarmViews();
        }
    }

    /**
     * Paints the fields onto the views. An enabled alarm gets the on switch and Alarm_wb text. A
     * disabled one gets the off switch, gray repeat text and Alarm_bg time text. Only fields are
     * read, so call onDone first to pick up stored changes.
     */
    private void refreshAlarmViews() {
        alarmOneSwitch
                .setBackgroundResource(alarmOneEnabled ? R.drawable.setting_switch_on_al
                        : R.drawable.setting_switch_off);
        alarmOneRepeatText
                .setTextColor(getResources().getColor(alarmOneEnabled ? R.color.Alarm_wb : R.color.gray));
        alarmOneTimeText
                .setTextColor(getResources().getColor(alarmOneEnabled ? R.color.Alarm_wb : R.color.Alarm_bg));

        alarmTwoSwitch
                .setBackgroundResource(alarmTwoEnabled ? R.drawable.setting_switch_on_al
                        : R.drawable.setting_switch_off);
        alarmTwoRepeatText
                .setTextColor(getResources().getColor(alarmTwoEnabled ? R.color.Alarm_wb : R.color.gray));
        alarmTwoTimeText
                .setTextColor(getResources().getColor(alarmTwoEnabled ? R.color.Alarm_wb : R.color.Alarm_bg));

        alarmThreeSwitch.setBackgroundResource(alarmThreeEnabled ? R.drawable.setting_switch_on_al
                : R.drawable.setting_switch_off);
        alarmThreeRepeatText
                .setTextColor(getResources().getColor(alarmThreeEnabled ? R.color.Alarm_wb : R.color.gray));
        alarmThreeTimeText.setTextColor(getResources().getColor(alarmThreeEnabled ? R.color.Alarm_wb : R.color.Alarm_bg));
        // Time and repeat text are filled whether the alarm is on or off.
        alarmOneTimeText.setText(this.formatAlarmTime(alarmOneValue));
        alarmTwoTimeText.setText(this.formatAlarmTime(alarmTwoValue));
        alarmThreeTimeText.setText(this.formatAlarmTime(alarmThreeValue));
        alarmOneRepeatText.setText(this.formatRepeatDays(alarmOneState));
        alarmTwoRepeatText.setText(this.formatRepeatDays(alarmTwoState));
        alarmThreeRepeatText.setText(this.formatRepeatDays(alarmThreeState));

        if (GattApp.getInstance().getDevice().isExtendedAlarmModel()
                || GattApp.getInstance().getDevice().isExtendedAlarmModelV2()) {
            refreshExtraAlarmViews();
        }

    }

    /**
     * An alarm counts as empty when its repeat bitmask is 0, and an unknown id also counts as
     * empty. formatRepeatDays reads only bits 0-6, so a state of 128 shows as no repeat yet is not
     * empty here.
     */
    private boolean isAlarmEmpty(int index) {
        int state;
        switch (index) {
            case ALARM_INDEX_ONE:
                state = alarmOneState;
                break;
            case ALARM_INDEX_TWO:
                state = alarmTwoState;
                break;
            case ALARM_INDEX_THREE:
                state = alarmThreeState;
                break;
            case ALARM_INDEX_FOUR:
                state = alarmFourState;
                break;
            case ALARM_INDEX_FIVE:
                state = alarmFiveState;
                break;
            case ALARM_INDEX_SIX:
                state = alarmSixState;
                break;
            case ALARM_INDEX_SEVEN:
                state = alarmSevenState;
                break;
            case ALARM_INDEX_EIGHT:
                state = alarmEightState;
                break;
            case ALARM_INDEX_NINE:
                state = alarmNineState;
                break;
            case ALARM_INDEX_TEN:
                state = alarmTenState;
                break;
            default:
                return true;
        }
        return state == 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ac_rl_alarm_one:
                openAlarmEditor(ALARM_INDEX_ONE);
                break;
            case R.id.ac_rl_alarm_two:
                openAlarmEditor(ALARM_INDEX_TWO);
                break;
            case R.id.ac_rl_alarm_three:
                openAlarmEditor(ALARM_INDEX_THREE);
                break;
            case R.id.at_btn_left:
                finish();
                break;
        }

    }

    /**
     * Passes the alarm's packed time, repeat mask and id to AlarmEditActivity. The id doubles as
     * the request code, although onActivityResult does not read it. An id outside the cases sends
     * only the index extra.
     */
    private void openAlarmEditor(int index) {
        Intent intent = new Intent(this, AlarmEditActivity.class);
        switch (index) {
            case ALARM_INDEX_ONE:
                intent.putExtra("extra_alarm_time", alarmOneValue);
                intent.putExtra("extra_alarm_state", alarmOneState);
                break;
            case ALARM_INDEX_TWO:
                intent.putExtra("extra_alarm_time", alarmTwoValue);
                intent.putExtra("extra_alarm_state", alarmTwoState);
                break;
            case ALARM_INDEX_THREE:
                intent.putExtra("extra_alarm_time", alarmThreeValue);
                intent.putExtra("extra_alarm_state", alarmThreeState);
                break;
            case ALARM_INDEX_FOUR:
                intent.putExtra("extra_alarm_time", alarmFourValue);
                intent.putExtra("extra_alarm_state", alarmFourState);
                break;
            case ALARM_INDEX_FIVE:
                intent.putExtra("extra_alarm_time", alarmFiveValue);
                intent.putExtra("extra_alarm_state", alarmFiveState);
                break;
            case ALARM_INDEX_SIX:
                intent.putExtra("extra_alarm_time", alarmSixValue);
                intent.putExtra("extra_alarm_state", alarmSixState);
                break;
            case ALARM_INDEX_SEVEN:
                intent.putExtra("extra_alarm_time", alarmSevenValue);
                intent.putExtra("extra_alarm_state", alarmSevenState);
                break;
            case ALARM_INDEX_EIGHT:
                intent.putExtra("extra_alarm_time", alarmEightValue);
                intent.putExtra("extra_alarm_state", alarmEightState);
                break;
            case ALARM_INDEX_NINE:
                intent.putExtra("extra_alarm_time", alarmNineValue);
                intent.putExtra("extra_alarm_state", alarmNineState);
                break;
            case ALARM_INDEX_TEN:
                intent.putExtra("extra_alarm_time", alarmTenValue);
                intent.putExtra("extra_alarm_state", alarmTenState);
                break;
        }
        intent.putExtra("extra_alarm_index", index);
        startActivityForResult(intent, index);
    }

    /**
     * Unpacks the hour from bits 8 and up and the minute from the low byte. For example, 1822
     * (0x071E) gives hour 7 and minute 30, shown as 07:30.
     */
    private String formatAlarmTime(int alarmTime) {
        int hour = alarmTime >> 8;
        int minute = alarmTime & 0xff;
        // An hour outside 0-23 or a minute above 59 is replaced by 00:00. Examples are 6200
        // (0x1838, hour 24) and any negative value, whose arithmetic shift yields a negative hour.
        if (hour < 0 || hour >= 24 || minute < 0 || minute >= 60) {
            hour = 0;
            minute = 0;
        }
        return this.buildAlarmPayload(hour, minute);
    }

    /**
     * Turns bits 0-6 of the mask into the digits 1-7, each followed by a comma, then maps the
     * digits to day labels. For example, 5 (binary 101) gives "1,3,", shown as the
     * monday_with_profix and wednesday_with_profix strings, each followed by a space.
     */
    private String formatRepeatDays(int state) {
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (((state >> i) & 1) == 1) {
                days.append(i + 1).append(",");
            }
        }
        StringBuilder builder = new StringBuilder();

        // A mask with bits 0-6 all set, such as 127, yields "1,2,3,4,5,6,7," and the everyday
        // string in place of seven labels.
        if (days.toString().equals("1,2,3,4,5,6,7,") || days.toString().equals("1234567")) {
            builder.append(getResources().getString(R.string.everyday));
        } else {
            // A mask with none of bits 0-6 set leaves days empty and shows the norepeat string.
            if (TextUtils.isEmpty(days)) {
                builder.append(getResources().getString(R.string.norepeat));
            } else {
                // Each digit is one character and appears at most once, so these contains tests
                // match exactly the set bits. Labels always come out in digit order.
                if (days.toString().contains("1")) {
                    builder.append(getResources().getString(R.string.monday_with_profix));
                    builder.append(" ");
                }
                if (days.toString().contains("2")) {
                    builder.append(getResources().getString(R.string.tuesday_with_profix));
                    builder.append(" ");
                }
                if (days.toString().contains("3")) {
                    builder.append(getResources().getString(R.string.wednesday_with_profix));
                    builder.append(" ");
                }
                if (days.toString().contains("4")) {
                    builder.append(getResources().getString(R.string.thursday_with_profix));
                    builder.append(" ");
                }
                if (days.toString().contains("5")) {
                    builder.append(getResources().getString(R.string.friday_with_profix));
                    builder.append(" ");
                }
                if (days.toString().contains("6")) {
                    builder.append(getResources().getString(R.string.saturday_with_profix));
                    builder.append(" ");
                }
                if (days.toString().contains("7")) {
                    builder.append(getResources().getString(R.string.sunday_with_profix));
                    builder.append(" ");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Zero-pads the hour and minute to two digits each: (7, 5) gives "07:05" and (23, 45) gives
     * "23:45".
     */
    private String buildAlarmPayload(int hour, int minute) {
        StringBuilder builder = new StringBuilder();
        if (hour < 10) {
            builder.append("0");
        }
        builder.append(hour).append(":");
        if (minute < 10) {
            builder.append("0");
        }
        builder.append(minute);
        return builder.toString();
    }

    /**
     * Sends the opposite of an alarm's current on/off state to the device. An empty alarm is
     * refused with a tip even before the syncing check, and a tap while another toggle is in
     * flight is dropped. The stored flag is left alone here; onResult flips it only after a
     * successful result.
     */
    private void toggleAlarm(int index) {
        if (isAlarmEmpty(index)) {
            showToast(R.string.empty_alarm_tips);
            return;
        }
        if (syncing) {
            return;
        }
        // Set before sending so a second tap during the send is ignored. pendingIndex tells
        // onResult which alarm the result belongs to.
        syncing = true;
        pendingIndex = index;
        // a disabled alarm is sent with its repeat state, an enabled one with 0
        int alarmState;
        int alarmValue;
        int slot;
        switch (index) {
            case ALARM_INDEX_ONE:
                // For example, alarm one disabled with mask 31 sends 31, turning it on. When
                // enabled, it sends 0, whatever its mask.
                alarmState = !alarmOneEnabled ? alarmOneState : 0;
                alarmValue = alarmOneValue;
                // Slot is the zero-based position of the alarm on the device, equal to the id
                // minus 1001.
                slot = 0;
                break;
            case ALARM_INDEX_TWO:
                alarmState = !alarmTwoEnabled ? alarmTwoState : 0;
                alarmValue = alarmTwoValue;
                slot = 1;
                break;
            case ALARM_INDEX_THREE:
                alarmState = !alarmThreeEnabled ? alarmThreeState : 0;
                alarmValue = alarmThreeValue;
                slot = 2;
                break;
            case ALARM_INDEX_FOUR:
                alarmState = !alarmFourEnabled ? alarmFourState : 0;
                alarmValue = alarmFourValue;
                slot = 3;
                break;
            case ALARM_INDEX_FIVE:
                alarmState = !alarmFiveEnabled ? alarmFiveState : 0;
                alarmValue = alarmFiveValue;
                slot = 4;
                break;
            case ALARM_INDEX_SIX:
                alarmState = !alarmSixEnabled ? alarmSixState : 0;
                alarmValue = alarmSixValue;
                slot = 5;
                break;
            case ALARM_INDEX_SEVEN:
                alarmState = !alarmSevenEnabled ? alarmSevenState : 0;
                alarmValue = alarmSevenValue;
                slot = 6;
                break;
            case ALARM_INDEX_EIGHT:
                alarmState = !alarmEightEnabled ? alarmEightState : 0;
                alarmValue = alarmEightValue;
                slot = 7;
                break;
            case ALARM_INDEX_NINE:
                alarmState = !alarmNineEnabled ? alarmNineState : 0;
                alarmValue = alarmNineValue;
                slot = 8;
                break;
            case ALARM_INDEX_TEN:
                alarmState = !alarmTenEnabled ? alarmTenState : 0;
                alarmValue = alarmTenValue;
                slot = 9;
                break;
            default:
                return;
        }
        // This activity is passed as the callback, and its onResult uses pendingIndex to finish
        // the toggle.
        sendAlarm(this, alarmValue, alarmState, slot);
        // The dialog stays up until onResult dismisses it.
        syncHelper.showMessage(R.string.sync_alarm);
    }

    @Override
    public void onResult(boolean success) {
        syncing = false;
        // Read before the reset so the switch below still sees the alarm this result belongs to.
        final int index = pendingIndex;
        pendingIndex = -1;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alarmOneSwitch.setClickable(true);
                alarmTwoSwitch.setClickable(true);
                alarmThreeSwitch.setClickable(true);
                // The extra switches exist only on extended models, so they are touched only
                // behind this test.
                if (GattApp.getInstance().getDevice().isExtendedAlarmModel()
                        || GattApp.getInstance().getDevice().isExtendedAlarmModelV2()) {
                    setExtraSwitchesClickable();
                }
            }
        });

        syncHelper.dismiss();

        if (!success) {
            showToast(R.string.set_failed);
            return;
        }
        // enabled is the inverse of the current field, which matches what toggleAlarm sent. A
        // disabled alarm that was sent its mask becomes true.
        boolean enabled;
        String key;
        switch (index) {
            case ALARM_INDEX_ONE:
                enabled = !alarmOneEnabled;
                key = "alarm1_switch";
                break;
            case ALARM_INDEX_TWO:
                enabled = !alarmTwoEnabled;
                key = "alarm2_switch";
                break;
            case ALARM_INDEX_THREE:
                enabled = !alarmThreeEnabled;
                key = "alarm3_switch";
                break;
            case ALARM_INDEX_FOUR:
                enabled = !alarmFourEnabled;
                key = "alarm4_switch";
                break;
            case ALARM_INDEX_FIVE:
                enabled = !alarmFiveEnabled;
                key = "alarm5_switch";
                break;
            case ALARM_INDEX_SIX:
                enabled = !alarmSixEnabled;
                key = "alarm6_switch";
                break;
            case ALARM_INDEX_SEVEN:
                enabled = !alarmSevenEnabled;
                key = "alarm7_switch";
                break;
            case ALARM_INDEX_EIGHT:
                enabled = !alarmEightEnabled;
                key = "alarm8_switch";
                break;
            case ALARM_INDEX_NINE:
                enabled = !alarmNineEnabled;
                key = "alarm9_switch";
                break;
            case ALARM_INDEX_TEN:
                enabled = !alarmTenEnabled;
                key = "alarm10_switch";
                break;
            // Covers -1 and any other unknown id; nothing is stored.
            default:
                return;
        }
        // Only the switch key is written; the alarm's time and state keys keep their values.
        GattApp.getInstance().getPreferences().putBoolean(key, enabled);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.set_success);
                // Reloading from preferences picks up the flag just written before the views are
                // repainted.
                onDone();
                refreshAlarmViews();
            }
        });
    }

    /**
     * Reads the keys alarm4 through alarm10 in the same pattern as onDone, with defaults false and
     * 0. onDone calls it only on extended models.
     */
    private void loadExtraAlarms() {
        alarmFourEnabled = GattApp.getInstance().getPreferences().getBoolean("alarm4_switch", false);
        alarmFiveEnabled = GattApp.getInstance().getPreferences().getBoolean("alarm5_switch", false);
        alarmSixEnabled = GattApp.getInstance().getPreferences().getBoolean("alarm6_switch", false);
        alarmSevenEnabled = GattApp.getInstance().getPreferences().getBoolean("alarm7_switch", false);
        alarmEightEnabled = GattApp.getInstance().getPreferences().getBoolean("alarm8_switch", false);
        alarmNineEnabled = GattApp.getInstance().getPreferences().getBoolean("alarm9_switch", false);
        alarmTenEnabled = GattApp.getInstance().getPreferences().getBoolean("alarm10_switch", false);
        alarmFourState = GattApp.getInstance().getPreferences().getInt("alarm4_state", 0);
        alarmFiveState = GattApp.getInstance().getPreferences().getInt("alarm5_state", 0);
        alarmSixState = GattApp.getInstance().getPreferences().getInt("alarm6_state", 0);
        alarmSevenState = GattApp.getInstance().getPreferences().getInt("alarm7_state", 0);
        alarmEightState = GattApp.getInstance().getPreferences().getInt("alarm8_state", 0);
        alarmNineState = GattApp.getInstance().getPreferences().getInt("alarm9_state", 0);
        alarmTenState = GattApp.getInstance().getPreferences().getInt("alarm10_state", 0);
        alarmFourValue = GattApp.getInstance().getPreferences().getInt("alarm4_value", 0);
        alarmFiveValue = GattApp.getInstance().getPreferences().getInt("alarm5_value", 0);
        alarmSixValue = GattApp.getInstance().getPreferences().getInt("alarm6_value", 0);
        alarmSevenValue = GattApp.getInstance().getPreferences().getInt("alarm7_value", 0);
        alarmEightValue = GattApp.getInstance().getPreferences().getInt("alarm8_value", 0);
        alarmNineValue = GattApp.getInstance().getPreferences().getInt("alarm9_value", 0);
        alarmTenValue = GattApp.getInstance().getPreferences().getInt("alarm10_value", 0);
    }

    /**
     * Looks up rows ac_rl_alarm_4 through ac_rl_alarm_10 and makes them visible. Each row is wired
     * to openAlarmEditor and each switch to toggleAlarm, both with that row's own id. On other
     * models this never runs, so those rows keep the visibility the layout gives them.
     */
    private void initExtraAlarmViews() {
        alarmFourRow = findViewById(R.id.ac_rl_alarm_4);
        alarmFourRow.setVisibility(View.VISIBLE);
        alarmFourRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlarmEditor(ALARM_INDEX_FOUR);
            }
        });
        alarmFourTimeText = (TextView) alarmFourRow.findViewById(R.id.ai_tv_alarm_time);
        alarmFourRepeatText = (TextView) alarmFourRow.findViewById(R.id.ai_tv_alarm_repeat);
        alarmFourSwitch = (ImageView) alarmFourRow.findViewById(R.id.ai_iv_alarm_edit);

        alarmFiveRow = findViewById(R.id.ac_rl_alarm_5);
        alarmFiveRow.setVisibility(View.VISIBLE);
        alarmFiveRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlarmEditor(ALARM_INDEX_FIVE);
            }
        });
        alarmFiveTimeText = (TextView) alarmFiveRow.findViewById(R.id.ai_tv_alarm_time);
        alarmFiveRepeatText = (TextView) alarmFiveRow.findViewById(R.id.ai_tv_alarm_repeat);
        alarmFiveSwitch = (ImageView) alarmFiveRow.findViewById(R.id.ai_iv_alarm_edit);

        alarmSixRow = findViewById(R.id.ac_rl_alarm_6);
        alarmSixRow.setVisibility(View.VISIBLE);
        alarmSixRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlarmEditor(ALARM_INDEX_SIX);
            }
        });
        alarmSixTimeText = (TextView) alarmSixRow.findViewById(R.id.ai_tv_alarm_time);
        alarmSixRepeatText = (TextView) alarmSixRow.findViewById(R.id.ai_tv_alarm_repeat);
        alarmSixSwitch = (ImageView) alarmSixRow.findViewById(R.id.ai_iv_alarm_edit);

        alarmSevenRow = findViewById(R.id.ac_rl_alarm_7);
        alarmSevenRow.setVisibility(View.VISIBLE);
        alarmSevenRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlarmEditor(ALARM_INDEX_SEVEN);
            }
        });
        alarmSevenTimeText = (TextView) alarmSevenRow.findViewById(R.id.ai_tv_alarm_time);
        alarmSevenRepeatText = (TextView) alarmSevenRow.findViewById(R.id.ai_tv_alarm_repeat);
        alarmSevenSwitch = (ImageView) alarmSevenRow.findViewById(R.id.ai_iv_alarm_edit);

        alarmEightRow = findViewById(R.id.ac_rl_alarm_8);
        alarmEightRow.setVisibility(View.VISIBLE);
        alarmEightRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlarmEditor(ALARM_INDEX_EIGHT);
            }
        });
        alarmEightTimeText = (TextView) alarmEightRow.findViewById(R.id.ai_tv_alarm_time);
        alarmEightRepeatText = (TextView) alarmEightRow.findViewById(R.id.ai_tv_alarm_repeat);
        alarmEightSwitch = (ImageView) alarmEightRow.findViewById(R.id.ai_iv_alarm_edit);

        alarmNineRow = findViewById(R.id.ac_rl_alarm_9);
        alarmNineRow.setVisibility(View.VISIBLE);
        alarmNineRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlarmEditor(ALARM_INDEX_NINE);
            }
        });
        alarmNineTimeText = (TextView) alarmNineRow.findViewById(R.id.ai_tv_alarm_time);
        alarmNineRepeatText = (TextView) alarmNineRow.findViewById(R.id.ai_tv_alarm_repeat);
        alarmNineSwitch = (ImageView) alarmNineRow.findViewById(R.id.ai_iv_alarm_edit);

        alarmTenRow = findViewById(R.id.ac_rl_alarm_10);
        alarmTenRow.setVisibility(View.VISIBLE);
        alarmTenRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlarmEditor(ALARM_INDEX_TEN);
            }
        });
        alarmTenTimeText = (TextView) alarmTenRow.findViewById(R.id.ai_tv_alarm_time);
        alarmTenRepeatText = (TextView) alarmTenRow.findViewById(R.id.ai_tv_alarm_repeat);
        alarmTenSwitch = (ImageView) alarmTenRow.findViewById(R.id.ai_iv_alarm_edit);

        // The extra time texts use the same typeface as the three fixed rows.
        alarmFourTimeText.setTypeface(typeface);
        alarmFiveTimeText.setTypeface(typeface);
        alarmSixTimeText.setTypeface(typeface);
        alarmSevenTimeText.setTypeface(typeface);
        alarmEightTimeText.setTypeface(typeface);
        alarmNineTimeText.setTypeface(typeface);
        alarmTenTimeText.setTypeface(typeface);

        // Each switch is wired like the fixed ones: a tap toggles that alarm without opening the
        // editor.
        alarmFourSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAlarm(ALARM_INDEX_FOUR);
            }
        });
        alarmFiveSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAlarm(ALARM_INDEX_FIVE);
            }
        });
        alarmSixSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAlarm(ALARM_INDEX_SIX);
            }
        });
        alarmSevenSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAlarm(ALARM_INDEX_SEVEN);
            }
        });
        alarmEightSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAlarm(ALARM_INDEX_EIGHT);
            }
        });
        alarmNineSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAlarm(ALARM_INDEX_NINE);
            }
        });
        alarmTenSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAlarm(ALARM_INDEX_TEN);
            }
        });
    }

    /**
     * Paints alarms four to ten with the same colors and text rules as refreshAlarmViews. It needs
     * the views set up by initExtraAlarmViews, which is why its caller checks the model first.
     */
    private void refreshExtraAlarmViews() {
        alarmFourSwitch.setBackgroundResource(alarmFourEnabled ? R.drawable.setting_switch_on_al : R.drawable.setting_switch_off);
        alarmFourRepeatText.setTextColor(getResources().getColor(alarmFourEnabled ? R.color.Alarm_wb : R.color.gray));
        alarmFourTimeText.setTextColor(getResources().getColor(alarmFourEnabled ? R.color.Alarm_wb : R.color.Alarm_bg));
        alarmFiveSwitch.setBackgroundResource(alarmFiveEnabled ? R.drawable.setting_switch_on_al : R.drawable.setting_switch_off);
        alarmFiveRepeatText.setTextColor(getResources().getColor(alarmFiveEnabled ? R.color.Alarm_wb : R.color.gray));
        alarmFiveTimeText.setTextColor(getResources().getColor(alarmFiveEnabled ? R.color.Alarm_wb : R.color.Alarm_bg));
        alarmSixSwitch.setBackgroundResource(alarmSixEnabled ? R.drawable.setting_switch_on_al : R.drawable.setting_switch_off);
        alarmSixRepeatText.setTextColor(getResources().getColor(alarmSixEnabled ? R.color.Alarm_wb : R.color.gray));
        alarmSixTimeText.setTextColor(getResources().getColor(alarmSixEnabled ? R.color.Alarm_wb : R.color.Alarm_bg));
        alarmSevenSwitch.setBackgroundResource(alarmSevenEnabled ? R.drawable.setting_switch_on_al : R.drawable.setting_switch_off);
        alarmSevenRepeatText.setTextColor(getResources().getColor(alarmSevenEnabled ? R.color.Alarm_wb : R.color.gray));
        alarmSevenTimeText.setTextColor(getResources().getColor(alarmSevenEnabled ? R.color.Alarm_wb : R.color.Alarm_bg));
        alarmEightSwitch.setBackgroundResource(alarmEightEnabled ? R.drawable.setting_switch_on_al : R.drawable.setting_switch_off);
        alarmEightRepeatText.setTextColor(getResources().getColor(alarmEightEnabled ? R.color.Alarm_wb : R.color.gray));
        alarmEightTimeText.setTextColor(getResources().getColor(alarmEightEnabled ? R.color.Alarm_wb : R.color.Alarm_bg));
        alarmNineSwitch.setBackgroundResource(alarmNineEnabled ? R.drawable.setting_switch_on_al : R.drawable.setting_switch_off);
        alarmNineRepeatText.setTextColor(getResources().getColor(alarmNineEnabled ? R.color.Alarm_wb : R.color.gray));
        alarmNineTimeText.setTextColor(getResources().getColor(alarmNineEnabled ? R.color.Alarm_wb : R.color.Alarm_bg));
        alarmTenSwitch.setBackgroundResource(alarmTenEnabled ? R.drawable.setting_switch_on_al : R.drawable.setting_switch_off);
        alarmTenRepeatText.setTextColor(getResources().getColor(alarmTenEnabled ? R.color.Alarm_wb : R.color.gray));
        alarmTenTimeText.setTextColor(getResources().getColor(alarmTenEnabled ? R.color.Alarm_wb : R.color.Alarm_bg));

        // Time and repeat text are filled whether each extra alarm is on or off, as for the fixed
        // rows.
        alarmFourTimeText.setText(this.formatAlarmTime(alarmFourValue));
        alarmFiveTimeText.setText(this.formatAlarmTime(alarmFiveValue));
        alarmSixTimeText.setText(this.formatAlarmTime(alarmSixValue));
        alarmSevenTimeText.setText(this.formatAlarmTime(alarmSevenValue));
        alarmEightTimeText.setText(this.formatAlarmTime(alarmEightValue));
        alarmNineTimeText.setText(this.formatAlarmTime(alarmNineValue));
        alarmTenTimeText.setText(this.formatAlarmTime(alarmTenValue));
        alarmFourRepeatText.setText(this.formatRepeatDays(alarmFourState));
        alarmFiveRepeatText.setText(this.formatRepeatDays(alarmFiveState));
        alarmSixRepeatText.setText(this.formatRepeatDays(alarmSixState));
        alarmSevenRepeatText.setText(this.formatRepeatDays(alarmSevenState));
        alarmEightRepeatText.setText(this.formatRepeatDays(alarmEightState));
        alarmNineRepeatText.setText(this.formatRepeatDays(alarmNineState));
        alarmTenRepeatText.setText(this.formatRepeatDays(alarmTenState));
    }

    /**
     * Restores clickability on the seven extra switches after a sync. onResult calls it only on
     * extended models, where these views exist.
     */
    private void setExtraSwitchesClickable() {
        alarmFourSwitch.setClickable(true);
        alarmFiveSwitch.setClickable(true);
        alarmSixSwitch.setClickable(true);
        alarmSevenSwitch.setClickable(true);
        alarmEightSwitch.setClickable(true);
        alarmNineSwitch.setClickable(true);
        alarmTenSwitch.setClickable(true);
    }
}
