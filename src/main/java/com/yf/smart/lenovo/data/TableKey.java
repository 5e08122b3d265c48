/*
 * Column-name constants shared by the app's tables and queries. As interface fields they are
 * implicitly public static final, and Table implements this interface so that table classes can
 * use the names unqualified. Most values are snake_case, but several groups use camelCase or upper
 * case. The value is what reaches SQL, not the constant's name.
 */
package com.yf.smart.lenovo.data;

public interface TableKey {

	/**
	 * Short generic names with no feature prefix, so any table that defines one of them uses
	 * exactly the same column name.
	 */
	String ID = "id";
	String MID = "mid";
	String VALUE_BLOB = "value_blob";
	String DATA = "data";
	String VALUE_INT = "value_int";
	String VALUE_STRING = "value_string";
	String CREATETIME = "createTime";
	String COUNT = "count";

	/* 提醒 */
	String REMINDER_DATE_TIME = "reminder_date_time";
	/**
	 * Names exist both for a combined reminder date-time and for its separate year, month, day,
	 * hour and minute parts.
	 */
	String REMINDER_YEAR = "reminder_year";
	String REMINDER_MONTH = "reminder_month";
	String REMINDER_DAY = "reminder_day";
	String REMINDER_HOUR = "reminder_hour";
	String REMINDER_MIN = "reminder_min";
	String REMINDER_TIME = "reminder_time";
	String REMINDER_MSG = "reminder_msg";

	/* 闹钟 */
	String ALARM_ID = "alarm_id";
	/**
	 * Every alarm name carries the alarm_ prefix in both the constant and the value.
	 */
	String ALARM_HOUR = "alarm_hour";
	String ALARM_MIN = "alarm_min";
	String ALARM_TIME = "alarm_time";
	String ALARM_REPEAT = "alarm_repeat";
	String ALARM_STATE = "alarm_state";
	String ALARM_MSG = "alarm_msg";

	/*
	 * 地图相对模块
	 */
	String LATITUDE = "latitude";// 纬度
	/**
	 * LATITUDE and LONGITUDE are unprefixed, while the rest of this group carries the location_
	 * prefix in their values.
	 */
	String LONGITUDE = "longitude";// 经度
	String LOCATION_DEVICE_ID = "location_device_id"; // 设备编号
	String LOCATION_LOCATION_INFO = "location_location_info"; // 地理位置描述信息
	String LOCATION_TIME = "location_time";
	String LOCATION_RADIUS = "location_radius";
	String LOCATION_DATE = "location_date";
	String LOCATION_SPEED = "location_speed";
	String LOCATION_BLOCK = "location_speed";
	String LOCATION_SEG = "location_seg";
	String LOCATION_IS_SUBMIT = "location_is_submit";

	/*
	 * 用户相关的表格
	 */
	String USER_ID = "userId";
	/**
	 * USER_ID's value is the camelCase "userId", unlike the snake_case names around it.
	 */
	String ACCOUNT = "account";
	String NICK_NAME = "nickname";
	String WEIGHT = "weight";
	String HEIGHT = "height";
	String SEX = "sex";
	String HEAD_PIC = "head_pic";
	String HEAD_PIC_URL = "head_pic_url";
	String BIND_DEVICE = "bind_device";

	String BIN_URL = "bin_url";
	String IMG_URL = "img_url";
	String CHAMPION_COUNT = "champion_count";
	String TYPE = "type";

	/**
	 * Values here do not always mirror the constant: MSG_NOTI_CREATE_TIME maps to msg_create_time
	 * and MSG_NOTI_URL maps to msg_notice_url.
	 */
	String MSG_NOTI_STATE = "msg_noti_state";
	String MSG_NOTI_ID = "msg_noti_id";
	String MSG_HEAD_PIC_URL = "msg_head_pic_url";
	String MSG_NOTI_CREATE_TIME = "msg_create_time";

	String MSG_TITLE = "msg_title";
	String MSG_CONTENT = "msg_content";
	String MSG_NOTI_URL = "msg_notice_url";
	String MSG_NOTI_TYPE = "msg_notice_type";

	/* 请求加好友 */
	String MSG_REQUEST_USER_ID = "msg_request_user_id";
	String MSG_REQUEST_NICK_NAME = "msg_request_nick_name";
	String MSG_REQUEST_HEAD_PIC = "msg_request_head_pic";

	/* 好友请求的接收者 */
	String MSG_TO_USER_ID = "msg_to_user_id";
	String MSG_TO_HEAD_PIC = "msg_to_head_pic";

	/**
	 * MSG_TYPE resolves to msg_msg_type and MSG_IS_READ to msg_noti_isread, so queries must go
	 * through the constants rather than names derived from the constants.
	 */
	String MSG_TYPE = "msg_msg_type";
	String MSG_USER_ID = "msg_user_id";
	String MSG_NICK_NAME = "msg_nick_name";
	String MSG_IS_READ = "msg_noti_isread";

	/*
	 * 登录相关信息获取
	 */
	String ACCESS_TOKEN = "access_token";

	/*
	 * 日常运动表
	 */
	String DATE = "date";
	/**
	 * Daily activity columns with bare, unprefixed values.
	 */
	String TIME = "time";
	String STEP = "step";
	String DISTANCE = "distance";
	String CALORIE = "calorie";
	String HOUR_STEP = "hour_step";

	String DEEP_SLEEP_TIME = "deep_sleep_time";
	String SHALLOW_SLEEP_TIME = "shallow_sleep_time";

	String GOAl = "goal";
	String TARGET = "target";
	String STATUS = "status";
	String STEPRATE = "stepRate";
	String ISSUED_TIME = "issued_time";
	String AVERAGE_STEP = "average_step";

	String SLEEP_GOAL = "sleep_goal";
	String STEP_COUNT = "step_count";
	String CALORIE_SUM = "calorie_sum";
	String DISTANCE_SUM = "distance_sum";

	/**
	 * Sum and average variants are separate column names, marked by the _sum or _average suffix.
	 */
	String STEP_COUNT_SUM = "step_count_sum";
	String SLEEP_GOAL_SUM = "sleep_goal_sum";
	String DEEP_SLEEP_SUM = "deep_sleep_sum";
	String SHALLOW_SLEEP_SUM = "shallow_sleep_sum";

	String STEP_COUNT_AVERAGE = "step_count_average";
	String DEEP_SLEEP_AVERAGE = "deep_sleep_average";
	String SHALLOW_SLEEP_AVERAGE = "shallow_sleep_average";
	String CALORIE_AVERAGE = "calorie_average";
	String DISTANCE_AVERAGE = "distance_average";
	String SLEEP_SCORE_AVERAGE = "sleep_score_average";

	String START_TIME = "start_time";
	String END_TIME = "end_time";
	String MODE = "mode";
	String DURATION = "duration";
	String WAKE_SUM = "wake_sum";
	String WAKE_TIME = "wake_time";
	String WAKE_COUNT = "wake_count";
	String WAKE_AVERAGE = "wake_average";

	String ALL_CHAR = "all_char";
	String FIRST_CHAR = "first_char";
	String NAME = "name";

	/**
	 * SYNC_TIME's value is upper case, unlike its neighbours; SQLite compares column names without
	 * regard to case.
	 */
	String SYNC_TIME = "SYNC_TIME";

	String SHOW = "show";

	/*
	 * 好友Table data
	 */

	String FRIEND_ID = "friend_id";
	/**
	 * FRIEND_USER_ID maps to plain user_id, and FRIEND_ACCOUNT maps to account, the same value as
	 * ACCOUNT, so these two constants are interchangeable in SQL.
	 */
	String FRIEND_USER_ID = "user_id";
	String FRIEND_ACCOUNT = "account";
	String FRIEND_PHOTO = "friend_photo";
	String FRIEND_SEX = "friend_sex";
	String FRIEND_NAME = "friend_name";
	String FRIEND_RANK = "friend_rank";
	String FRIEND_RES_DATE = "friend_res_date";
	String FRIEND_STEPCOUNT = "friend_step_count";
	String FRIEND_CALORIES = "friend_calories";

	String ACTIVE_POINT = "active_point";
	String SLEEP_SCORE = "sleep_score";

	/* 好友申请key */
	String APPLY_FRIENDS = "apply_friends";

	String OFF_TIME = "off_time";
	String ON_TIME = "on_time";
	String CUR_DISTANCE = "cur_distance";
	String ON_DISTANCE = "on_distance";
	String OFF_DISTANCE = "off_distance";
	String BIRTHDAY = "birthday";
	String ORIGINAL_DATA = "original_data";

	// location
	String LAT = "lat";
	/**
	 * LNGLAT's value is camelCase, while LAT and LON are lower case.
	 */
	String LON = "lon";
	String LNGLAT = "lngLat";
	/* 坐标偏置标志 */
	String GJ_FLAG = "gj_flag";

	/* 来电来源 */
	String CRANK_CALL_TYPE = "crank_call_type";
	/* 次数 */
	String CRANK_CALL_AMOUNT = "crank_call_amount";
	/* 标签的名称 */
	String CRANK_CALL_TAG = "crank_call_tag";
	/* 开关状态 */
	String CRANK_CALL_SWITCH_STATE = "crank_call_switch_state";

	/* 拦截的电话 */
	String FIREWALL_PHONE_NUM = "firewall_phone_num";
	/* 拦截的的电话姓名 */
	String FIREWALL_PHONE_NAME = "firewall_phone_name";
	/* 拦截的时间 */
	String FIREWALL_INCOMING_DATE = "firewall_incoming_date";
	/**
	 * All firewall names share the firewall_ prefix in their values.
	 */
	String FIREWALL_SIGN_STATE = "firewall_sign_state";
	/* 拦截的标签类型 */
	String FIREWALL_SIGN_TYPE = "firewall_sign_type";
	String FIREWALL_BELONG_AREA = "firewall_belong_area";
	/* 是否待处理 */
	String FIREWALL_IS_HANDLE = "firewall_is_handle";
	/* 是否已上传 */
	String FIREWALL_IS_UPLOAD = "firewall_is_upload";

	/* 空气质量 */
	String PM25 = "pm25";
	String CO2 = "co2";
	String CO = "co";
	String SO2 = "so2";
	/* 城市和城市代码 */
	String CITY = "city";
	String CITY_ID = "city_id";

	/* 来电 */
	String CRANK_CALL_LNG = "crank_call_lng";
	/**
	 * Every crank-call name shares the crank_call_ prefix, including the upload flag and the
	 * partner ID.
	 */
	String CRANK_CALL_LAT = "crank_call_lat";
	String CRANK_CALL_PHOTO = "crank_call_photo";
	String CRANK_CALL_NAME = "crank_call_name";
	String CRANK_CALL_FROM = "crank_call_from";
	String CRANK_CALL_DATE = "crank_call_date";
	String CRANK_CALL_RATING = "crank_call_rating";
	String CRANK_CALL_PHONE_NUM = "crank_call_phone_num";
	String CRANK_CALL_SLOGAN = "crank_call_slogan";
	String CRANK_CALL_ADDRESS = "crank_call_address";
	/* 是否已上传 */
	String CRANK_CALL_IS_UPLOAD = "crank_call_is_upload";
	String CRANK_CALL_ICON = "crank_call_icon";
	String CRANK_CALL_PARTNER_ID = "crank_call_partner_id";

	/* 生理 */
	String OLDTIMEZONE = "oldTimeZone";
	/**
	 * This group mixes camelCase values such as deepRate and startTimeStamp with snake_case ones
	 * such as run_id and bin_local_path.
	 */
	String DEEPRATE = "deepRate";
	String DEEPTIME = "deepTime";
	String LIGHTTIME = "lightTime";
	String LIGHTRATE = "lightRate";
	String AWAKETIME = "awakeTime";
	String AWAKERATE = "awakeRate";
	String AWAKENUM = "awakeNum";
	String STARTTIMEZONEIN15MINUTES = "startTimezoneIn15Minutes";
	String ENDTIMEZONEIN15MINUTES = "endTimezoneIn15Minutes";
	String SLEEPTYPE = "sleepType";
	String HEALTHDAYS = "healthDays";
	String TARGETSTEPS = "targetSteps";
	String AVGSTEPOFDAY = "avgStepOfDay";
	String AVGDISTANCEOFDAY = "avgDistanceOfDay";
	String AVGCALORIEOFDAY = "avgCalorieOfDay";
	String AVGSLEEPTIME = "avgSleepTime";
	String GRAPHURL = "graphUrl";
	/**
	 * STARTTIME ("startTime") and START_TIME ("start_time") are different column names, and so are
	 * STARTTIMESTAMP and START_TIMESTAMP.
	 */
	String STARTTIME = "startTime";
	String ENDTIME = "endTime";
	String TIMEZONE = "timeZone";
	String STEPS = "steps";
	String STEPPROFILE = "stepProfile";
	String MAXRATES = "maxRates";
	String MINRATES = "minRates";
	String MEANRATES = "meanRates";
	String STARTTIMESTAMP = "startTimeStamp";
	String ENDTIMESTAMP = "endTimeStamp";
	String ATTAINEDDAYS = "attainedDays";
	String MINUTESURL = "minutesUrl";
	String HEARTRATEURL = "heartRateUrl";
	String MAPURL = "mapUrl";
	String FASTWALK = "isFastWalk";
	String AUTHORS = "authors";
	String RUN_ID = "run_id";
	String RUN_DETAIL_URL = "run_detail_url";
	String LABELID = "labelId";
	String LENGTH = "length";
	String OFFSET = "offset";
	String LOCUS = "locus";
	String LAPS = "laps";
	String INDEX = "_index";
	String BIN_LOCAL_PATH = "bin_local_path";
	String FIRMWARE_TYPE = "firmware_type";
	String SPEED = "speed";
	String FIRSTDATEOFWEEK = "firstDateOfWeek";
	String FIRSTDATEOFMONTH = "firstDateOfMonth";
	String MY_USER_ID = "my_user_id";

	/**
	 * Active-point sum and average follow the same _sum/_average suffix pattern as the other
	 * aggregates.
	 */
	String ACTIVE_POINT_AVERAGE = "active_point_average";
	String ACTIVE_POINT_SUM = "active_point_sum";
	String INDEXS = "indexs";
	String SPORTDATA = "sportData";
	String DOWNLOAD_COUNT = "download_count";
	String SPORT_GOAL = "sport_goal";
	String CALORIE_GOAL_SUM = "calorie_goal_sum";

	/* 用户标准率相关 */
	String ACTIVE_DAYS = "active_days";
	String STANDARD_DAYS = "standard_days";
	String STANDARD_RATE = "standard_rate";
	String NO = "no";

	String WEATHER_CODE = "weather_code";
	String AIR_LEVEL = "air_level";
	String GRAPH_VALUE = "graph_value";

	String SYNC_DATA_NUM = "sync_data_num";
	String DEVICE_FIRME_VERSION = "device_firme_version";
	String APP_VERSION = "app_version";
	String START_TIMESTAMP = "start_timestamp";
	String END_TIMESTAMP = "end_timestamp";
	String SYNC_DATA_DURATION = "sync_data_duration";
	String SYNC_DATA_SIZE = "sync_data_size";
	String HEART_RATE_TIMEZONE = "heart_rate_timezone";
	String HEART_RATE_SECOND = "heart_rate_second";
	String TIMESTAMP = "timestamp";
	String HAPPEN_TIME = "happen_time";
	/**
	 * DEVICE_CONNCTED_TIMES keeps its constant spelling, but its stored value spells
	 * device_connected_times in full.
	 */
	String DEVICE_CONNCTED_TIMES = "device_connected_times";
	String DEVICE_DISCONNECTED_TIMES = "device_disconnected_times";
	String HEART_RATE = "heart_rate";
	String PHONE_NUM = "phone_num";
	String PUSH_MSG_NUM = "push_msg_num";
	/**
	 * OPEN_ID and AUTH_TYPE have upper-case values; ThirdPartyManager matches third-party rows on
	 * both of them together.
	 */
	String OPEN_ID = "OPEN_ID";
	String AUTH_TYPE = "AUTH_TYPE";
	String ALTITUDE = "altitude";
	String URL = "url";
	String PS = "ps";
	String PHONE_MODEL = "phone_model";
	String PHONE_SYSTEM_VERSION = "phone_system_version";
	String DEVICE_ID = "device_id";
	/**
	 * HAPPEN_DATE is the per-day key StatisticalInfoDBUtil uses to find, update and delete a
	 * statistics row. IS_SUBMIT with the value '0' marks the rows it still lists for upload.
	 */
	String HAPPEN_DATE = "happen_date";
	String IS_SUBMIT = "is_submit";
	String SERVER_ID = "server_id";
	String REGISTER_DATE = "register_date";
	String MONTH = "month";
	String ANGLE = "angle";
	String TOTAL_DISTANCE = "total_distance";

	String PRIVACY_FLAG = "privacy_flag";
	String BIND_TO_BONG = "bind_to_bong";

	String MESSAGE = "message";
	String KEY = "key";

	String OTA_DURATION = "ota_duration";
	String OTA_SIZE = "ota_size";
	String UPLOAD_URL = "upload_url";

}
