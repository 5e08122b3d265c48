/*
 * Registers the passive GATT transactions the app answers when the band sends data on its own. A
 * find-phone request opens TipActivity naming the band, a command code is rebroadcast as an
 * intent, and read data is saved as the night alarm and sent as a local broadcast. Which
 * keep-alive and notification transactions are registered depends on the device manager's NLS
 * support flags, read at the time of the call.
 */
package com.yf.smart.lenovo.sync;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.client.transaction.CommandTransaction;
import com.yf.gattlib.client.transaction.LogTransaction;
import com.yf.gattlib.client.transaction.NlsCommandTransaction;
import com.yf.gattlib.client.transaction.NlsStatusCommandTransaction;
import com.yf.gattlib.client.transaction.TransactionContext;
import com.yf.gattlib.client.transaction2.BatteryTransaction;
import com.yf.gattlib.client.transaction2.KeepAliveTransaction;
import com.yf.gattlib.client.transaction2.ReadDataCommand;
import com.yf.gattlib.client.transaction2.ResetCacheTransaction;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.activity.TipActivity;
import com.yf.smart.lenovo.util.SettingsUtils;

public final class DeviceCommandRegistry
{
    private static final String TAG = DeviceCommandRegistry.class.getSimpleName();

    /**
     * Every transaction is handed to the shared TransactionContext singleton; nothing here removes
     * earlier registrations.
     */
    public static void registerTransactions()
    {
        LogUtils.logError(TAG, "addTransactions");
        final TransactionContext context = TransactionContext.getInstance();

        context.registerPassive(new ResetCacheTransaction());

        context.registerPassive(new LogTransaction()
        {
            // The band asks to find the phone: show a tip naming the band.
            @Override
            protected void onFindPhone(String deviceAddress)
            {
                Intent intent = new Intent(GattApp.getInstance().getContext(), TipActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice remoteDevice = adapter.getRemoteDevice(deviceAddress);
                String deviceName = remoteDevice.getName();
                String target;
                // Falls back to the raw address when the band reports no name, so a band with a
                // null or empty name yields a message like "finding_phone" formatted with its
                // address.
                if (TextUtils.isEmpty(deviceName))
                {
                    target = deviceAddress;
                } else
                {
                    target = deviceName;
                }
                intent.putExtra("EXTRA_MESSAGE", GattApp.getInstance().getContext().getString(R.string.finding_phone, target));

                // The sound is passed as the raw resource id converted to a string, so the
                // receiving activity must parse it back to an int.
                intent.putExtra("EXTRA_SOUND", String.valueOf(R.raw.tip_music));
                LogDispatcher.logIfEnabled("DeviceControlUtil: receive msg");
                LogUtils.logError(TAG,"DeviceControlUtil: receive msg");
                IntentBroadcaster.getInstance().startActivity(intent);
            }
        });

        context.registerPassive(new CommandTransaction()
        {
            @Override
            protected void handleCode(int operationType)
            {
                // The operation code from the band is forwarded unchanged in OPERATION_TYPE
                // through IntentBroadcaster, not through LocalBroadcastManager.
                Intent intent = new Intent("pl.gatti.dgcam.ACTION_TAKE");
                intent.putExtra("OPERATION_TYPE", operationType);
                IntentBroadcaster.getInstance().sendBroadcast(intent);
            }
        });

        context.registerPassive(new ReadDataCommand()
        {

            @Override
            protected void handleData(byte[] data)
            {
                // The bytes are stored through SettingsUtils first, so receivers of the broadcast
                // below can already read the saved alarm.
                SettingsUtils.setNightAlarm(data);
                Intent intent = new Intent("pl.gatti.disturb.ACTION_TAKE");
                intent.putExtra("OPERATION_TYPE_DISTURB", data);
                // LocalBroadcastManager delivers only to receivers registered in this process.
                LocalBroadcastManager.getInstance(GattApp.getInstance().getContext()).sendBroadcast(intent);
            }
        });

        // Only the case of NLS supported without NLS status support gets the plain NLS
        // transaction. Every other combination, including neither flag set, gets keep-alive,
        // battery and NLS status transactions; for example both flags true takes the else branch.
        if (GattApp.getInstance().getDeviceManager().isNlsSupported() && !GattApp.getInstance().getDeviceManager().isNlsStatusSupported())
        {
            context.registerPassive(new NlsCommandTransaction());
        } else
        {
            context.registerPassive(new KeepAliveTransaction());
            context.registerPassive(new BatteryTransaction());
            context.registerPassive(new NlsStatusCommandTransaction());
        }
    }
}
