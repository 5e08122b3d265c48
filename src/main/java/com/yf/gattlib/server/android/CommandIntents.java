package com.yf.gattlib.server.android;

import android.content.Intent;

import com.yf.gattlib.app.GattApp;

public final class CommandIntents {
    /**
     * Create an intent with given command code
     * @param commandCode command code
     * @return An Intent instance that have command code
     */
    public static Intent create(String commandCode){
        // The package restriction keeps the intent inside this app; the "code" extra is what
        // CommandExecutor dispatches on.
        Intent i = new Intent("com.yf.gattlib.intent.action.GATT_SERVICE");
        i.setPackage(GattApp.getInstance().getContext().getPackageName());
        i.putExtra("code", commandCode);
        return i;
    }
}
