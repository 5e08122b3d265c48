/*
 * Shows the message text with a single button that closes the screen. Sound starts only when the
 * extra is present, and onDestroy stops the service on every way out, including back navigation.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.service.PlayMusicService;

/**
 * Find-phone alert: shows "EXTRA_MESSAGE" and, when "EXTRA_SOUND" is given, rings with
 * PlayMusicService until the user closes the alert.
 */
public class TipActivity extends BaseActivity {

    /**
     * Records that this screen started the ringing, so onDestroy stops the service only when it
     * was started here.
     */
    private boolean ringing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tip);

        ((TextView) findViewById(R.id.tip_message)).setText(getIntent().getStringExtra("EXTRA_MESSAGE"));
        findViewById(R.id.btn_tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getIntent().getStringExtra("EXTRA_SOUND") != null) {
            ringing = true;
            startService(new Intent(this, PlayMusicService.class));
        }
    }

    @Override
    protected void onDestroy() {
        if (ringing) {
            stopService(new Intent(this, PlayMusicService.class));
        }
        super.onDestroy();
    }
}
