/*
 * Lets the user set the swim pool length, kept between 10 and 200. The field starts from the
 * stored swim_pool_len preference, default 25. The previous and next buttons step it by 5 or snap
 * it to a bound. Finish checks the range and sends the length with SetTimestampCommand. Only when
 * the command reports success is that length stored and the screen closed; on error a toast is
 * shown and the screen stays open.
 */
package com.yf.smart.lenovo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.transaction2.SetTimestampCommand;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.util.SettingsUtils;

/**
 * 游泳设置
 */

public class SwimSettingActivity extends BaseActivity implements View.OnClickListener {
    private View goalInclude;
    private EditText lengthEdit;
    private TextView tipView;

    /**
     * Shared GATT preferences; they keep swim_pool_len between visits.
     */
    private GattPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_swim_setting);
        onDone();
    }

    private void onDone() {
        preferences = GattApp.getInstance().getPreferences();
        goalInclude = findViewById(R.id.goal_include);
        Button btnLeft = (Button) goalInclude.findViewById(R.id.at_btn_left);
        btnLeft.setOnClickListener(this);
        TextView tvTitle = (TextView) goalInclude.findViewById(R.id.at_tv_title);
        tvTitle.setText(R.string.option_swim);

        Button btnFinish = (Button) findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(this);
        ImageButton ibLast = (ImageButton) findViewById(R.id.ib_last);
        ibLast.setOnClickListener(this);
        ImageButton ibNext = (ImageButton) findViewById(R.id.ib_next);
        ibNext.setOnClickListener(this);
        lengthEdit = (EditText) findViewById(R.id.editview);
        // Falls back to 25 when nothing is stored.
        setPoolLength(preferences.getInt("swim_pool_len", 25));

        tipView = (TextView) findViewById(R.id.text_swim_len_tip);
        // The tip appends 25 formatted by SettingsUtils.formatAltitude with 0 decimals.
        tipView.setText(getText(R.string.swim_len_tip) + SettingsUtils.formatAltitude(25.0, SwimSettingActivity.this, 0, ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.at_btn_left:
                finish();
                break;
            case R.id.btn_finish:
                saveLength();
                break;
            case R.id.ib_last:
                // Step down: 25 becomes 20. A value of 10 or less, or above 200, snaps to 10. An
                // empty field reads as 0 and also gives 10.
                if (getInputLength() <= 10 || getInputLength() > 200) {
                    setPoolLength(10);
                } else {
                    setPoolLength(getInputLength() - 5);
                }
                break;
            case R.id.ib_next:
                // Step up: 25 becomes 30. A value below 10, or 200 and above, snaps to 200, so an
                // empty field gives 200.
                if (getInputLength() < 10 || getInputLength() >= 200) {
                    setPoolLength(200);
                } else {
                    setPoolLength(getInputLength() + 5);
                }
                break;
        }
    }

    private void setPoolLength(int length) {
        // The value passes through roundAltitude with 0 decimals and is cast to int before
        // display.
        lengthEdit.setText("" + (int) SettingsUtils.roundAltitude(length, 0));
        // Moves the cursor to the end of the new text.
        lengthEdit.setSelection(lengthEdit.getText().toString().length());
    }

    private void saveLength() {
        // Bounds are inclusive: 10 and 200 are accepted, while 9 or 201 show the range toast and
        // nothing is sent.
        if (getInputLength() > 200 || getInputLength() < 10) {
            showToastForDuration(getString(R.string.swim_input_len_tip,
                    SettingsUtils.formatAltitude(10.0, SwimSettingActivity.this, 0, ""),
                    SettingsUtils.formatAltitude(200.0, SwimSettingActivity.this, 0, ""))
                    , 1000);
            return;
        }

        final int length = getInputLength();
        // Both callbacks move onto the UI thread before touching views or finishing.
        new SetTimestampCommand(length, new SetTimestampCommand.TimeCallback() {
            @Override public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // The length stored here is the value that was sent, not read from the
                        // field again.
                        LogUtils.log("SwimSettingActivity", "set swimPoolLen success len = " + length);
                        preferences.putInt("swim_pool_len", length);
                        showToastForDuration(getString(R.string.set_success), 1000);
                        finish();
                    }
                });
            }

            @Override public void onError() {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // On failure nothing is stored and the screen stays open so the user can
                        // try again.
                        LogUtils.log("SwimSettingActivity", "set swimPoolLen failed");
                        showToastForDuration(getString(R.string.sync_fail), 1000);
                    }
                });
            }
        }).send();
    }

    /**
     * Parses the text as a double, rounds it with roundShortDistance to 0 decimals and truncates
     * it to int. Empty text gives 0, which saveLength rejects as below 10.
     */
    private int getInputLength() {
        String content = lengthEdit.getText().toString();
        if (content != null && !content.isEmpty()) {
            return (int) SettingsUtils.roundShortDistance(Double.valueOf(content).doubleValue(), 0);
        } else {
            return 0;
        }
    }
}
