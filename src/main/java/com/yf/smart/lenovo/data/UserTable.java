/*
 * Defines the user database schema: onCreate builds every table from hard-coded SQL, and onUpgrade
 * moves the stored version up one step at a time through upgradeToNextVersion. Other code
 * addresses tables through the name constants, so each must match the name written in the SQL
 * here. Upgrades from version 3 or below end in a full drop-and-rebuild through onCreate, which
 * already gives the newest layout, so the loop stops there. Later versions get small per-step
 * changes that must run in order. Any table that a step drops loses its rows.
 */
package com.yf.smart.lenovo.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * 创建表，以及提供表信息
 *
 */
public class UserTable extends Table {
    /**本地表名*/
    public static final String TABLE_ACHIEVEMENT = "table_achievement";
    /**
     * Each constant's string, not its Java name, is the SQL table name. Renaming one here means
     * changing the matching create and drop statements below as well.
     */
    public static final String TABLE_ACTIVITY = "table_activity";
    public static final String TABLE_APPLY_ADD_FRIEND = "table_apply_add_friend";
    public static final String TABLE_CALORIE_ITEM = "table_calorie_item";
    public static final String TABLE_CALORIE_STATISTICS = "table_calorie_statistics";
    public static final String TABLE_CAR_COURSE = "table_car_course";
    public static final String TABLE_DAILY_GAIN = "table_daily_gain";
    public static final String TABLE_FRIEND = "table_friend";
    public static final String TABLE_GOAL = "table_goal";
    public static final String TABLE_HEART_RATE = "table_heart_rate";
    public static final String TABLE_LOCATION = "table_location";
    public static final String TABLE_NOTIFICATION = "table_notification";
    public static final String TABLE_PARSE_STATUS = "table_parse_status";
    public static final String TABLE_RANKING = "table_ranking";
    public static final String TABLE_RUN = "table_run";
    public static final String TABLE_RUN_TRAINING = "table_run_training";
    public static final String TABLE_SLEEP_ITEM = "table_sleep_item";
    public static final String TABLE_SLEEP_STATISTICS = "table_sleep_statistics";
    public static final String TABLE_THIRD_PARTY = "table_third_party";

    public static final String TABLE_WATCH_FACE = "table_watchface";
    
    /**跑步关闭记录表*/
    public static final String TABLE_CAR_COURSE_ORIGINAL = "table_car_course_original";
    public static final String TABLE_CELL_LABLE = "table_cell_lable";
    public static final String TABLE_LABLE = "table_lable";
    /**
     * The three history constants have no table_ prefix in their values: the SQL names are
     * history_table, history_week_table and history_month_table.
     */
    public static final String TABLE_HISTORY_LABLE = "history_table";
    public static final String TABLE_HISTORY_WEEK_LABLE = "history_week_table";
    public static final String TABLE_HISTORY_MONTH_LABLE = "history_month_table";
    public static final String TABLE_STANDARD_RATE = "table_standard_rate";
    public static final String TABLE_SLEEP_LABLE = "table_sleep_lable";
    /**
     * Backs the key-value store in UsrConfigDbUtil, which reaches this table through a content URI
     * built from this name.
     */
    public static final String TABLE_CONFIG = "table_config";

    /**
     * Runs on a fresh database and also from the version-3 upgrade step after the old tables are
     * dropped. Every statement here must therefore describe the newest layout, and a database
     * upgraded step by step from version 4 onward should end with the same tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column types follow SQLite type affinity: varchar gets text affinity, any name
        // containing INT (bigInteger(20) included) gets integer affinity, and dateTime gets
        // numeric. The length in varchar(100) is not enforced.
        db.execSQL(
                "create table table_lable (id INTEGER PRIMARY KEY autoincrement,userId varchar(100),step integer,calorie integer,distance integer,maxRates integer,meanRates integer,minRates integer,stepProfile varchar(100),targetSteps integer,date dateTime,timeZone integer)");
        // Rows are keyed by the pair (mode, labelId), so a second row with the same mode and
        // labelId violates the primary key. The show column here is the one that the version-9
        // step adds back after the version-8 step rebuilds this table.
        db.execSQL(
                "create table table_cell_lable (distance integer,step integer,duration integer,calorie integer,userId varchar(100),startTime varchar(30),endTime varchar(30),createTime varchar(30),labelId integer,mode integer,date dateTime,minutesUrl varchar(200),mapUrl varchar(200),graphUrl varchar(200),awakeNum integer,awakeTime integer,deepTime integer,lightTime integer,timeZone integer,oldTimeZone integer,indexs integer,lngLat varchar(200),isFastWalk integer,show integer,laps integer,sportData TEXT,startTimezoneIn15Minutes integer,endTimezoneIn15Minutes integer,startTimeStamp bigInteger(20),endTimeStamp bigInteger(20),heartRateUrl varchar(200), PRIMARY KEY (`mode`, `labelId`))");
        // Keyed by (timestamp, labelId), so one label can hold several sleep segments as long as
        // their timestamps differ.
        db.execSQL(
                "create table table_sleep_lable (userId varchar(100),length integer,offset integer,sleepType integer,date dateTime,timestamp dateTime,startTime dateTime,timeZone integer,labelId integer ,PRIMARY KEY (`timestamp`, `labelId`))");

        // 月历表
        db.execSQL(
                "create table history_table (id INTEGER PRIMARY KEY autoincrement,userId varchar(30),distance integer,calorie integer,step integer,deepTime integer,lightTime integer,awakeTime integer,targetSteps integer,stepProfile varchar(100),createTime dateTime,month dateTime,date dateTime NOT NULL UNIQUE ,timeZone integer)");
        // firstDateOfWeek is NOT NULL UNIQUE, so a row without it is rejected and at most one
        // summary row exists per week start.
        db.execSQL(
                "create table history_week_table (id INTEGER PRIMARY KEY autoincrement,attainedDays integer,avgCalorieOfDay integer,avgDistanceOfDay integer,avgSleepTime integer,avgStepOfDay integer,awakeRate integer,deepRate integer,healthDays integer,lightRate integer,firstDateOfMonth dateTime,firstDateOfWeek dateTime NOT NULL UNIQUE ,timeZone integer)");
        // Same columns as history_week_table, with the same NOT NULL UNIQUE rule on
        // firstDateOfWeek rather than on firstDateOfMonth.
        db.execSQL(
                "create table history_month_table (id INTEGER PRIMARY KEY autoincrement,attainedDays integer,avgCalorieOfDay integer,avgDistanceOfDay integer,avgSleepTime integer,avgStepOfDay integer,awakeRate integer,deepRate integer,healthDays integer,lightRate integer,firstDateOfMonth dateTime,firstDateOfWeek dateTime NOT NULL UNIQUE ,timeZone integer)");

        // There is no unique key, so nothing in the schema stops two rows for the same userId and
        // date.
        db.execSQL(
                "create table table_standard_rate (id INTEGER PRIMARY KEY autoincrement,userId varchar(100),stepRate integer,date dateTime)");

        // watch face
        db.execSQL("create table table_watchface (bin_url varchar(100),img_url varchar(100),name varchar(50),bin_local_path varchar(50),upload_url varchar(100),no varchar(10),type varchar(2),authors varchar(50),download_count integer,server_id integer,firmware_type varchar(20),PRIMARY KEY ('server_id', 'firmware_type'))");

        // 成就
        db.execSQL(
                "create table table_achievement (id INTEGER PRIMARY KEY autoincrement,total_distance double,standard_days integer,active_days integer,champion_count integer,average_step integer)");
        // 目标
        db.execSQL(
                "create table table_goal (id INTEGER PRIMARY KEY autoincrement,step_count integer,happen_date integer unique)");
        // 睡眠
        db.execSQL(
                "create table table_sleep_item (id INTEGER PRIMARY KEY autoincrement,sleep_score double,deep_sleep_time integer,shallow_sleep_time integer,wake_time integer,sleep_goal integer,happen_date varchar(30)  unique)");
        // 卡路里
        db.execSQL(
                "create table table_calorie_item (id INTEGER PRIMARY KEY autoincrement,step_count integer,calorie double,sport_goal double,distance double,happen_date varchar(30)  unique)");
        // 排名
        db.execSQL(
                "create table table_ranking (id INTEGER PRIMARY KEY autoincrement,nickname varchar(50),type integer,_index integer,userId varchar(100),head_pic_url varchar(100),step_count integer)");
        // 位置
        db.execSQL(
                "create table table_location (id INTEGER PRIMARY KEY autoincrement,location_seg integer,timestamp integer,location_speed blob,is_submit integer)");
        // 通知
        db.execSQL(
                "create table table_notification (msg_create_time varchar(30),msg_head_pic_url varchar(200),msg_noti_id varchar(10),msg_noti_isread varchar(10),msg_content varchar(100),msg_title varchar(30),msg_nick_name varchar(60),msg_msg_type varchar(5),msg_noti_state varchar(30),msg_user_id varchar(100),msg_notice_type varchar(5),msg_notice_url varchar(100))");
        // 好友
        db.execSQL(
                "create table table_friend (friend_photo varchar(50),friend_name varchar(30),friend_id varchar(10),friend_rank varchar(3),friend_calories varchar(6),friend_step_count integer,friend_sex varchar(1),friend_res_date varchar(25),account varchar(25),user_id varchar(10))");
        // 好友申请
        db.execSQL(
                "create table table_apply_add_friend (apply_friends varchar(10),my_user_id varchar(10))");
        //跑步记录
        db.execSQL("create table table_run (start_time integer unique,duration integer,distance integer,steps integer,original_data varchar(16),is_submit integer)");
        // 跑步追踪
        db.execSQL(
                "create table table_run_training (run_id varchar(10) unique,happen_date varchar(22),distance  varchar(5),ps varchar(5),time varchar(5),gj_flag varchar(1),url varchar(100),start_time varchar(25),end_time varchar(25))");
        //记录骑车
        db.execSQL("create table table_car_course (count integer,happen_date varchar(30),distance  float,time integer)");
        // 跑步关闭记录
        db.execSQL(
                "create table table_car_course_original (on_time varchar(30),off_time varchar(30),on_distance  integer,off_distance  integer,cur_distance integer)");

        //活动
        db.execSQL("create table table_activity (id INTEGER PRIMARY KEY autoincrement,start_timestamp integer unique,end_timestamp integer,mode integer,step_count integer,calorie double,distance double,deep_sleep_time integer,shallow_sleep_time integer,wake_time integer,wake_count integer,locus text,graph_value text,run_detail_url text)");
        //每日步数汇总
        db.execSQL("create table table_daily_gain (id INTEGER PRIMARY KEY autoincrement,timestamp integer unique,goal integer,step_count integer,distance integer,calorie integer,hour_step text)");
       
        //解析状态
        db.execSQL("create table table_parse_status (id INTEGER PRIMARY KEY autoincrement,status blob)");
        // 配置
        db.execSQL("create table table_config (id INTEGER PRIMARY KEY autoincrement,userId vachar(30),key text unique,value_int integer,value_string text,value_blob blob)");
        // 心率
        db.execSQL("create table table_heart_rate (heart_rate integer,userId varchar(30),timestamp text unique,heart_rate_second bigInteger(20),heart_rate_timezone integer,date datetime)");
        // 第三方同步
        db.execSQL("CREATE TABLE IF NOT EXISTS table_third_party (OPEN_ID varchar(100),AUTH_TYPE varchar(30),SYNC_TIME integer, PRIMARY KEY ('OPEN_ID', 'AUTH_TYPE'))");
    }

    /**
     * Applies one step per version from oldVersion up to newVersion - 1, each step taking the
     * schema from version i to i + 1. Example: 5 to 10 runs steps 5, 6, 7, 8 and 9. Starting from
     * 1 runs steps 1 and 2, which do nothing, then step 3, which rebuilds everything and ends the
     * loop.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upper bound is exclusive because step i upgrades from version i, so the last step
        // run is newVersion - 1.
        for (int i = oldVersion; i < newVersion; i++) {
            upgradeToNextVersion(db, i);
            // 版本3的升级已按onCreate重建了最新的全部表
            if (i == 3) {
                // Going on after the rebuild would replay steps 4 to 9 on tables that already have
                // their final shape. For example, step 5 would try to add heartRateUrl to
                // table_cell_lable a second time.
                break;
            }
        }
    }

    /**
     * The cases are not in numeric order (9 comes last), but each ends in break, so exactly one
     * step runs per call.
     */
    private void upgradeToNextVersion(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
            // Step 8 to 9: table_cell_lable is dropped with all its rows and recreated with
            // heartRateUrl but without the show column. Step 9 then adds show, so the two steps
            // must run in this order.
            case 8: 
                db.execSQL("DROP TABLE IF EXISTS table_cell_lable");
                // 历史记录
                db.execSQL("create table table_cell_lable (distance integer,step integer,duration integer,calorie integer,userId varchar(100),startTime varchar(30),endTime varchar(30),createTime varchar(30),labelId integer,mode integer,date dateTime,minutesUrl varchar(200),mapUrl varchar(200),graphUrl varchar(200),awakeNum integer,awakeTime integer,deepTime integer,lightTime integer,timeZone integer,oldTimeZone integer,indexs integer,lngLat varchar(200),isFastWalk integer,laps integer,sportData TEXT,startTimezoneIn15Minutes integer,endTimezoneIn15Minutes integer,startTimeStamp bigInteger(20),endTimeStamp bigInteger(20),heartRateUrl varchar(200), PRIMARY KEY (`mode`, `labelId`))");
                break;
            // Step 7 to 8: replaces the watch face table made by step 4 with one keyed by
            // (server_id, firmware_type), and stored watch faces are lost.
            case 7:
                db.execSQL("DROP TABLE IF EXISTS table_watchface");
                db.execSQL("CREATE TABLE IF NOT EXISTS table_watchface(bin_url varchar(100),img_url varchar(100),name varchar(50),bin_local_path varchar(50),upload_url varchar(100),no varchar(10),type varchar(2),authors varchar(50),download_count integer,server_id integer,firmware_type varchar(20),PRIMARY KEY ('server_id', 'firmware_type'))");
                break;
            // Step 6 to 7 adds the third-party sync table keyed by (OPEN_ID, AUTH_TYPE). IF NOT
            // EXISTS leaves an existing table and its rows untouched.
            case 6:
                db.execSQL("CREATE TABLE IF NOT EXISTS table_third_party (OPEN_ID varchar(100),AUTH_TYPE varchar(30),SYNC_TIME integer,PRIMARY KEY ('OPEN_ID', 'AUTH_TYPE'))");
                break;
            // Step 5 to 6 adds the column in place, so existing rows keep their data and read
            // heartRateUrl as null.
            case 5:
                db.execSQL("ALTER TABLE table_cell_lable ADD heartRateUrl varchar(200)");
                break;
            // Step 4 to 5 creates the first watch face table, with no firmware_type and no primary
            // key. Step 7 later drops and rebuilds it.
            case 4: 
                db.execSQL("CREATE TABLE IF NOT EXISTS table_watchface (bin_url varchar(100),img_url varchar(100),name varchar(50),bin_local_path varchar(50),upload_url varchar(100),no varchar(10),type varchar(2),authors varchar(50),download_count integer,server_id integer)");
                break;
            // Step 3 to 4 discards all data in the listed tables. IF EXISTS lets each drop succeed
            // whatever subset of tables the old database had.
            case 3:  
                db.execSQL("DROP TABLE IF EXISTS table_heart_rate");
                db.execSQL("DROP TABLE IF EXISTS table_config");
                db.execSQL("DROP TABLE IF EXISTS table_location");
                db.execSQL("DROP TABLE IF EXISTS table_notification");
                db.execSQL("DROP TABLE IF EXISTS table_lable");
                db.execSQL("DROP TABLE IF EXISTS table_cell_lable");
                db.execSQL("DROP TABLE IF EXISTS table_achievement");
                db.execSQL("DROP TABLE IF EXISTS table_activity");
                db.execSQL("DROP TABLE IF EXISTS table_apply_add_friend");
                db.execSQL("DROP TABLE IF EXISTS table_calorie_item");
                db.execSQL("DROP TABLE IF EXISTS table_car_course");
                db.execSQL("DROP TABLE IF EXISTS table_calorie_statistics");
                db.execSQL("DROP TABLE IF EXISTS table_car_course_original");
                db.execSQL("DROP TABLE IF EXISTS table_daily_gain");
                db.execSQL("DROP TABLE IF EXISTS table_friend");
                db.execSQL("DROP TABLE IF EXISTS history_table");
                db.execSQL("DROP TABLE IF EXISTS history_month_table");
                db.execSQL("DROP TABLE IF EXISTS table_sleep_lable");
                db.execSQL("DROP TABLE IF EXISTS history_week_table");
                db.execSQL("DROP TABLE IF EXISTS table_sleep_item");
                db.execSQL("DROP TABLE IF EXISTS table_ranking");
                db.execSQL("DROP TABLE IF EXISTS table_run");
                db.execSQL("DROP TABLE IF EXISTS table_run_training");
                db.execSQL("DROP TABLE IF EXISTS table_goal");
                db.execSQL("DROP TABLE IF EXISTS table_sleep_statistics");
                db.execSQL("DROP TABLE IF EXISTS table_parse_status");
                db.execSQL("DROP TABLE IF EXISTS table_standard_rate");
                // Creating only after every drop keeps onCreate's plain create table statements
                // from failing on a table that already exists.
                onCreate(db);
                break;

            // Step 9 to 10: heart rate data is discarded and the table is recreated with a unique
            // timestamp. show is added with ALTER, so existing table_cell_lable rows stay and read
            // show as null.
            case 9:
                db.execSQL("DROP TABLE IF EXISTS table_heart_rate");
                db.execSQL("create table table_heart_rate (heart_rate integer,userId varchar(30),timestamp text unique,heart_rate_second bigInteger(20),heart_rate_timezone integer,date datetime)");
                db.execSQL("ALTER TABLE table_cell_lable ADD show integer");
                break;
            // Versions 1 and 2, and any version of 10 or above, have no schema change of their
            // own.
            default:
                break;
        }
    }

}
