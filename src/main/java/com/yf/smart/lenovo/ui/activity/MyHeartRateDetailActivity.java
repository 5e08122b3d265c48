/*
 * Shows one heart-rate reading, taken from the Intent's "heartRateValue" extra. The screen shows
 * the value with its unit and classifies it as high, slow or normal. High and slow readings get a
 * matching image, label colour and advice text. A normal reading hides the image and the tips. The
 * left title button closes the screen.
 */
package com.yf.smart.lenovo.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.view.OutstandingNumberTextView;

public class MyHeartRateDetailActivity extends BaseActivity {

    private Button backButton;
    private TextView heartDetailView;
    private int heartRate;
    private OutstandingNumberTextView heartRateValueView;
    private TextView heartImageView;
    private TextView heartTipsView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_heart_rate_detail);
        // If the caller sends no "heartRateValue" extra, 75 is used, which falls in the normal
        // band below.
        heartRate = getIntent().getIntExtra("heartRateValue",75);
        backButton = (Button) findViewById(R.id.at_btn_left);
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.at_tv_title);
        titleView.setText(R.string.my_heart_rate);
        titleView.setTextColor(getResources().getColor(R.color.device_title));
        // onDone looks up its views by id, so it relies on setContentView having already run.
        onDone();
        Log.e("sdsd","sdds = "+heartRate);
    }
    private void onDone(){
        heartRateValueView = (OutstandingNumberTextView) findViewById(R.id.my_heart_rate_value);
        // The value and the unit string are joined with one space, for example 75 becomes "75 "
        // followed by the unit text.
        heartRateValueView.setContent(heartRate+" "+getString(R.string.heart_rate_unit));
        heartDetailView = (TextView) findViewById(R.id.my_heart_rate_detail);
        heartImageView = (TextView) findViewById(R.id.heart_image);
        heartTipsView = (TextView) findViewById(R.id.heart_tips);
        // Values above 100 count as high and values below 60 as slow; both bounds are exclusive,
        // so 60 and 100 fall to the normal case.
        if(heartRate > 100){
            heartDetailView.setText(getString(R.string.heart_rate_high));
            heartImageView.setBackground(getResources().getDrawable(R.drawable.heart_rate_high));
            heartDetailView.setTextColor(getResources().getColor(R.color.heart_bold_text));
            heartTipsView.setText(R.string.heart_rate_high_tips);
        } else if(heartRate < 60){
            heartImageView.setBackground(getResources().getDrawable(R.drawable.heart_rate_slow));
            heartDetailView.setText(getString(R.string.heart_rate_slow));
            heartDetailView.setTextColor(getResources().getColor(R.color.heart_bold_text));
            heartTipsView.setText(R.string.heart_rate_slow_tips);
        } else {
            // INVISIBLE keeps the image's space in the layout, while GONE collapses the tips view
            // entirely.
            heartImageView.setVisibility(View.INVISIBLE);
            heartTipsView.setVisibility(View.GONE);
        }
    }

}
