package com.yf.smart.lenovo.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.yf.gattlib.client.transaction2.BoolCallback;
import com.yf.gattlib.client.transaction2.SetConfigTransaction;
import com.yf.gattlib.client.transaction.WriteDataTransaction;
import com.yf.smart.lenovo.sync.DeviceModel;
import com.yf.smart.lenovo.sync.DeviceModelUtil;

public class AlarmBaseActivity extends BaseActivity {
    @SuppressWarnings("unused")
    private final String tag = "AlarmClockBaseActivity";
    protected final int requestCode1001 = 1001;
    protected final int requestCode1002 = 1002;
    protected final int requestCode1003 = 1003;
    protected final int requestCode1004 = 1004;
    protected Typeface typeface;
    protected final int requestCode1005 = 1005;
    protected final int requestCode1006 = 1006;
    protected final int requestCode1007 = 1007;
    protected final int requestCode1008 = 1008;
    protected final int requestCode1009 = 1009;
    protected final int requestCode1010 = 1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, so subclasses have to call super.onCreate
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/dincond_bold.otf");
    }
    @Override
    protected void showToast(final int stringId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AlarmBaseActivity.this.getApplicationContext(), AlarmBaseActivity.this.getResources().getString(stringId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 发送闹钟数据
     *
     * @param callback 回调
     * @param alarmTime  时间，高8位为小时，低8位为分钟
     * @param repeatDays 重复日期（按位表示）
     */
    protected void sendAlarm(BoolCallback callback, int alarmTime, int repeatDays, int slot) {
        DeviceModel currentModel = DeviceModelUtil.getCurrentModel();
        // Models not listed here send nothing, and this method never invokes the callback for
        // them.
        switch (currentModel) {
            case NOW:
            case G02:
            case NOW2:
            case G03:
            case SO2:
            case B08:
            case JOROTO_NOW2:
                sendAlarmWithDays(callback, alarmTime, repeatDays, slot);
                break;
            case XH3:
            case XH3S:
            case G10:
            case WD03:
                sendAlarmOnDevice(callback, alarmTime, repeatDays, slot);
                break;
        }
    }

    /**
     * 发送闹钟数据
     *
     * @param callback 回调
     * @param alarmTime  时间，高8位为小时，低8位为分钟
     * @param repeatDays 重复日期（按位表示）
     */
    protected void sendAlarmWithDays(BoolCallback callback, int alarmTime, int repeatDays, int slot) {
        // The 14-byte day table is written together with slot.
        byte[] datas = InitData(alarmTime, repeatDays);
        new WriteDataTransaction(callback, datas, slot).execute();
    }

    /**
     * 发送闹钟数据
     *
     * @param callback 回调
     * @param alarmTime  时间，高8位为小时，低8位为分钟
     * @param repeatDays 重复日期（按位表示）
     */
    protected void sendAlarmOnDevice(BoolCallback callback, int alarmTime, int repeatDays, int slot) {
        // Bytes are sent as hour, minute, slot, repeat mask, each cut to its low 8 bits; for
        // example, alarmTime 0x071E gives hour 7 and minute 30.
        SetConfigTransaction transaction = new SetConfigTransaction((byte) (alarmTime >> 8), (byte) (alarmTime & 0XFF), (byte) slot, (byte) repeatDays, callback);
        transaction.execute();
    }

    /**
     * 将时间和重复日期转换为byte[]，repeatDays的第0~6位对应一周的七天，无效时间写0xff
     *
     * @param alarmTime  时间，高8位为小时，低8位为分钟
     * @param repeatDays 重复日期（按位表示）
     */
    private byte[] InitData(int alarmTime, int repeatDays) {
        // A negative alarmTime gives a negative hour here, so it takes the invalid-time path.
        int hour = alarmTime >> 8;
        int num = alarmTime & 0X00FF;
        // An hour or minute outside the valid range turns every enabled day into 0xff, the same
        // value as a disabled day.
        if (hour < 0 || hour >= 24) {
            hour = 0xff;
            num = 0xff;
        } else {
            if (num < 0 || num >= 60) {
                hour = 0xff;
                num = 0xff;
            }
        }
        // Seven days times (hour, minute), with day i at bytes 2i and 2i+1. Only bits 0 to 6 of
        // repeatDays are read. For example, repeatDays 0x05 at 07:30 fills bytes 0, 1, 4 and 5 with 7 and
        // 30, and every other byte with 0xff.
        byte[] datas = new byte[14];
        for (int i = 0; i < 7; i++) {
            int b = (repeatDays >> i) & 0x01;
            if (b == 1) {
                datas[2 * i] = (byte) hour; // 写时
                datas[2 * i + 1] = (byte) num; // 写分
            } else {
                datas[2 * i] = (byte) 0xff;
                datas[2 * i + 1] = (byte) 0xff;
            }
        }

        return datas;
    }
}
