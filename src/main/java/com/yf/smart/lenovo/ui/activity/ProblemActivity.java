/*
 * Shows a static problem-list layout whose only wired control is the left title button, which
 * closes the screen.
 */
package com.yf.smart.lenovo.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yf.smart.lenovo.R;

public class ProblemActivity extends BaseActivity {

    @ViewInject(R.id.at_btn_left)
    Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_problem_list);
        // backButton is null until injection runs, so the listener can only be attached after this
        // call.
        ViewUtils.inject(this);
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
