/*
 * Shared base for the app's activities: it wraps the base context with Calligraphy, keeps a
 * loading dialog reference, and offers toast helpers that post to the UI thread so background
 * callers can use them. It also forwards permission results to PermissionHelper with itself as the
 * callback, and pins resources to a default configuration on every lookup. On each state save it
 * reaches by reflection into the framework's fragment controller so it is no longer marked as
 * saved.
 */
package com.yf.smart.lenovo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.smart.lenovo.ui.dialog.GoalTitleFragment;
import com.yf.smart.lenovo.util.image.PermissionCallback;
import com.yf.smart.lenovo.util.image.PermissionHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 基类Activity
 */
public class BaseActivity extends AppCompatActivity implements PermissionCallback {

    /**
     * Holds the runtime subclass's simple name, so each subclass gets its own value.
     */
    private final String className = getClass().getSimpleName(); // 类名
    public GoalTitleFragment loadingDialog; //dialog

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any view is inflated, lets Calligraphy apply its font handling to
        // every view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * open activity
     */
    protected void openActivity(Class<? extends Activity> targetActivity) {
        final Intent intent = new Intent(this, targetActivity);
        startActivity(intent);
    }

    /**
     * 创建进度条dialog并设置内容
     */
    public void showLoadingDialog(String content) {
        // Replaces any earlier reference, so dismissLoadingDialog only reaches the latest dialog
        // created here.
        loadingDialog = new GoalTitleFragment();
        loadingDialog.setLoadingText(content);
    }

    /**
     * 隐藏loading dialog
     */
    public void dismissLoadingDialog() {
        UIHelper.dismissDialogFragment(loadingDialog);
    }

    /**
     * 显示toast提示
     */
    protected void showToastMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three toast helpers centre the toast and run on the UI thread, so they may
                // be called from a worker thread.
                final Toast toast = Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * 显示toast提示
     */
    protected void showToast(final int stringId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(BaseActivity.this, getString(stringId), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * 显示toast提示
     *
     * @param message ：显示内容
     * @param time    ：显示时长
     */
    protected void showToastForDuration(final String message, final int time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // The Handler is created inside the UI-thread runnable, so it binds to the main
                // looper. The cancel can only shorten the short toast, not extend it; for example,
                // a time of 500 hides it after half a second.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, time);
            }
        });
    }

    /**
     * 隐藏ip address layout
     */
    protected void hideIpAddressLayout() {
        // The current layout must contain this id, or findViewById returns null and the next line
        // throws.
        final LinearLayout layoutIpAddress = (LinearLayout) findViewById(R.id.layout_ip_address);

        layoutIpAddress.setVisibility(View.GONE);
    }



    /**
     * 检测是否有网络连接
     */
    public boolean isNetworkAvailable() {
        // Uses the application context from GattApp rather than this activity; no active network
        // gives null and so false.
        Context context = GattApp.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isAvailable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the superclass has saved state, so the saved-flag cleared below is the one
        // just set.
        onDone();

    }

    private void onDone() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // honeycomb and later
            try {
                // Walks up from the runtime class until a superclass is named exactly Activity; if
                // none is found, c becomes null and the resulting exception is caught and logged
                // below.
                Class c = getClass();
                while(true) {
                    c = c.getSuperclass();
                    if ("Activity".equals(c.getSimpleName())) {
                        break;
                    }
                }
                // Field and method are found by name through reflection, so any lookup or invoke
                // failure lands in the catch and only gets logged.
                Field f = c.getDeclaredField("mFragments");
                f.setAccessible(true);
                Object o = f.get(this);
                Method cls = o.getClass().getDeclaredMethod("noteStateNotSaved");
                cls.invoke(o);
                LogUtils.logInfo("DLOutState", "Successful call for noteStateNotSaved!!!");

            } catch (Exception e) {
               LogUtils.logThrowable("DLOutState", e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Passes this activity as the PermissionCallback, which is how onGranted and onDenied are
        // reached.
        PermissionHelper.onRequestPermissionsResult(requestCode, permission, grantResults, this);
    }

    @Override
    public void onGranted(int requestCode) {

    }

    @Override
    public void onDenied(int requestCode) {
        PermissionHelper.handleNeverAskAgain(this, requestCode);
    }

    /**
     * 重写getResource方法，防止系统字体影响
     */
    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        // Each call builds a fresh default Configuration and applies it to the shared Resources
        // before returning it, so every lookup sees the default font scale whatever the system
        // setting.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();//设置默认
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * 隐藏location layout
     */
    protected void hideLocationLayout() {
        final LinearLayout layout = (LinearLayout) findViewById(R.id.layout_location);
        layout.setVisibility(View.GONE);
    }
}
