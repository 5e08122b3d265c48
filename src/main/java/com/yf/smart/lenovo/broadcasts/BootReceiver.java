/*
 * Forwards the boot broadcast: it passes event 1 to the app service manager, then lets the
 * inherited boot receiver handle the intent.
 */
package com.yf.smart.lenovo.broadcasts;

import android.content.Context;
import android.content.Intent;

import com.yf.smart.lenovo.util.AppServiceManager;

public class BootReceiver extends com.yf.gattlib.boot.BootReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppServiceManager.getInstance().handleEvent(1);
        super.onReceive(context, intent);
    }
}
