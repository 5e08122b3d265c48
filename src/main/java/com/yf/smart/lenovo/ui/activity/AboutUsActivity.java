/*
 * Shows the about screen. onCreate removes the window title and inflates the layout, then onDone
 * wires the views, so onDone must run after setContentView or its lookups find nothing. The title
 * bar's left button closes the screen, the about-us text opens a web page in whatever app handles
 * ACTION_VIEW, and the version line joins a string resource with the installed version name.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yf.gattlib.util.AppUtils;
import com.yf.smart.lenovo.R;

public class AboutUsActivity extends BaseActivity {

    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private View titleBar;

    private TextView versionView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android throws if a window feature is requested after content has been set, so this call
		// has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);

		onDone();
	}

	private void onDone(){
		titleBar = findViewById(R.id.goal_include);
        // The title-bar buttons are looked up inside the included bar, not in the whole layout.
        leftButton = (Button) titleBar.findViewById(R.id.at_btn_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        rightButton = (Button) titleBar.findViewById(R.id.at_btn_right);
       

        titleView = (TextView) titleBar.findViewById(R.id.at_tv_title);
        titleView.setText(R.string.title_about);
        
		findViewById(R.id.txt_about_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent intent = new  Intent(Intent.ACTION_VIEW,  Uri.parse("http://vendor.example/privacypolicy.html"));
				startActivity(intent);
			}
		});
		versionView = (TextView)findViewById(R.id.tv_version);
		// The label resource comes first, so any space or separator must be part of that string.
		String version = getString(R.string.version) + AppUtils.getVersionName(this);
		versionView.setText(version);
	}
}
