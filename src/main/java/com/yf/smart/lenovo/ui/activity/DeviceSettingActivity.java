/*
 * Hosts a DeviceSettingFragment under a title bar whose back button closes the screen. The
 * fragment's layout id comes from the deviceSettingLayoutType extra, defaulting to the watch2
 * layout, and is passed to the fragment in its arguments.
 */
package com.yf.smart.lenovo.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.dialog.DeviceSettingFragment;

public class DeviceSettingActivity extends BaseActivity {
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private View goalInclude;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId = getIntent().getIntExtra("deviceSettingLayoutType", R.layout.layout_setting_device_watch2);
        // Adding the fragment only on first creation stops a restored fragment from being added a
        // second time. The commit runs asynchronously, after setContentView has created the
        // container.
        if (savedInstanceState == null) {
            DeviceSettingFragment fragment = new DeviceSettingFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putInt("layoutId", layoutId);
            fragment.setArguments(bundle);
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
        contentView = getLayoutInflater().inflate(R.layout.activity_device_setting, null);
        setContentView(contentView);
        onDone();
    }

    /**
     * Wires the title bar included as goal_include. It must run after setContentView, since every
     * lookup goes through that view.
     */
    private void onDone() {

        goalInclude = findViewById(R.id.goal_include);

        leftButton = (Button) goalInclude.findViewById(R.id.at_btn_left);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightButton = (Button) goalInclude.findViewById(R.id.at_btn_right);
        titleView = (TextView) goalInclude.findViewById(R.id.at_tv_title);
        titleView.setText(R.string.base_settings);
        titleView.setTextColor(getResources().getColor(R.color.device_title));
    }
}
