/*
 * Defines the schema of the root database: watch faces, reminders, basic statistics, connected
 * devices and the key-value config table. onCreate builds all five tables for a fresh database,
 * while onUpgrade steps through the versions one at a time and adds the config table when coming
 * from version 1. Each step also registers two default white-list apps and broadcasts an update
 * intent, so an upgrade that spans two versions does that work twice.
 */
package com.yf.smart.lenovo.data;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.util.LogUtils;

public class RootTable extends Table {
  /**
   * 手表表盘表
   */
  public static final String TABLE_WATCHFACE = "table_watchface";

  /**
   * 事项提醒  表格
   */
  public static final String TABLE_REMINDER = "table_reminder";

  /**
   * 基础统计数据 表格
   */
  public static final String TABLE_BASIC_STATISTICS = "table_basic_statistics";

  /**
   * 蓝牙设备列表.
   */
  public static final String TABLE_DEVICE = "table_device";

  /**
   * 存储简单键值，支持int/blob/String
   */
  public static final String TABLE_CONFIG = "table_config";

  /**
   * The config table created here is identical to the one added in upgradeToNextVersion, so a
   * fresh database and an upgraded one end with the same schema.
   */
  @Override public void onCreate(SQLiteDatabase db) {
    db.execSQL("create table "
        + TABLE_WATCHFACE
        + " (bin_url varchar(100),"
        + "img_url varchar(100),"
        + "name varchar(50),"
        + "bin_local_path varchar(50),"
        + "upload_url varchar(100),"
        + "no varchar(10),"
        + "type varchar(2),"
        + "authors varchar(50),"
        + "download_count integer,"
        + "server_id integer)");

    /**
     * 创建事项提醒表格
     */
    db.execSQL("create table "
        + TABLE_REMINDER
        + " ("
        + "id INTEGER PRIMARY KEY autoincrement,"
        + "reminder_year varchar(50),"
        + "reminder_month varchar(50),"
        + "reminder_day varchar(50),"
        + "reminder_hour varchar(50),"
        + "reminder_min varchar(50),"
        + "reminder_time varchar(50),"
        + "reminder_date_time varchar(50),"
        + "reminder_msg varchar(50)"
        + ")");

    /**
     * 创建基础统计数据表格
     */
    db.execSQL("create table "
        + TABLE_BASIC_STATISTICS
        + " ("
        + "phone_model varchar(10),"
        + "phone_num varchar(13),"
        + "phone_system_version varchar(10),"
        + "device_id varchar(30),"
        + "app_version varchar(10),"
        + "device_firme_version varchar(30),"
        + "device_connected_times varchar(4),"
        + "device_disconnected_times varchar(4),"
        + "push_msg_num varchar(6),"
        + "sync_data_num varchar(3),"
        + "happen_date varchar(25),"
        + "is_submit varchar(1)"
        + ")");
    // 已连接设备列表
    db.execSQL(
        "create table " + TABLE_DEVICE + " (mid varchar(20)," + "name text" + ")");

    // 存储键值对的存储。
    db.execSQL("create table "
        + TABLE_CONFIG
        + " (id INTEGER PRIMARY KEY autoincrement,"
        + "key text unique,"
        + "value_int integer,"
        + "value_string text,"
        + "value_blob blob"
        + ")");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    LogUtils.logDefault("RootTable oldVersion = " + oldVersion + " newVersion = " + newVersion);
    // Goes through each intermediate version: going from 1 to 3 runs step 1, which creates
    // table_config, then step 2, which changes no schema, and registers the white list twice.
    while (oldVersion < newVersion) {
      upgradeToNextVersion(db, oldVersion);
      // 增加默认的白名单列表
      upgradeDefaultWhiteListToNextVersion();
      oldVersion++;
    }
  }

  private void upgradeDefaultWhiteListToNextVersion() {
    // Registers the two default apps; the broadcast that follows tells listeners the white list
    // has changed.
    WhiteApp.addWhiteApp("com.yf.smart.sms");
    WhiteApp.addWhiteApp("com.yf.smart.phone");
    Intent intent = new Intent();
    intent.setAction("com.yf.gattlib.intent.action.ACTION_UPDATE_WHITE_APP");
    IntentBroadcaster.getInstance().sendBroadcast(intent);
  }

  private void upgradeToNextVersion(SQLiteDatabase db, int oldVersion) {
    // Only version 1 needs a schema change; every other version falls to default and does nothing.
    switch (oldVersion) {
      case 1:
        db.execSQL("create table "
            + TABLE_CONFIG
            + " (id INTEGER PRIMARY KEY autoincrement,"
            + "key text unique,"
            + "value_int integer,"
            + "value_string text,"
            + "value_blob blob"
            + ")");
        break;
      default:
        break;
    }
  }
}
