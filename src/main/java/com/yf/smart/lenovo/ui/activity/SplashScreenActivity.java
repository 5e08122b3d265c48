/*
 * Splash screen that decides where the app starts. It shows a logo and the app version, then
 * checks the stored access token and the user bean held by the application. Without either it goes
 * to registration; offline it goes straight to the main screen; online it verifies the token with
 * the server. The server callbacks are moved onto the UI thread: success opens the main screen,
 * ERROR0004 opens registration, and any other result falls back to navigateByUserState, which
 * picks a screen from how complete the stored profile is.
 */
package com.yf.smart.lenovo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.entity.LoginResponse;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.NetErrorMessages;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.util.AppManager;
import com.yf.smart.lenovo.util.UserSession;

public class SplashScreenActivity extends Activity {
    private final String TAG = "SplashScreenActivity";
    ImageView logoView;
    private Handler handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView; here it is called even before super.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the splash just closes and skips
        // the views, handler and login check, which leaves handler null.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
        }
        else{
            setContentView(R.layout.activity_splashscreen);
            initViews();
            handler = new Handler();
            scheduleDelayedTask();
            checkLoginState();
        }
    }

    /**
     * Posted one second after creation and does nothing when it runs; onDestroy removes it if it
     * is still pending.
     */
    Runnable delayedTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    private void scheduleDelayedTask() {
        handler.postDelayed(delayedTask, (long)1000);
    }

    @Override
    protected void onDestroy() {
        LogUtils.log(TAG, "onDestroy");
        // handler is null when onCreate took the early-finish path.
        if (handler != null) {
            handler.removeCallbacks(delayedTask);
        }
        super.onDestroy();
    }


    private void initViews() {
        logoView = (ImageView) findViewById(R.id.imageView1);
        TextView versionView = (TextView) findViewById(R.id.tv_version);

        RequestOptions options = new RequestOptions();
        options.centerCrop();

        // Glide loads the drawable resource id, center-cropped, into the logo view.
        Glide.with(this).load(Integer.valueOf(R.drawable.welcomestart)).apply(options).into(logoView);
        PackageManager manager = this.getPackageManager();
        try {
            // Flag 0 asks for no extra package data, since only versionName is shown. If the
            // lookup fails, the version text stays as the layout sets it.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionView.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public void onBackPressed() {
        // disable back key
    }

    private void checkLoginState() {
        String token = UserSession.getInstance().getAccessToken();
        // Auto login needs both a non-empty token and a cached user; if either is missing the user
        // goes to registration.
        if(TextUtils.isEmpty(token) || ((LenovoApplication)getApplication()).getUserBean() == null){
            goRegister();
            return;
        }

        // Offline, the token can't be checked, so the stored session is used as it is and the main
        // screen opens.
        if(!NetErrorMessages.isNetworkAvailable(this)){
            goMain();
            return;
        }

        autoLogin(token);
    }

    private void autoLogin(String token) {
        // The callback may arrive off the main thread, so every branch switches to the UI thread
        // before starting activities.
        ServerApi.getInstance().checkToken(SplashScreenActivity.this, token, new Callback<LoginResponse>() {
            @Override
            public void onResult(final LoginResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(response != null){
                            if (response.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                                goMain();
                            } else if (response.getCode().equals(ResponseCode.ERROR0004.getCode())) {
                                // The token is no longer valid: the profile screens could not save with it.
                                goRegister();
                            } else {
                                // Any other code, a null response and onFailure all end in
                                // navigateAfterLoginFailure.
                                navigateAfterLoginFailure();
                            }
                        }else {
                            // A null response is handled like any non-success code.
                            navigateAfterLoginFailure();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navigateAfterLoginFailure();
                    }
                });
            }
        }, LoginResponse.class);
    }

    private void goMain() {
        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Picks a screen from the stored profile, then finishes this splash.
     */
    private void navigateAfterLoginFailure() {
        navigateByUserState();
        finish();
    }

    /**
     * Checks in order. No user goes to registration start. A null nickname goes to
     * InfoPerfectActivity. Nickname, weight 70, stature 175, a birthday and target steps 0 go to
     * TargetSetting; target steps 8000 instead go to MainActivity. Weight or stature 0, or no
     * birthday, goes to InfoPerfectActivity.
     */
    public void navigateByUserState() {
        Intent intent ;
        UserBean user = ((LenovoApplication) getApplication()).getUserBean();
        if (user == null) {
            intent = new Intent(SplashScreenActivity.this, LenovoRegisterStart.class);
        } else {
            if (user.getNickname() == null) {
                intent = new Intent(SplashScreenActivity.this, InfoPerfectActivity.class);
            } else {
                if (user.getWeightDouble() != 0 && user.getStatureDouble() != 0 && user.getBirthday() != null) {
                    if (user.getTargetSteps() == 0) {
                        intent = new Intent(SplashScreenActivity.this, TargetSetting.class);
                        // The extra to_main=true is added on this route only.
                        intent.putExtra("to_main", true);
                    } else {
                        intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    }
                } else {
                    // Missing body data: builds with this package id go to InfoPerfectActivity,
                    // all others too.
                    if (getApplicationInfo().packageName.equals("com.yf.smart.lenovogo")) {
                        intent = new Intent(SplashScreenActivity.this, InfoPerfectActivity.class);
                    } else {
                        intent = new Intent(SplashScreenActivity.this, InfoPerfectActivity.class);

                    }
                }
            }
        }
        startActivity(intent);
        // Unlike goMain and goRegister, this path also calls AppManager.getInstance().finishAll()
        // after starting the next screen.
        AppManager.getInstance().finishAll();
    }

    public void goRegister() {
        startActivity(new Intent(SplashScreenActivity.this, LenovoRegisterStart.class));
        finish();
    }

}
