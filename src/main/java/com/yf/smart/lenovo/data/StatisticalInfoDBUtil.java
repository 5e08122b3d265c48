/*
 * Keeps one row of daily usage counters per happen_date (device connects and disconnects, pushed
 * messages, data syncs) in the provider's root table_basic_statistics table, and lists rows not
 * yet submitted. Each public update method reads the day's model through getStatisInfoByDate. That
 * method falls back to a model with every counter at "0" when no row exists. The update method
 * then raises one counter and hands the model to addStaticInfo, which updates the row for that
 * date if one exists and inserts one otherwise. Phone and device fields are refilled from Build
 * and AppHelper on every read, so each save overwrites them with current values.
 */
package com.yf.smart.lenovo.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.DateTimeUtils;
import com.yf.smart.lenovo.data.models.StatisticalInfoModel;
import com.yf.smart.lenovo.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class StatisticalInfoDBUtil {


    private final String TAG = "StatisticalInfoDBUtil";
    private ContentResolver contentResolver;
    private Context context;
    /**
     * Same URI that UriHelper.getRootTable("table_basic_statistics") would build: the authority,
     * the root database segment, then the table name.
     */
    private Uri uri = Uri.parse("content://com.yf.smart.lenovogo.data.YFProvider/root/table_basic_statistics");
    private AppHelper commons;

    public StatisticalInfoDBUtil(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        commons = new AppHelper();
    }

    /**
     * 最基本方法 ，根据输入的日期查找数据，若没有查找到，则为默认值
     */
    private StatisticalInfoModel getStatisInfoByDate(String date) {
        StatisticalInfoModel model = new StatisticalInfoModel();
        // Only the first row matching the date is read into the model.
        Cursor cursor = contentResolver.query(uri, null, TableKey.HAPPEN_DATE + " = ? ", new String[]{date}, null);
        if (cursor != null && cursor.moveToFirst()) {
            model.read(cursor);
        } else {
            //若数据库中没查找到，则使用默认值
            model.setDEVICE_CONNCTED_TIMES("0");
            model.setDEVICE_DISCONNECTED_TIMES("0");
            model.setPUSH_MSG_NUM("0");
            model.setSYNC_DATA_NUM("0");
            // The date is set so that addStaticInfo can key its existence check and its update on
            // it, even for a day that has never been stored.
            model.setHAPPEN_DATE(date);
            model.setIS_SUBMIT("0");
        }
        //手机及设备相关信息每次读取时重新填充
        model.setPHONE_MODEL(Build.MODEL);
        String number = commons.getMobileNum(context);
        model.setPHONE_NUM(number);
        model.setPHONE_SYSTEM_VERSION(Build.VERSION.RELEASE);
        model.setDEVICE_ID(commons.getDeviceId());
        model.setAPP_VERSION(commons.getVersionName(context));
        model.setDEVICE_FIRME_VERSION(commons.getFirmwareVersion());
        // Closed after the model is filled, in both branches, because the cursor can be open even
        // when moveToFirst found no row.
        if (cursor != null) {
            cursor.close();
        }
        return model;
    }

    /**
     * True when at least one row has this date; the cursor is closed on both return paths.
     */
    private boolean isHaveThisData(String date) {
        Cursor cursor = contentResolver.query(uri, null, TableKey.HAPPEN_DATE + " = ? ", new String[]{date}, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    public boolean delStaticInfoByDate(String date) {
        // True only if the delete matched at least one row; a date with no row gives false.
        int delete = contentResolver.delete(uri, TableKey.HAPPEN_DATE + " = ? ", new String[]{date});
        return delete > 0;
    }

    /**
     * 保存更改：若该日期的数据已存在则更新，否则插入
     */
    private void addStaticInfo(StatisticalInfoModel model) {
        // The model's own date selects both the existence check and the row to update, so a model
        // read for one date is saved back to that same date.
        String date = model.getHAPPEN_DATE();
        ContentValues cv = new ContentValues();
        model.writeTo(cv);
        if (isHaveThisData(date)) {
            contentResolver.update(uri, cv, TableKey.HAPPEN_DATE + " = ? ", new String[]{date});
        } else {
            contentResolver.insert(uri, cv);
        }
    }

    /**
     * 更新当天记录中的设备ID和固件版本
     */
    public void updateDeviceIdAndFrimeVersion() {
        String deviceId = GattApp.getInstance().getDeviceConfig().getDeviceInfo().getDeviceId();
        String frimeVersion = GattApp.getInstance().getDeviceConfig().getDeviceInfo().getFirmwareVersion();
        StatisticalInfoModel statisInfoByDate = getStatisInfoByDate(DateTimeUtils.getCurrentDate());
        statisInfoByDate.setDEVICE_ID(deviceId);
        statisInfoByDate.setDEVICE_FIRME_VERSION(frimeVersion);
        // When either value is empty the method returns before anything is cached or saved, so the
        // changes made to the model above are dropped.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(frimeVersion)) {
            return;
        }
        // Cached through the same AppHelper that getStatisInfoByDate reads the device ID and
        // firmware version from.
        commons.setDeviceId(deviceId);
        commons.setFirmwareVersion(frimeVersion);
        addStaticInfo(statisInfoByDate);
    }

    public void updateBLEDisconnectNum(String date) {
        StatisticalInfoModel statisInfoByDate = getStatisInfoByDate(date);
        String dISCONNECTED_TIMES = statisInfoByDate.getDEVICE_DISCONNECTED_TIMES();
        // Trace: with no stored row the default "0" becomes "1"; a stored "4" becomes "5"; an
        // empty stored value is reset to "0" and this event is not counted. A non-numeric value
        // makes Integer.parseInt throw NumberFormatException before anything is saved.
        if (TextUtils.isEmpty(dISCONNECTED_TIMES)) {
            statisInfoByDate.setDEVICE_DISCONNECTED_TIMES("0");
        } else {
            String s = String.valueOf(Integer.parseInt(dISCONNECTED_TIMES) + 1);
            statisInfoByDate.setDEVICE_DISCONNECTED_TIMES(s);
        }
        addStaticInfo(statisInfoByDate);
    }

    public void updateBLEConnectNum(String date) {
        StatisticalInfoModel statisInfoByDate = getStatisInfoByDate(date);
        String cONNCTED_TIMES = statisInfoByDate.getDEVICE_CONNCTED_TIMES();
        // Same read, increment and save steps as the disconnect counter, applied to
        // device_connected_times.
        if (TextUtils.isEmpty(cONNCTED_TIMES)) {
            statisInfoByDate.setDEVICE_CONNCTED_TIMES("0");
        } else {
            String s = String.valueOf(Integer.parseInt(cONNCTED_TIMES) + 1);
            statisInfoByDate.setDEVICE_CONNCTED_TIMES(s);
        }
        addStaticInfo(statisInfoByDate);
    }

    public void updatePushMsgNum(String date) {
        StatisticalInfoModel statisInfoByDate = getStatisInfoByDate(date);
        String pUSH_MSG_NUM = statisInfoByDate.getPUSH_MSG_NUM();
        // Same steps for the pushed-message counter.
        if (TextUtils.isEmpty(pUSH_MSG_NUM)) {
            statisInfoByDate.setPUSH_MSG_NUM("0");
        } else {
            String s = String.valueOf(Integer.parseInt(pUSH_MSG_NUM) + 1);
            statisInfoByDate.setPUSH_MSG_NUM(s);
        }
        addStaticInfo(statisInfoByDate);
    }

    public void updateSyncDataNum(String date) {
        StatisticalInfoModel statisInfoByDate = getStatisInfoByDate(date);
        String sYNC_DATA_NUM = statisInfoByDate.getSYNC_DATA_NUM();
        // Same steps for the sync counter.
        if (TextUtils.isEmpty(sYNC_DATA_NUM)) {
            statisInfoByDate.setSYNC_DATA_NUM("0");
        } else {
            String s = String.valueOf(Integer.parseInt(sYNC_DATA_NUM) + 1);
            statisInfoByDate.setSYNC_DATA_NUM(s);
        }
        addStaticInfo(statisInfoByDate);
    }

    /**
     * @param isCurrentDate true 查找当前日期数据 false 查找当前日期以外的数据
     */
    public List<StatisticalInfoModel> getAllUnuploadStatisInfo(boolean isCurrentDate) {
        List<StatisticalInfoModel> list = new ArrayList<>();
        // Built as a raw SQL string with no bound arguments. True yields happen_date = '<today>'
        // AND is_submit = '0'; false turns the operator into != so that only other days still
        // marked unsubmitted match.
        String selection = TableKey.HAPPEN_DATE + (isCurrentDate ? " " : " !")
                + "= '" + DateTimeUtils.getCurrentDate() + "' AND "
                + TableKey.IS_SUBMIT + " = '0' ";
        Cursor cursor = contentResolver.query(uri, null, selection, null, null);
        // moveToNext from the cursor's starting position visits every row, beginning with the
        // first.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                StatisticalInfoModel model = new StatisticalInfoModel();
                //手机及设备相关信息每次读取时重新填充
                model.read(cursor);
                // Because these fields are overwritten for every row, rows from past days report
                // the current phone, app and device details rather than the values from when they
                // were counted.
                model.setPHONE_MODEL(Build.MODEL);
                model.setPHONE_NUM(commons.getMobileNum(context));
                model.setPHONE_SYSTEM_VERSION(Build.VERSION.RELEASE);
                model.setDEVICE_ID(commons.getDeviceId());
                model.setAPP_VERSION(commons.getVersionName(context));
                model.setDEVICE_FIRME_VERSION(commons.getFirmwareVersion());
                list.add(model);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

}
