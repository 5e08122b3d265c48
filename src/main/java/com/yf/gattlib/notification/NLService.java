/*
 * Each posted or removed notification is wrapped as a StatusNotification and passed to
 * NotificationSender with the router and a reason string, "posted" or "removed". Separately, a
 * receiver lives from onCreate to onDestroy and turns the int extra of each command broadcast into
 * either a music volume step or one press of a media key.
 */
package com.yf.gattlib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

/**
 * Hears the phone's notifications and hands each one to the notification chain; also presses the
 * media keys the watch asks for (NLSERVICE_COMMAND).
 */
public class NLService extends NotificationListenerService {

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "command" extra reads as 0, which pressKey ignores.
            pressKey(intent.getIntExtra("command", 0));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(commandReceiver, new IntentFilter("com.yf.gattlib.intent.action.NLSERVICE_COMMAND"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationSender.sendNotification(NotificationRouter.getInstance(), new StatusNotification(sbn), "posted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        NotificationSender.sendNotification(NotificationRouter.getInstance(), new StatusNotification(sbn), "removed");
    }

    private void pressKey(int keyCode) {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The two volume keys are not sent as key events; they step the music stream up or down by
        // one, and flags 0 means no FLAG_SHOW_UI is passed.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        } else if (keyCode != 0) {
            // Any other nonzero code becomes a down event followed by an up event with the same
            // timestamps, which together make one press of that media key.
            long now = SystemClock.uptimeMillis();
            audio.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
            audio.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        }
    }
}
