/*
 * Brings a connected wearable in line with the phone's stored settings through a chain of
 * asynchronous device transactions that run one at a time on an Android Handler. run() picks the
 * device model, builds a stack of Runnable tasks and pops the first one. Each task schedules a
 * transaction whose success callback pops the next task; a failure re-posts the same task until
 * the shared retry counter runs out, and then DeviceService.startService() is called. The first
 * task sends the device a checksum of a model-specific settings payload (or, for some models, a
 * user profile) and stores the state the device reports back into GattPreferences. Later tasks
 * push body data and goal, the target notify time, the notification blacklist mask and two mode
 * values, and once the stack is empty sessionController.retryInit() is called.
 */
package com.yf.smart.lenovo.sync;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.AlarmSettings;
import com.yf.gattlib.client.PacketUtils;
import com.yf.gattlib.client.transaction.TransactionContext;
import com.yf.gattlib.client.transaction2.CalibrationCommand;
import com.yf.gattlib.client.transaction2.DataSetReceiveTransaction;
import com.yf.gattlib.client.transaction2.DeviceStateTransaction;
import com.yf.gattlib.client.transaction2.InitTransaction;
import com.yf.gattlib.client.transaction2.SetModeCommand;
import com.yf.gattlib.client.transaction2.SetParamsTransaction;
import com.yf.gattlib.client.transaction2.SetTimestampCommand;
import com.yf.gattlib.client.transaction2.SetUserIdCommand;
import com.yf.gattlib.client.transaction.command.SetValueTransaction;
import com.yf.gattlib.client.transaction.model.UserProfile;
import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.instance.CustomInit;
import com.yf.gattlib.instance.GattInstance;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.device.DeviceService;

import java.util.Calendar;
import java.util.List;
import java.util.Stack;

/**
 * One instance runs one chain at a time; calling run() again rebuilds the handler and the task
 * stack from scratch.
 */
public class DeviceSyncInitializer implements CustomInit{
	
	/**
	 * Created in setupTasks, so it is null until run() has been called, which is why cancel()
	 * checks it. Every task and every retry is posted through it.
	 */
	private Handler handler;
    /**
     * Set at the start of run(); every switch below branches on it, so no task may run before
     * run().
     */
    private DeviceModel deviceType;
    private GattApp deviceManager;
    private GattPreferences settings;
    private Context context;
    private GattInstance sessionController;
    /**
     * Retry budget shared by every task. Each success resets it to 3, and each failure tests it
     * with a post-decrement. Failures seen at 3, 2 and 1 re-post the task. A failure seen at 0
     * resets the budget and calls DeviceService.startService() instead, so each step gets four
     * attempts in all.
     */
    private int retryCount = 3;
    /**
     * Pending tasks are popped last-in-first-out, so the push order in setupTasks is the reverse
     * of the run order.
     */
    private Stack<Runnable> taskStack = new Stack<Runnable>();
	
    /**
     * Only stores references; the context is used later solely to look up the LocationManager for
     * the GPS byte.
     */
    public DeviceSyncInitializer(Context context) {
    	this.context = context;
    	deviceManager = GattApp.getInstance();
    	sessionController = deviceManager.getGattInstance();
    	settings = deviceManager.getPreferences();
    }
    
    /**
     * Drops the pending tasks and any posted Runnables. A transaction that is already scheduled
     * can still report back; a success then finds the stack empty, and runNextTask calls
     * retryInit().
     */
    @Override
    public void cancel() {
    	taskStack.clear();
    	if (handler != null) {
    		handler.removeCallbacksAndMessages(null);
    	}
    }
    
	@Override
	public void run() {
		// 获取当前设备类型
		deviceType = DeviceModelUtil.getCurrentModel();
		// The model's BLE name is handed to the session before any transaction is registered or
		// scheduled.
		sessionController.setDeviceModel(deviceType.getBleName());
		
		// 注册通讯任务
        DeviceCommandRegistry.registerTransactions();
		// Clears the transaction context so the chain starts with none queued.
		TransactionContext.getInstance().clear();
		
        // 开始执行初始化任务
        setupTasks();
        // Only the first pop happens here, with no delay; every later step is popped from a
        // transaction callback.
        runNextTask(0);
	}

	/**
	 * 任务堆栈
	 */
    private void setupTasks(){
    	// new Handler() binds to the Looper of the thread that calls run(), so that thread needs a
    	// Looper, and all tasks and retries run on it.
    	handler = new Handler();
    	taskStack.clear();
    	// The run order is the reverse of these pushes: getStateTask, then targetNotifyTask for
    	// the models listed below, then personInfoTask, blacklistTask, runningNotifyTask and
    	// finally autoSyncNotifyTask.
    	taskStack.push(autoSyncNotifyTask);
    	taskStack.push(runningNotifyTask);
    	taskStack.push(blacklistTask);
    	taskStack.push(personInfoTask);
    	// Only these seven models get the target-notify step; the switch has no default, so every
    	// other model skips it.
    	switch(deviceType){
    	case G02:
    	case NOW:
    	case G03:
    	case NOW2:
    	case SO2:    		
    	case B08:
    	case JOROTO_NOW2:
    		taskStack.push(targetNotifyTask);
    		break;
    	}
    	taskStack.push(getStateTask);
    }

    /**
     * 执行任务堆栈中的任务
     * @param delay
     */
    private void runNextTask(long delay) {
		// An empty stack means every step has finished or was dropped, so control passes to
		// sessionController.retryInit().
		if (taskStack.isEmpty()) {
			sessionController.retryInit();
		} else {
			// Any Throwable from popping or posting ends the chain the same way an empty stack
			// does.
			try {
				Runnable task = taskStack.pop();
				handler.postDelayed(task, delay);
			} catch (Throwable e) {
				sessionController.retryInit();
			}
		}
	}
	
	/**
	 * Asks the device for its stored state, with the request chosen by model. The reply arrives in
	 * onDeviceStateResult, which retries this task, drops the rest of the chain or advances it. A
	 * model not named in this switch sends nothing, so the chain does not advance.
	 */
	private Runnable getStateTask = new Runnable(){
		@Override
		public void run() {
			LogUtils.logDeveloper("Runnable mGetDeviceState");			
			switch(deviceType){
			case G02:
	    	case NOW:
	    	case G03:
	    	case NOW2:
	    	case SO2:	
	    	case B08:
	    	case JOROTO_NOW2:
	    		sendSettingsFrameA();  
	    		break;
	    	case XH3:
	    	case G10:
	    		sendSettingsFrameB();
	    		// Only G10 also schedules the pool-length command. Its callbacks never call
	    		// runNextTask, so it runs alongside the state request without holding up the
	    		// chain.
	    		if(deviceType == DeviceModel.G10){
	    			initSwimPoolLength();		// 手表初始化泳池长度
	    		}
	    		break;
	    	case XH3S:
	    	case WD03:
	    		sendSettingsFrameC();
	    		break;
	    	}
		}
	};
	
	private Runnable targetNotifyTask = new Runnable(){
		@Override
		public void run() {
			syncTargetNotify();
		}
	};
	
	/**
	 * Builds a bitmask from the locally stored white-listed apps and writes it to the device,
	 * retrying like every other step.
	 */
	private Runnable blacklistTask = new Runnable() {
		@Override
		public void run() {
			List<WhiteApp> whiteApps = WhiteApp.obtainAllWhiteApp();
			// Starts with bits 1 through 11 set and bit 0 clear, and each white-listed app whose
			// package index is above 0 toggles its own bit. Example: a single app at index 3 gives
			// 0xFFE ^ 0x008 = 0xFF6. An index of 0 or below leaves the mask unchanged, and two
			// entries with the same index toggle that bit back.
			int blacklist = 0xFFE;
			for(int i=0;i<whiteApps.size();i++){
				int index = AppPackageList.indexOfPackage(whiteApps.get(i).pkg);
				if(index > 0){
					blacklist ^= 1 << index;
				}
			}			
			// A final copy is needed because the anonymous callback below captures it.
			final int blacklistMask = blacklist;
			
			new SetUserIdCommand(blacklist){
				@Override
				public void onEvent(int type, int paramInt1, int paramInt2,
						Object... args) {
					// Only type 2 events decide the outcome; paramInt1 0 counts as success and any
					// other value as failure. All other event types go to the superclass handler.
					if(type != 2){
						super.onEvent(type, paramInt1, paramInt2, args);
						return;
					}
					switch(paramInt1){
					case 0:
						// The mask is saved only after the device accepts it; the settings
						// builders later place it in payload bytes 0 to 3.
						settings.putInt("ancs_blacklist", blacklistMask);
						retryCount = 3;
						runNextTask(0);
						break;
					default:
						LogUtils.logError("CustomInitializer", "Sync local blacklist to device failed");
						if(retryCount-- > 0){
							handler.post(blacklistTask);							
						}else{
							retryCount = 3;
							DeviceService.getInstance().startService();
						}
						break;
					}
				}			
			}.schedule();
		}
	};
	
	/**
	 * Sends body and goal data in the format each model takes: a two-byte goal, a parameter set,
	 * or calibration parameters that add language and unit. Any model not listed throws
	 * IllegalArgumentException instead of advancing the chain.
	 */
	private Runnable personInfoTask = new Runnable() {
		@Override
		public void run() {
			LogUtils.logError("CustomInitializer", "syncLocalPersonInfo");
			switch(deviceType){
			case G02:
	    	case NOW:
	    	case G03:
	    	case NOW2:
	    	case SO2:  
	    	case B08:
	    	case JOROTO_NOW2:
	    		syncPersonInfoV1();
	    		break;
	    	case XH3:
			case G10:
				syncPersonInfoV2();
				break;
			case XH3S:
			case WD03:
				syncPersonInfoV3();
				break;
			default:
				throw new IllegalArgumentException("Device type " + deviceType + " is illegal");
			}
		}
	};

	private Runnable runningNotifyTask = new Runnable() {
		@Override
		public void run() {
			// The stored int is cast to a byte, so only its low 8 bits are sent. The key defaults
			// to 1 here, while the settings builders seed it from the GPS provider state when it
			// is absent.
			byte mode = (byte)settings.getInt("running_notify", 1);
			// The first argument selects which mode value is set. Success advances the chain, and
			// failure re-posts this task under the shared retry budget.
			new SetModeCommand((byte) 6, mode, new SetModeCommand.ModeCallback(){

				@Override
				public void onSuccess() {
					retryCount = 3;
					runNextTask(0);
				}

				@Override
				public void onError() {
					if(retryCount-- > 0){
						handler.post(runningNotifyTask);						
					}else{
						retryCount = 3;
						DeviceService.getInstance().startService();
					}
				}				
			}).schedule();
		}
	};
	
	private Runnable autoSyncNotifyTask = new Runnable(){
		@Override
		public void run() {
			// Because this task is popped last, onDeviceStateResult may already have overwritten
			// this key with a value read from the device on extended-protocol sessions.
			byte value = (byte)settings.getInt("auto_sync_notify_time", 0);			
			new SetModeCommand((byte) 9, value, new SetModeCommand.ModeCallback(){

				@Override
				public void onSuccess() {
					retryCount = 3;
					runNextTask(0);
				}

				@Override
				public void onError() {
					if(retryCount-- > 0){
						handler.post(autoSyncNotifyTask);						
					}else{
						retryCount = 3;
						DeviceService.getInstance().startService();
					}
				}				
			}).schedule();
		}
	};
	
	// 发送设备状态请求指令A
	private void sendSettingsFrameA(){
		// The request carries the 16-bit checksum of the settings payload built locally for this
		// model.
		int frameCrc = computeSettingsCrc();
		
		// The listener only forwards each delivery to onDeviceStateResult, which treats an
		// unfinished delivery as a failure.
		DeviceStateTransaction transaction = new DeviceStateTransaction(frameCrc, new DataSetReceiveTransaction.NoOpDataListener(){
			@Override
			public void onData(byte[] data, boolean isFinished, int arg2) {
				onDeviceStateResult(data, isFinished);
			}		
		});
		transaction.schedule();
	}
	
	// 发送设备状态请求指令B
	private void sendSettingsFrameB(){
		// This is the same request as sendSettingsFrameA; for the models routed here,
		// computeSettingsCrc uses the compact 27-byte payload.
		int checkSum = computeSettingsCrc();
		
		DeviceStateTransaction transaction = new DeviceStateTransaction(checkSum, new DataSetReceiveTransaction.NoOpDataListener(){
			@Override
			public void onData(byte[] data, boolean isFinished, int arg2) {				
				onDeviceStateResult(data, isFinished);
			}
		});
		transaction.schedule();
	}
	
	// 发送设备状态请求指令C
	private void sendSettingsFrameC(){
		// Unlike A and B, this sends the full user profile built from settings instead of a
		// checksum, but the reply goes to the same result handler.
		InitTransaction transaction = new InitTransaction(buildUserProfile(), new DataSetReceiveTransaction.NoOpDataListener(){
			@Override
			public void onData(byte[] data, boolean isFinished, int arg2) {
				onDeviceStateResult(data, isFinished);
			}
		});
		transaction.schedule();
	}
	
	private UserProfile buildUserProfile(){
		// Gathers the profile fields from settings with the same keys the other sync paths use;
		// the goal defaults to 10000 here.
		UserProfile profile = new UserProfile();
		profile.setHeight(settings.getInt("height", 170));
        profile.setWeight(settings.getInt("weight", 60));
        profile.setTargetNotifyMinute(settings.getInt("target_noti_min", 0));
        profile.setTargetNotifyHour(settings.getInt("target_noti_hour", 20));
        // Age is the current calendar year minus the stored birth year (default 1980); a stored
        // 1990 gives the current year minus 1990.
        profile.setAge(Calendar.getInstance().get(Calendar.YEAR) - settings.getInt("birthday", 1980));
        profile.setSex(settings.getInt("sex", 0));
        profile.setGoal(settings.getInt("goal", 10000));
        profile.setWeatherEnabled(settings.getBoolean("weather_enable", true));
        profile.setTrackEnabled(settings.getBoolean("track_enable", true));
        profile.setColor(settings.getInt("device_color", 0));
        profile.setUnit(settings.getInt("device_unit", 0));
        profile.setLanguage(settings.getInt("language", 1));
        profile.setLeapSecond(settings.getInt("leap_second", 0));
        return profile;
	}
	
	/**
	 * Handles the reply to every state request. An unfinished delivery retries getStateTask. A
	 * finished delivery without data drops all remaining tasks. A finished delivery with data is
	 * copied into settings, and then the chain advances.
	 */
	private void onDeviceStateResult(byte[] data, boolean isFinished) {
		if(!isFinished){
			if(retryCount-- > 0){
				handler.post(getStateTask);
			}else{
				LogUtils.logDeveloper(" device disconnect ");
              	retryCount = 3;
              	DeviceService.getInstance().startService();
			}			
		}else if(data == null){
			LogUtils.logError("CustomInitializer", "Needn't to update settings to remote device.");
			// With no data the remaining setup tasks are discarded, so the following runNextTask
			// sees an empty stack and calls retryInit() at once.
			taskStack.clear();
			runNextTask(0);
		}else{
			LogUtils.logDeveloper(" onGetDeviceStateFinish() " + LogUtils.toHexString(data));
			// For each of alarms 1 to 3, a nonzero day mask stores the time and days and turns the
			// switch on. A zero mask only turns the switch off and leaves the stored time and days
			// as they were.
			final AlarmSettings deviceState = AlarmSettings.parse(data);
			if(deviceState.getAlarm1Days() != 0){
				settings.putInt("alarm1_value", deviceState.getAlarm1Time());
				settings.putInt("alarm1_state", deviceState.getAlarm1Days());
				settings.putBoolean("alarm1_switch", true);		
			}else{
				settings.putBoolean("alarm1_switch", false);
			}
			if(deviceState.getAlarm2Days() != 0){
				settings.putInt("alarm2_value", deviceState.getAlarm2Time());
				settings.putInt("alarm2_state", deviceState.getAlarm2Days());			
				settings.putBoolean("alarm2_switch", true);
			}else{
				settings.putBoolean("alarm2_switch", false);
			}
			if(deviceState.getAlarm3Days() != 0){
				settings.putInt("alarm3_value", deviceState.getAlarm3Time());
				settings.putInt("alarm3_state", deviceState.getAlarm3Days());
				settings.putBoolean("alarm3_switch", true);
			}else{
				settings.putBoolean("alarm3_switch", false);
			}
			
			final GattApp app = GattApp.getInstance();
			// Alarms 4 to 10 and the two extra values are read only when the session reports
			// either extended protocol.
			if(app.getGattInstance().isExtendedProtocol() || app.getGattInstance().isExtendedProtocolV2()){
				saveExtraAlarms(deviceState);	
				settings.putInt("auto_sync_notify_time", deviceState.getSoundEnabled());
				settings.putInt("led_level", deviceState.getSportMode());
			}
			
			// 勿扰
			if(deviceState.isTimestampValid()){
				settings.putBytes("night_alarm", deviceState.getTimestamp());
				settings.putBoolean("night_alarm_status", true);
			}else{
				settings.putBoolean("night_alarm_status", false);
			}
			// This writes the status key again, so the stored status ends as isDataValid of the
			// timestamp bytes: false when they are null, empty or contain any 0xFF byte.
			settings.putBoolean("night_alarm_status", isDataValid(deviceState.getTimestamp()));
			// These keys are the ones the settings builders read back, so the next checksum is
			// built from what the device reported here.
			settings.putInt("lossEnable", deviceState.getVibrateEnabled());
			settings.putInt("wakeup_mode", deviceState.getReminderEnabled());
			settings.putInt("wrist_light_enable", deviceState.getSmartEnabled());
			settings.putInt("font_type_display", deviceState.getSleepEnabled());
			settings.putInt("bnoAutoHR", deviceState.getScreenOn());
			settings.putInt("bhighlight", deviceState.getMondayFirst());
			settings.putInt("left_right_switch", deviceState.getPushEnabled());
    		settings.putInt("back_light", deviceState.getAlarmMode());
    		settings.putInt("bsedentary", deviceState.getLedEnabled());
    		settings.putInt("GpsHour", deviceState.getRawTimestamp());
    		settings.putInt("DurationInSixHour", deviceState.getExtraFlag());
    		settings.putInt("resouce_ok", deviceState.getSilentMode());
			// Success resets the shared budget before moving to the next task.
			retryCount = 3;
			runNextTask(0);
		}
	}
	
	/**
	 * Sends the stored target-notify hour and minute, each cast to one byte, with 2 as the first
	 * argument.
	 */
	private void syncTargetNotify(){
		LogUtils.logError("CustomInitializer", "syncLocalTargetNotify");
		final int hour = settings.getInt("target_noti_hour", 20);
		final int minute = settings.getInt("target_noti_min", 0);
		
		new SetValueTransaction((byte) 2, (byte)hour, (byte)minute){
			@Override
			public void onEvent(int type, int paramInt1, int paramInt2, Object... args) {
				LogUtils.logError("CustomInitializer", "onTransactionEvent " + type + "; " + paramInt1 + "; " + paramInt2);
				// Same event rule as the blacklist step: only type 2 is decided here, and
				// paramInt1 0 means success.
				if(type != 2){
					super.onEvent(type, paramInt1, paramInt2, args);
					return;
				}
				switch(paramInt1){
				case 0:
					LogUtils.logError("CustomInitializer", "syncLocalTargetNotify success");
					retryCount = 3;
					runNextTask(0);
					break;
				default:
					LogUtils.logError("CustomInitializer", "syncLocalTargetNotify failed");
					if(retryCount-- > 0){
						handler.post(targetNotifyTask);						
					}else{
						// This is the same give-up path as the other tasks, with the budget reset
						// after the restart call.
						DeviceService.getInstance().startService();						
						retryCount = 3;
					}
					break;
				}
			}			
		}.schedule();
	}
	
	private void syncPersonInfoV1(){
		final int goal = settings.getInt("goal", 10000);
		// The goal is split into two bytes, low byte first: 10000 = 0x2710 gives 0x10 and then
		// 0x27. Goals above 65535 lose their upper bits.
		SetValueTransaction transaction = new SetValueTransaction((byte) 1, (byte)goal, (byte)(goal >> 8)){
			@Override
			public void onEvent(int type, int paramInt1, int paramInt2,
					Object... args) {
				LogUtils.logError("CustomInitializer", "syncLocalPersonInfo " + type + "; " + paramInt1 + "; " + paramInt2);
				if(type != 2){
					super.onEvent(type, paramInt1, paramInt2, args);
					return;
				}
				switch(paramInt1){
				case 0:
					retryCount = 3;
					runNextTask(0);
					break;
				default:
					if(retryCount-- > 0){
						handler.post(personInfoTask);
					}else{
						retryCount = 3;
						DeviceService.getInstance().startService();
					}
					break;
				}
			}			
		};
		transaction.schedule();
	}

	private void syncPersonInfoV2(){
		// For these models the goal defaults to 5000, not the 10000 used in V1.
		final int goal = settings.getInt("goal", 5000);				
		final int height = settings.getInt("height", 170);
		final int weight = settings.getInt("weight", 60);
		final int age = Calendar.getInstance().get(Calendar.YEAR) - settings.getInt("birthday", 1980);
		final int sex = settings.getInt("sex", 0);
		// The listener reports a single success flag; true advances the chain and false re-posts
		// personInfoTask.
		SetParamsTransaction transaction = new SetParamsTransaction(height, weight, age, goal, sex, new SetParamsTransaction.ParamsListener() {
			@Override
			public void onResult(boolean success) {
				if(success){
					retryCount = 3;
					runNextTask(0);
				}else{
					if(retryCount-- > 0){
						handler.post(personInfoTask);
					}else{
						retryCount = 3;
						DeviceService.getInstance().startService();
					}
				}
			}				
		});
		transaction.schedule();
	}
	
	private void syncPersonInfoV3(){
		final int goal = settings.getInt("goal", 5000);				
		final int height = settings.getInt("height", 170);
		final int weight = settings.getInt("weight", 60);
		final int age = Calendar.getInstance().get(Calendar.YEAR) - settings.getInt("birthday", 1980);
		final int sex = settings.getInt("sex", 0);
		// Adds language and display unit to the V2 fields, with the same defaults buildUserProfile
		// uses.
		final int language = settings.getInt("language", 1);
		final int unit = settings.getInt("device_unit", 0);
		final CalibrationCommand.CalibrationParams params = new CalibrationCommand.CalibrationParams(height, weight, age, goal, sex, language, unit);
		
		CalibrationCommand transaction = new CalibrationCommand(params, new CalibrationCommand.CalibrationListener() {
			@Override
			public void onResult(boolean success) {
				if(success){
					retryCount = 3;
					runNextTask(0);
				}else{
					if(retryCount-- > 0){
						handler.post(personInfoTask);
					}else{
						retryCount = 3;
						DeviceService.getInstance().startService();
					}
				}				
			}			
		});
		transaction.schedule();		
	}
	
    /**
     * Returns false for null or empty input and for any 0xFF byte, which is the marker the
     * builders write for a disabled night_alarm window. So {23,0,8,0} is valid and {23,0xFF,8,0}
     * is not.
     */
    public boolean isDataValid(byte[] data){
    	if(data == null || data.length == 0){
    		return false;
    	}
    	for(int i = 0; i < data.length; i++){
    		if((data[i] & 0xFF) == 0xFF){
    			return false;
    		}
    	}
    	return true;
    }
	
	/**
	 * Picks the payload layout by model and returns its checksum as an unsigned 16-bit value. XH3S
	 * and WD03 have no branch here because they use sendSettingsFrameC, which does not call this
	 * method.
	 */
	private int computeSettingsCrc(){
		byte[] payload = null;
		switch (deviceType) {
		case G02:
		case NOW:
			payload = buildSettingsPayloadBasic();
			break;

		case G03:
		case NOW2:
		case SO2:
		case JOROTO_NOW2:
			payload = buildSettingsPayloadWithSedentary();
			break;

		case B08:
			payload = buildSettingsPayloadWithBacklight();
			break;

		case XH3:
		case G10:
			payload = buildCompactSettingsPayload();
			break;
		}

		LogUtils.logDeveloper(LogUtils.toHexString(payload));
		// The checksum covers the whole payload with a start value of (short) -1. Masking with
		// 0xFFFF keeps the result in 0 to 65535 whatever the sign of the returned int.
		int crc = PacketUtils.computeCrc16(payload, payload.length, (short) -1);
		crc &= 0xFFFF;
		LogUtils.logError("CustomInitializer", "loadLocalSettingsAndCalcCrc16 " + crc);
		return crc;
	}

	private byte[] buildSettingsPayloadBasic() {
	    // Layout: blacklist in bytes 0-3, three 14-byte alarms in 4-45 and night_alarm in 46-49.
	    // The last twelve bytes hold height, weight, goal, target time, four flags, GPS state and
	    // the auto-sync value.
	    byte[] payload = new byte[62];
	    int offset = 0;

	    // ANCS 黑名单: 0-3
	    int ancsBlacklist = settings.getInt("ancs_blacklist", 0);
	    // Low byte first: a mask of 0x00000FF6 goes out as F6 0F 00 00.
	    for (int shift = 0; shift < 4; shift++) {
	        payload[offset++] = (byte) (ancsBlacklist >> (shift * 8));
	    }

	    // 闹钟字段: 4-45
	    int alarm1Value = 0;
	    int alarm2Value = 0;
	    int alarm3Value = 0;
	    int alarm1State = 0;
	    int alarm2State = 0;
	    int alarm3State = 0;
	    // If any alarm key cannot be read as an int, all six keys are removed. Values already read
	    // are kept and the rest stay 0, and the encoder turns a 0 state into a disabled alarm.
	    try {
	        alarm1Value = settings.getInt("alarm1_value", 0);
	        alarm2Value = settings.getInt("alarm2_value", 0);
	        alarm3Value = settings.getInt("alarm3_value", 0);
	        alarm1State = settings.getInt("alarm1_state", 0);
	        alarm2State = settings.getInt("alarm2_state", 0);
	        alarm3State = settings.getInt("alarm3_state", 0);
	    } catch (Exception ignored) {
	        settings.remove("alarm1_value");
	        settings.remove("alarm2_value");
	        settings.remove("alarm3_value");
	        settings.remove("alarm1_state");
	        settings.remove("alarm2_state");
	        settings.remove("alarm3_state");
	    }

	    // Each alarm takes 14 bytes here: encodeAlarm repeats its two time bytes seven times, or
	    // fills the alarm with 0xFF when the state is 0.
	    byte[] alarm1 = new byte[14];
	    byte[] alarm2 = new byte[14];
	    byte[] alarm3 = new byte[14];
	    encodeAlarm(alarm1, alarm1Value, alarm1State);
	    encodeAlarm(alarm2, alarm2Value, alarm2State);
	    encodeAlarm(alarm3, alarm3Value, alarm3State);

	    for (int i = 0; i < 14; i++) {
	        payload[offset++] = alarm1[i];
	    }
	    for (int i = 0; i < 14; i++) {
	        payload[offset++] = alarm2[i];
	    }
	    for (int i = 0; i < 14; i++) {
	        payload[offset++] = alarm3[i];
	    }

	    // 勿扰时间: 46-49
	    byte[] nightAlarm = settings.getBytes("night_alarm");
	    boolean nightAlarmValid = settings.getBoolean("night_alarm_status", false);
	    // A missing or wrong-sized night_alarm is replaced by {23,0,8,0}, saved and marked
	    // enabled. A stored window marked disabled goes out as four 0xFF bytes.
	    if (nightAlarm == null || nightAlarm.length != 4) {
	        nightAlarm = new byte[] { 23, 0, 8, 0 };
	        settings.putBytes("night_alarm", nightAlarm);
	        settings.putBoolean("night_alarm_status", true);
	    } else if (!nightAlarmValid) {
	        for (int i = 0; i < 4; i++) {
	            nightAlarm[i] = (byte) 0xFF;
	        }
	    }
	    for (int i = 0; i < 4; i++) {
	        payload[offset++] = nightAlarm[i];
	    }

	    // 体征/目标字段: 50-61
	    payload[offset++] = (byte) settings.getInt("height", 170);
	    payload[offset++] = (byte) settings.getInt("weight", 60);
	    int goal = settings.getInt("goal", 10000);
	    payload[offset++] = (byte) goal;
	    payload[offset++] = (byte) (goal >> 8);
	    payload[offset++] = (byte) settings.getInt("target_noti_hour", 20);
	    payload[offset++] = (byte) settings.getInt("target_noti_min", 0);
	    payload[offset++] = (byte) settings.getInt("lossEnable", 0);
	    payload[offset++] = (byte) settings.getInt("wakeup_mode", 1);
	    payload[offset++] = (byte) settings.getInt("wrist_light_enable", 1);
	    payload[offset++] = (byte) settings.getInt("font_type_display", 0);

	    // The GPS byte always reflects whether the GPS provider is on right now. The stored
	    // running_notify value is only seeded from it when the key is absent, and that stored
	    // value is not what goes into the payload.
	    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    if (!settings.contains("running_notify")) {
	        settings.putInt("running_notify", gpsEnabled ? 1 : 0);
	    }
	    payload[offset++] = (byte) (gpsEnabled ? 1 : 0);
	    payload[offset++] = (byte) settings.getInt("auto_sync_notify_time", 0);
	    return payload;
	}

	private byte[] buildSettingsPayloadWithSedentary() {
	    // Same first 62 bytes as the basic layout, followed by bsedentary, bhighlight and
	    // bnoAutoHR in bytes 62-64, for 65 bytes in all.
	    byte[] payload = new byte[65];
	    int offset = 0;

	    int ancsBlacklist = settings.getInt("ancs_blacklist", 0);
	    for (int shift = 0; shift < 4; shift++) {
	        payload[offset++] = (byte) (ancsBlacklist >> (shift * 8));
	    }

	    int alarm1Value = 0;
	    int alarm2Value = 0;
	    int alarm3Value = 0;
	    int alarm1State = 0;
	    int alarm2State = 0;
	    int alarm3State = 0;
	    try {
	        alarm1Value = settings.getInt("alarm1_value", 0);
	        alarm2Value = settings.getInt("alarm2_value", 0);
	        alarm3Value = settings.getInt("alarm3_value", 0);
	        alarm1State = settings.getInt("alarm1_state", 0);
	        alarm2State = settings.getInt("alarm2_state", 0);
	        alarm3State = settings.getInt("alarm3_state", 0);
	    } catch (Exception ignored) {
	        settings.remove("alarm1_value");
	        settings.remove("alarm2_value");
	        settings.remove("alarm3_value");
	        settings.remove("alarm1_state");
	        settings.remove("alarm2_state");
	        settings.remove("alarm3_state");
	    }

	    byte[] alarm1 = new byte[14];
	    byte[] alarm2 = new byte[14];
	    byte[] alarm3 = new byte[14];
	    encodeAlarm(alarm1, alarm1Value, alarm1State);
	    encodeAlarm(alarm2, alarm2Value, alarm2State);
	    encodeAlarm(alarm3, alarm3Value, alarm3State);

	    for (int i = 0; i < 14; i++) {
	        payload[offset++] = alarm1[i];
	    }
	    for (int i = 0; i < 14; i++) {
	        payload[offset++] = alarm2[i];
	    }
	    for (int i = 0; i < 14; i++) {
	        payload[offset++] = alarm3[i];
	    }

	    byte[] nightAlarm = settings.getBytes("night_alarm");
	    boolean nightAlarmValid = settings.getBoolean("night_alarm_status", false);
	    if (nightAlarm == null || nightAlarm.length != 4) {
	        nightAlarm = new byte[] { 23, 0, 8, 0 };
	        settings.putBytes("night_alarm", nightAlarm);
	        settings.putBoolean("night_alarm_status", true);
	    } else if (!nightAlarmValid) {
	        for (int i = 0; i < 4; i++) {
	            nightAlarm[i] = (byte) 0xFF;
	        }
	    }
	    for (int i = 0; i < 4; i++) {
	        payload[offset++] = nightAlarm[i];
	    }

	    payload[offset++] = (byte) settings.getInt("height", 170);
	    payload[offset++] = (byte) settings.getInt("weight", 60);
	    int goal = settings.getInt("goal", 10000);
	    payload[offset++] = (byte) goal;
	    payload[offset++] = (byte) (goal >> 8);
	    payload[offset++] = (byte) settings.getInt("target_noti_hour", 20);
	    payload[offset++] = (byte) settings.getInt("target_noti_min", 0);
	    payload[offset++] = (byte) settings.getInt("lossEnable", 0);
	    payload[offset++] = (byte) settings.getInt("wakeup_mode", 1);
	    payload[offset++] = (byte) settings.getInt("wrist_light_enable", 1);
	    payload[offset++] = (byte) settings.getInt("font_type_display", 0);

	    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    if (!settings.contains("running_notify")) {
	        settings.putInt("running_notify", gpsEnabled ? 1 : 0);
	    }
	    payload[offset++] = (byte) (gpsEnabled ? 1 : 0);
	    payload[offset++] = (byte) settings.getInt("auto_sync_notify_time", 0);

	    payload[offset++] = (byte) settings.getInt("bsedentary", 0);
	    payload[offset++] = (byte) settings.getInt("bhighlight", 0);
	    payload[offset++] = (byte) settings.getInt("bnoAutoHR", 0);

	    return payload;
	}

	private byte[] buildSettingsPayloadWithBacklight() {
	    // Same layout as the basic one except that byte 59 is always 0. Bytes 62-64 are skipped,
	    // back_light goes in byte 65 and bytes 66-67 stay 0, for 68 bytes in all.
	    byte[] payload = new byte[68];
	    int offset = 0;

	    int ancsBlacklist = settings.getInt("ancs_blacklist", 0);
	    for (int shift = 0; shift < 4; shift++) {
	        payload[offset++] = (byte) (ancsBlacklist >> (shift * 8));
	    }

	    int alarm1Value = 0;
	    int alarm2Value = 0;
	    int alarm3Value = 0;
	    int alarm1State = 0;
	    int alarm2State = 0;
	    int alarm3State = 0;
	    try {
	        alarm1Value = settings.getInt("alarm1_value", 0);
	        alarm2Value = settings.getInt("alarm2_value", 0);
	        alarm3Value = settings.getInt("alarm3_value", 0);
	        alarm1State = settings.getInt("alarm1_state", 0);
	        alarm2State = settings.getInt("alarm2_state", 0);
	        alarm3State = settings.getInt("alarm3_state", 0);
	    } catch (Exception ignored) {
	        settings.remove("alarm1_value");
	        settings.remove("alarm2_value");
	        settings.remove("alarm3_value");
	        settings.remove("alarm1_state");
	        settings.remove("alarm2_state");
	        settings.remove("alarm3_state");
	    }

	    byte[] alarm1 = new byte[14];
	    byte[] alarm2 = new byte[14];
	    byte[] alarm3 = new byte[14];
	    encodeAlarm(alarm1, alarm1Value, alarm1State);
	    encodeAlarm(alarm2, alarm2Value, alarm2State);
	    encodeAlarm(alarm3, alarm3Value, alarm3State);

	    for (int i = 0; i < 14; i++) {
	        payload[offset++] = alarm1[i];
	    }
	    for (int i = 0; i < 14; i++) {
	        payload[offset++] = alarm2[i];
	    }
	    for (int i = 0; i < 14; i++) {
	        payload[offset++] = alarm3[i];
	    }

	    byte[] nightAlarm = settings.getBytes("night_alarm");
	    boolean nightAlarmValid = settings.getBoolean("night_alarm_status", false);
	    if (nightAlarm == null || nightAlarm.length != 4) {
	        nightAlarm = new byte[] { 23, 0, 8, 0 };
	        settings.putBytes("night_alarm", nightAlarm);
	        settings.putBoolean("night_alarm_status", true);
	    } else if (!nightAlarmValid) {
	        for (int i = 0; i < 4; i++) {
	            nightAlarm[i] = (byte) 0xFF;
	        }
	    }
	    for (int i = 0; i < 4; i++) {
	        payload[offset++] = nightAlarm[i];
	    }

	    payload[offset++] = (byte) settings.getInt("height", 170);
	    payload[offset++] = (byte) settings.getInt("weight", 60);
	    int goal = settings.getInt("goal", 10000);
	    payload[offset++] = (byte) goal;
	    payload[offset++] = (byte) (goal >> 8);
	    payload[offset++] = (byte) settings.getInt("target_noti_hour", 20);
	    payload[offset++] = (byte) settings.getInt("target_noti_min", 0);
	    payload[offset++] = (byte) settings.getInt("lossEnable", 0);
	    payload[offset++] = (byte) settings.getInt("wakeup_mode", 1);
	    payload[offset++] = (byte) settings.getInt("wrist_light_enable", 1);
	    // In this layout byte 59 is fixed at 0 instead of holding font_type_display.
	    payload[offset++] = (byte) 0;

	    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    if (!settings.contains("running_notify")) {
	        settings.putInt("running_notify", gpsEnabled ? 1 : 0);
	    }
	    payload[offset++] = (byte) (gpsEnabled ? 1 : 0);
	    payload[offset++] = (byte) settings.getInt("auto_sync_notify_time", 0);

	    // Bytes 62-64 keep the 0 they had when the array was created.
	    offset += 3;
	    payload[offset++] = (byte) settings.getInt("back_light", 0);
	    return payload;
	}

	private byte[] buildCompactSettingsPayload() {
		// Layout: blacklist in 0-3, three 3-byte alarms in 4-12, night_alarm in 13-16, a flag byte
		// at 17 and zeros in 18-20. Bytes 21-26 hold height, weight, the birthday byte, goal low
		// and high, and sex.
		byte[] payload = new byte[27];
		int offset = 0;

		int ancsBlacklist = settings.getInt("ancs_blacklist", 0);
		for (int shift = 0; shift < 4; shift++) {
			payload[offset++] = (byte) (ancsBlacklist >> (shift * 8));
		}

		int alarm1Value = 0;
		int alarm2Value = 0;
		int alarm3Value = 0;
		int alarm1State = 0;
		int alarm2State = 0;
		int alarm3State = 0;
		try {
			alarm1Value = settings.getInt("alarm1_value", 0);
			alarm2Value = settings.getInt("alarm2_value", 0);
			alarm3Value = settings.getInt("alarm3_value", 0);
			alarm1State = settings.getInt("alarm1_state", 0);
			alarm2State = settings.getInt("alarm2_state", 0);
			alarm3State = settings.getInt("alarm3_state", 0);
		} catch (Exception ignored) {
			settings.remove("alarm1_value");
			settings.remove("alarm2_value");
			settings.remove("alarm3_value");
			settings.remove("alarm1_state");
			settings.remove("alarm2_state");
			settings.remove("alarm3_state");
		}

		// Three-byte alarms hold time high, time low and the low byte of the state, or all zeros
		// when the state is 0.
		byte[] alarm1 = new byte[3];
		byte[] alarm2 = new byte[3];
		byte[] alarm3 = new byte[3];
		encodeAlarm(alarm1, alarm1Value, alarm1State);
		encodeAlarm(alarm2, alarm2Value, alarm2State);
		encodeAlarm(alarm3, alarm3Value, alarm3State);

		for (int i = 0; i < 3; i++) {
			payload[offset++] = alarm1[i];
		}
		for (int i = 0; i < 3; i++) {
			payload[offset++] = alarm2[i];
		}
		for (int i = 0; i < 3; i++) {
			payload[offset++] = alarm3[i];
		}

		byte[] nightAlarm = settings.getBytes("night_alarm");
		boolean nightAlarmValid = settings.getBoolean("night_alarm_status", false);
		if (nightAlarm == null || nightAlarm.length != 4) {
			nightAlarm = new byte[] { 23, 0, 8, 0 };
			settings.putBytes("night_alarm", nightAlarm);
			settings.putBoolean("night_alarm_status", true);
		} else if (!nightAlarmValid) {
			for (int i = 0; i < 4; i++) {
				nightAlarm[i] = (byte) 0xFF;
			}
		}
		for (int i = 0; i < 4; i++) {
			payload[offset++] = nightAlarm[i];
		}

		// 开关状态位图（背光值取反），之后跳过 3 字节
		byte bitMap = 0;
		// The compound XOR narrows to byte, so ~back_light sets every bit the value does not:
		// back_light 0 gives 0xFF and 1 gives 0xFE. Each later flag, shifted into bits 2-7, flips
		// its bit, so a flag of 1 clears a bit that ~ had set. Example: back_light 0, wrist 1, GPS
		// on and the rest 0 give 0xFF ^ 0x04 ^ 0x10 = 0xEB.
		bitMap ^= ~settings.getInt("back_light", 0);
		bitMap ^= settings.getInt("wrist_light_enable", 0) << 2;
		bitMap ^= settings.getInt("lossEnable", 0) << 3;

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!settings.contains("running_notify")) {
			settings.putInt("running_notify", gpsEnabled ? 1 : 0);
		}
		bitMap ^= (gpsEnabled ? 1 : 0) << 4;

		bitMap ^= settings.getInt("bsedentary", 0) << 5;
		bitMap ^= settings.getInt("left_right_switch", 0) << 6;
		bitMap ^= settings.getInt("resouce_ok", 0) << 7;
		payload[offset++] = bitMap;
		// Bytes 18-20 are left at 0.
		offset += 3;

		payload[offset++] = (byte) settings.getInt("height", 170);
		payload[offset++] = (byte) settings.getInt("weight", 60);
		// Unlike the other paths, this sends the low byte of the stored birthday value itself,
		// with a default of 27, not an age computed from it.
		payload[offset++] = (byte) settings.getInt("birthday", 27);
		int goal = settings.getInt("goal", 5000);
		payload[offset++] = (byte) goal;
		payload[offset++] = (byte) (goal >> 8);
		payload[offset++] = (byte) settings.getInt("sex", 0);

		return payload;
	}
	
	private void fillBytes(byte[] alarm, byte value) {
		for(int i=0;i<alarm.length;i++){
			alarm[i] = value;
		}
	}
	
	/**
	 * Encodes one alarm in place; the array length picks the format, and any length other than 14
	 * or 3 throws. A state of 0 means disabled: 14-byte alarms become all 0xFF and 3-byte alarms
	 * all 0x00. Otherwise the value is split into high and low bytes, so 1840 = 0x0730 gives 07
	 * 30. That pair is repeated seven times in 14 bytes, or followed by the state's low byte in 3
	 * bytes.
	 */
	private void encodeAlarm(byte[] alarm, int timeSeconds, int flags) {
		if(flags == 0){
			if(alarm.length == 14){
				fillBytes(alarm, (byte) 0xFF);
			}else if(alarm.length == 3){
				fillBytes(alarm, (byte) 0x00);
			}else{
				throw new IllegalArgumentException("Illegal alarm size " + alarm.length);
			}
		}else{
			int high = (timeSeconds >> 8) & 0xFF;
			int low = timeSeconds & 0xFF;
			if(alarm.length == 14){
				for(int i=0;i<7;i++){
					alarm[i*2] = (byte)high;
					alarm[i*2 + 1] = (byte)low;
				}
			}else if(alarm.length == 3){
				alarm[0] = (byte) high;
				alarm[1] = (byte) low;
				alarm[2] = (byte) flags;
			}else{
				throw new IllegalArgumentException("Illegal alarm size " + alarm.length);
			}
		}
	}
	
	/**
	 * Stores alarms 4 to 10 by the same rule as alarms 1 to 3: a nonzero day mask writes value,
	 * state and switch on, and a zero mask only turns the switch off.
	 */
	private void saveExtraAlarms(AlarmSettings alarmSettings){
		if(alarmSettings.getAlarm4Days() != 0){
			settings.putInt("alarm4_value", alarmSettings.getAlarm4Time());
			settings.putInt("alarm4_state", alarmSettings.getAlarm4Days());			
			settings.putBoolean("alarm4_switch", true);
		}else{
			settings.putBoolean("alarm4_switch", false);			
		}
		if(alarmSettings.getAlarm5Days() != 0){
			settings.putInt("alarm5_value", alarmSettings.getAlarm5Time());
			settings.putInt("alarm5_state", alarmSettings.getAlarm5Days());
			settings.putBoolean("alarm5_switch", true);
		}else{
			settings.putBoolean("alarm5_switch", false);
		}
		if(alarmSettings.getAlarm6Days() != 0){
			settings.putInt("alarm6_value", alarmSettings.getAlarm6Time());
			settings.putInt("alarm6_state", alarmSettings.getAlarm6Days());
			settings.putBoolean("alarm6_switch", true);
		}else{
			settings.putBoolean("alarm6_switch", false);
		}
		if(alarmSettings.getAlarm7Days() != 0){
			settings.putInt("alarm7_value", alarmSettings.getAlarm7Time());
			settings.putInt("alarm7_state", alarmSettings.getAlarm7Days());
			settings.putBoolean("alarm7_switch", true);
		}else{
			settings.putBoolean("alarm7_switch", false);
		}
		if(alarmSettings.getAlarm8Days() != 0){
			settings.putInt("alarm8_value", alarmSettings.getAlarm8Time());
			settings.putInt("alarm8_state", alarmSettings.getAlarm8Days());
			settings.putBoolean("alarm8_switch", true);
		}else{
			settings.putBoolean("alarm8_switch", false);
		}
		if(alarmSettings.getAlarm9Days() != 0){
			settings.putInt("alarm9_value", alarmSettings.getAlarm9Time());
			settings.putInt("alarm9_state", alarmSettings.getAlarm9Days());
			settings.putBoolean("alarm9_switch", true);
		}else{
			settings.putBoolean("alarm9_switch", false);
		}
		if(alarmSettings.getAlarm10Days() != 0){
			settings.putInt("alarm10_value", alarmSettings.getAlarm10Time());
			settings.putInt("alarm10_state", alarmSettings.getAlarm10Days());
			settings.putBoolean("alarm10_switch", true);
		}else{
			settings.putBoolean("alarm10_switch", false);
		}
	}

    /**
     * Sends the stored pool length (default 25) and writes it back on success; a failure is only
     * logged. Neither callback touches the task chain or the retry budget.
     */
    private void initSwimPoolLength(){
		final int poolLen = settings.getInt("swim_pool_len", 25);
		LogUtils.logInfo("CustomInitializer", "initSwimPoolLen len = " + poolLen);
		new SetTimestampCommand(poolLen, new SetTimestampCommand.TimeCallback() {

			@Override
			public void onSuccess() {
				LogUtils.logInfo("CustomInitializer", "initSwimPoolLen success");
				settings.putInt("swim_pool_len", poolLen);
			}

			@Override
			public void onError() {
				LogUtils.logInfo("CustomInitializer", "initSwimPoolLen failed");				
			}
		}).schedule();
	}
}
