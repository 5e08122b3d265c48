/*
 * Walks the user through turning on Bluetooth and then granting notification access, using one
 * lazily created shared instance. start() first asks for Bluetooth if it is off and stops there.
 * Otherwise it checks whether the notification listener or accessibility service is already
 * running, or whether the app appears in the system's enabled notification listeners, in which
 * case it starts the listener service. If none of these holds, a dialog offers to open the
 * matching system settings screen. The activity field is valid only during a start() call, so the
 * dialog's click handlers capture the activity themselves.
 */
package com.yf.smart.lenovo.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.ServiceUtils;
import com.yf.gattlib.ble.BleUtils;
import com.yf.gattlib.device.DeviceModel;
import com.yf.gattlib.notification.NLAccessibilityService;
import com.yf.gattlib.notification.NLService;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.util.DialogHelper;

import java.util.List;

public final class NotificationAccessHelper {
    /**
     * Initialization-on-demand holder: the instance is built on the first getInstance() call, and
     * class loading makes that construction thread-safe and one-time.
     */
    private static class Holder {
        public static final NotificationAccessHelper instance = new NotificationAccessHelper();
    }

    public static NotificationAccessHelper getInstance() {
        return Holder.instance;
    }

    private NotificationAccessHelper() {
    }

    /**
     * Set by each start() call, used by its steps and cleared when it returns; the dialog click
     * handlers keep their own reference.
     */
    private Activity activity;

    /**
     * Runs the checks in order. A pending Bluetooth request skips the notification access check
     * for this call.
     */
    public void start(Activity activity) {
        this.activity = activity;

        if(requestBluetoothEnable()){
            this.activity = null;
            return;
        }

        if(checkNotificationAccess()){

        }
        this.activity = null;
    }

    /**
     * Returns true only when Bluetooth was off and an enable request was launched; the user's
     * answer comes back to the activity's onActivityResult with request code 136.
     */
    private boolean requestBluetoothEnable(){
        boolean isEnableRequest = false;
        if (!BleUtils.isBleEnabled(activity)) {
            isEnableRequest = true;
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, 136);
        }

        return isEnableRequest;
    }

    /**
     * Returns true only when the access dialog was shown. A running listener or accessibility
     * service, or a listed entry for this package, returns false.
     */
    private boolean checkNotificationAccess(){
        boolean isEnableRequest = false;

        if(ServiceUtils.isServiceRunning(activity, NLService.class.getName()) ||
                ServiceUtils.isServiceRunning(activity, NLAccessibilityService.class.getName())){
            isEnableRequest = false;
        }else{
            final String pkg = activity.getPackageName();
            // The secure setting is a colon-separated list of flattened component names; a null or
            // empty value means no listener is enabled.
            String enabledNLStr = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
            boolean nlServiceEnabled = false;
            if(!TextUtils.isEmpty(enabledNLStr)){
                String[] allowedList = enabledNLStr.split(":");
                for(int i = 0;i < allowedList.length;i++){
                    // Entries that cannot be parsed come back null and are skipped.
                    ComponentName cn = ComponentName.unflattenFromString(allowedList[i]);
                    if (cn != null) {
                        // Matches by package only, so any component of this app counts as enabled.
                        if (TextUtils.equals(pkg, cn.getPackageName())) {
                            activity.startService(new Intent(GattApp.getInstance().getContext(), NLService.class));
                            nlServiceEnabled = true;
                            break;
                        }
                    }
                }
            }else{
                nlServiceEnabled = false;
            }

            if(!nlServiceEnabled){
                showAccessTips();
                isEnableRequest = true;
            }
        }

        return isEnableRequest;
    }

    private void showAccessTips(){
        showAccessDialog();
    }

    private void showAccessDialog() {
        // Copied into a final local because the field is cleared when start() returns, long before
        // the user taps a button.
        final Activity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        DialogHelper.showDialog(activity, R.string.access_notification_tips_title,R.string.access_notification_tips, R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        String action = Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS;
                        if(DeviceModel.isH60Prefix()){
                            action = Settings.ACTION_ACCESSIBILITY_SETTINGS;
                            Intent intent = new Intent(action);
                            activity.startActivity(intent);
                        }else{
                            Intent intent = new Intent(action);
                            List<ResolveInfo> list = activity.getPackageManager().
                                    queryIntentActivities(intent,0);
                            // Falls back to accessibility settings when no activity resolves the
                            // notification listener settings action.
                            if(list.size() <= 0){
                                action = Settings.ACTION_ACCESSIBILITY_SETTINGS;
                                intent.setAction(action);
                            }
                            activity.startActivity(intent);
                        }
                    }
                },
                R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );
    }
}
