/*
 * Edits one alarm. The intent supplies an index from 1001 to 1010, a packed time and a weekday bit
 * mask, which are unpacked into the time picker and seven day check boxes. On save they are
 * repacked and passed to sendAlarm with this activity as the BoolCallback. onResult handles the
 * outcome: on success it writes the value, the day mask and a switch-on flag to GattPreferences
 * under that alarm's keys, then finishes with the index as result code. syncing blocks a second
 * save while a send is pending, and modified decides whether leaving asks to save first.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.transaction2.BoolCallback;
import com.yf.gattlib.device.GattPreferences;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.util.DialogHelper;

public class AlarmEditActivity  extends AlarmBaseActivity  implements View.OnClickListener,
	CompoundButton.OnCheckedChangeListener, BoolCallback{
	
	
	private final String TAG = "AlarmEditActivity";

	private final int requestCodeSet = 10012;

	@ViewInject(R.id.at_btn_left)
	Button leftButton;
	
	@ViewInject(R.id.at_btn_right)
    Button rightButton;
	
	@ViewInject(R.id.ae_btn_save)
    Button saveButton;
	
	@ViewInject(R.id.at_tv_title)
	TextView titleView;
	
	@ViewInject(R.id.ae_tp)
	TimePicker timePicker;
	
	@ViewInject(R.id.Monday)
	CheckBox mondayBox;
	@ViewInject(R.id.Tuesday)
	CheckBox tuesdayBox;
	@ViewInject(R.id.Wednesday)
	CheckBox wednesdayBox;
	@ViewInject(R.id.Thursday)
	CheckBox thursdayBox;
	@ViewInject(R.id.Friday)
	CheckBox fridayBox;
	@ViewInject(R.id.Saturday)
	CheckBox saturdayBox;
	@ViewInject(R.id.Sunday)
	CheckBox sundayBox;

	/**
	 * Set by any time or day change; handleBack uses it to decide whether to ask before leaving.
	 */
	private boolean modified = false;
	/**
	 * True while at least one day bit is set; saveAlarm refuses to send while it is false.
	 */
	private boolean hasDaySelected = false;
	
	/**
	 * Index 0 is Monday through index 6 Sunday, matching bit i of alarmState.
	 */
	private boolean[] dayStates = new boolean[7];
	
	/**
	 * Overwritten in onDone, where a missing extra gives -1. An index outside 1001–1010 is sent to
	 * device slot 0, and onResult then writes no preferences.
	 */
	private int alarmIndex = 1001;
	private int alarmState;
	/**
	 * Hour in the high byte, minute in the low byte: 7:30 packs to (7 << 8) | 30 = 1822.
	 */
	private int alarmTime;
	
	/**
	 * True from the moment saveAlarm sends until onResult runs; it also freezes the time-change
	 * listener.
	 */
	private boolean syncing = false;

	private int hour, minute;

	private final int requestCodeRemove = 10013;

	private DialogHelper.LoadingDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarm_edit);
        // Fills the @ViewInject fields, so it must follow setContentView and come before
        // setupViews uses them.
        ViewUtils.inject(this);

        progressDialog = new DialogHelper.LoadingDialog(this);
		// onDone reads the extras first because setupViews decodes alarmTime and alarmState.
		onDone();
		setupViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK){
			handleBack();
		}
		return false;
	}

	
	private void onDone(){
		
		Intent intent = getIntent();
		
		alarmIndex = intent.getIntExtra("extra_alarm_index", -1);
		alarmTime = intent.getIntExtra("extra_alarm_time", 0);
		alarmState = intent.getIntExtra("extra_alarm_state", 0);

	}


	private void setupViews(){
		
		titleView.setText(getString(R.string.set_alarm_title));
		
		leftButton.setText(R.string.cancel);
		leftButton.setTextColor(getResources().getColor(R.color.alarm_edit_cancel_text));
		rightButton.setText(R.string.save);
        titleView.setTextColor(getResources().getColor(R.color.device_title));
        rightButton.setTextColor(getResources().getColor(R.color.user_profile));
		
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		saveButton.setVisibility(View.GONE);
		saveButton.setOnClickListener(this);
		
		timePicker.setSaveFromParentEnabled(false);
		timePicker.setSaveEnabled(true);
		
		// Blocking descendant focus keeps the picker's inner text fields from taking focus and
		// opening the keyboard.
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		
		timePicker.setIs24HourView(true);
		// Unpacks the time: 1822 gives hour 1822 >> 8 = 7 and minute 1822 & 0xff = 30. Any
		// out-of-range part resets both to 00:00.
		hour = alarmTime >> 8;
		minute = alarmTime & 0xff;
		if(hour < 0 || hour >=24 || minute < 0 || minute >=60){
			hour = 0;
			minute = 0;
		}
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
				
				// Picker changes are ignored while a send is pending, so the hour and minute being
				// sent stay fixed.
				if( ! syncing){
					modified = true;
					hour = hourOfDay;
					minute = minuteOfHour;
				}
			}
		});
		
		// Bit i of the mask is day i. For example, 0x41 (binary 1000001) checks Monday and Sunday,
		// and sets hasDaySelected.
		for(int i = 0; i < 7; i++){
			dayStates[i] = ((alarmState >> i) & 1) == 1;
			hasDaySelected |= dayStates[i];
		}

		mondayBox.setChecked(dayStates[0]);
		tuesdayBox.setChecked(dayStates[1]);
		wednesdayBox.setChecked(dayStates[2]);
		thursdayBox.setChecked(dayStates[3]);
		fridayBox.setChecked(dayStates[4]);
		saturdayBox.setChecked(dayStates[5]);
		sundayBox.setChecked(dayStates[6]);

		// Listeners are attached only after the boxes are set, so the initial setChecked calls do
		// not mark the alarm as modified.
		mondayBox.setOnCheckedChangeListener(this);
		tuesdayBox.setOnCheckedChangeListener(this);
		wednesdayBox.setOnCheckedChangeListener(this);
		thursdayBox.setOnCheckedChangeListener(this);
		fridayBox.setOnCheckedChangeListener(this);
		saturdayBox.setOnCheckedChangeListener(this);
		sundayBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		// The bottom save button is hidden in setupViews but shares the title bar's save path.
		case R.id.ae_btn_save:
		case R.id.at_btn_right:
			saveAlarm();
			break;
		case R.id.at_btn_left:
			handleBack();
			break;
		default:break;
		}
	}
	
	
	private void saveAlarm(){

		// A second save while the device has not answered is refused with a busy toast.
		if(syncing){
			Toast.makeText(AlarmEditActivity.this, R.string.device_is_busy, Toast.LENGTH_SHORT).show();
			return;
		}
		//没有任何星期被选中时，弹出提示框
		if(!hasDaySelected){
	    	// With no day checked, only a notice is shown and nothing is sent.
	    	DialogHelper.showSimpleDialog(this, R.string.choice_day_alarm,
                    R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
	    	syncing = false;
			return;
	    }
		
		syncing = true;
		
		// 闹钟编号 1001~1010 对应设备上的闹钟序号 0~9
		int deviceAlarmIndex = 0;
		// Maps index 1001..1010 to device slot 0..9; any other index keeps slot 0.
		switch(alarmIndex){
			case 1001:
				deviceAlarmIndex = 0;break;
			case 1002:
				deviceAlarmIndex = 1;break;
			case 1003:
				deviceAlarmIndex = 2;break;
			case 1004:
				deviceAlarmIndex = 3;break;
			case 1005:
				deviceAlarmIndex = 4;break;
			case 1006:
				deviceAlarmIndex = 5;break;
			case 1007:
				deviceAlarmIndex = 6;break;
			case 1008:
				deviceAlarmIndex = 7;break;
			case 1009:
				deviceAlarmIndex = 8;break;
			case 1010:
				deviceAlarmIndex = 9;break;
		}
		
		// Repacks the time: 18:05 becomes (18 << 8) | 5 = 4613.
		alarmTime = (hour << 8) | minute;
		
		// Each day adds its own bit once, so XOR onto zero builds the same mask as OR. Monday and
		// Friday give 1 | 16 = 17.
		alarmState = 0;
		for(int i = 0; i < 7; i++){
			alarmState ^= ((dayStates[i]?1:0) << i);
		}
		
		 sendAlarm(this, alarmTime, alarmState, deviceAlarmIndex);
	     // The loading dialog stays up until onResult dismisses it.
	     progressDialog.showMessage(R.string.sync_alarm);
	}
	
	private void finishWithResult(){
		
		Intent intent = new Intent();
		// The result code is the alarm index (1001–1010) rather than a fixed OK code, so the
		// caller learns which alarm changed.
		setResult(alarmIndex, intent);
		finish();
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Any other view id leaves index at -1, and nothing changes.
		int index = -1;
		switch(buttonView.getId()){
			case R.id.Monday:	index = 0; break;
			case R.id.Tuesday:	index = 1; break;
			case R.id.Wednesday:index = 2; break;
			case R.id.Thursday:	index = 3; break;
			case R.id.Friday:	index = 4; break;
			case R.id.Saturday:	index = 5; break;
			case R.id.Sunday:	index = 6; break;
		}
		if(index >= 0){
			modified = true;
			dayStates[index] = isChecked;
			// Recomputed over all seven days, so unchecking the last checked day turns it false.
			hasDaySelected = false;
			for(int i = 0; i < dayStates.length; i++){
				hasDaySelected |= dayStates[i];
			}
		}
	}

	private void handleBack() {
	
		// Confirm goes through saveAlarm, which leaves only after the device answers; cancel
		// discards the edits. With no edits the screen closes at once.
		if(modified){
			DialogHelper.showDialogWithDismiss(this, R.string.sure_to_save_modifying,
					R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            saveAlarm();
                        }
                    }, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    }, null);
		}else{
			finish();
		}
	}


	@Override
	public void onResult(boolean success) {

		// The dialog and the busy flag are cleared for both outcomes, so a failed sync can be
		// retried.
		progressDialog.dismiss();
		syncing = false;
		if( ! success){
			showToast(R.string.sync_fail);
			return;
		}
		
		String valueKey=null, stateKey=null, switchKey=null;
		// Each slot has its own value, state and switch keys; an unknown index leaves them null.
		switch(alarmIndex){
			case 1001:
				valueKey="alarm1_value";
		        stateKey="alarm1_state";
		        switchKey="alarm1_switch";
		        break;
			case 1002:
				valueKey="alarm2_value";
		         stateKey="alarm2_state";
		        switchKey="alarm2_switch";
		         break;
			case 1003:
				valueKey="alarm3_value";
				stateKey="alarm3_state";
		        switchKey="alarm3_switch";
		          break;
			case 1004:
				valueKey="alarm4_value";
				stateKey="alarm4_state";
		        switchKey="alarm4_switch";
		            break;
			case 1005:
				valueKey="alarm5_value";
				stateKey="alarm5_state";
		        switchKey="alarm5_switch";
		            break;
			case 1006:
				valueKey="alarm6_value";
				stateKey="alarm6_state";
		        switchKey="alarm6_switch";
		            break;
			case 1007:
				valueKey="alarm7_value";
				stateKey="alarm7_state";
		        switchKey="alarm7_switch";
		           break;
			case 1008:
				valueKey="alarm8_value";
				stateKey="alarm8_state";
		        switchKey="alarm8_switch";
		           break;
			case 1009:
				valueKey="alarm9_value";
				stateKey="alarm9_state";	
		        switchKey="alarm9_switch";
		          break;
			case 1010:
				valueKey="alarm10_value";
				stateKey="alarm10_state";
		        switchKey="alarm10_switch";
		          break;
		}
		
		if(valueKey==null || stateKey==null || switchKey==null){

			return;
		}
		
		// Preferences are written only after a successful send, so stored values match what was
		// sent. Saving always turns this alarm's switch on.
		GattPreferences pref = GattApp.getInstance().getPreferences();
		
		pref.putInt(stateKey, alarmState);
        pref.putInt(valueKey, alarmTime);
        pref.putBoolean(switchKey, true);

        finishWithResult();
	}

	
}
