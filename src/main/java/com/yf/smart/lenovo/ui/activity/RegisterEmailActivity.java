/*
 * Runs an email sign-up screen. It checks connectivity and the form, sends a registration request,
 * and on success saves the credentials in the shared user session before opening the
 * profile-completion screen. The commit button and the Enter key on the confirm field both lead to
 * submit(), while the back button and the login area close the screen. The network reply comes
 * through a callback that hands its work to the UI thread before it touches the dialog or the
 * views.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.entity.LoginResponse;
import com.yf.smart.lenovo.entity.RegisterRequest;
import com.yf.smart.lenovo.netwrok.api.NetErrorMessages;
import com.yf.smart.lenovo.netwrok.api.ResponseCallback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.util.AppHelper;
import com.yf.smart.lenovo.util.DialogHelper;
import com.yf.smart.lenovo.util.UserSession;

public class RegisterEmailActivity extends BaseActivity implements View.OnClickListener {
    private AppHelper appHelper;
    private DialogHelper.LoadingDialog loadingDialog;
    public final String TAG = "RegisterEmailActivity";

    @ViewInject(R.id.layout_login)
    LinearLayout layoutLogin;
    @ViewInject(R.id.at_tv_title)
    TextView titleText;
    @ViewInject(R.id.arp_btn_commit)
    Button commitButton;
    @ViewInject(R.id.at_btn_left)
    Button backButton;
    @ViewInject(R.id.register_email)
    EditText emailEdit;
    @ViewInject(R.id.register_password)
    EditText passwordEdit;
    @ViewInject(R.id.register_confirm_pwd)
    EditText confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register_email);
        // This must follow setContentView, because the annotated fields are looked up in the
        // inflated layout; initViews relies on those fields being set.
        ViewUtils.inject(this);
        loadingDialog = new DialogHelper.LoadingDialog(this);
        appHelper = new AppHelper();
        initViews();
    }

    private void initViews(){
        layoutLogin.setOnClickListener(this);
        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        titleText.setText(getString(R.string.register));
        confirmPasswordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits, so its matching key-up does not send a
                // second request; returning false leaves the key to its default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    submit();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.arp_btn_commit:
                submit();
                break;
            case R.id.at_btn_left:
            // This case falls through, so both the back button and the login area close the
            // screen.
            case R.id.layout_login:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the server's message and returns focus to the email field so the user can correct it.
     */
    public void onRegisterFailed(String message) {
        showToastMessage(message);
        emailEdit.requestFocus();
    }

    public void submit() {
        // validate
        if(!NetErrorMessages.isNetworkAvailable(this)){
            showToastMessage(getString(R.string.net_unuse));
            return;
        }
        if(!validateInput()){
            return;
        }

        // Both values are trimmed and captured as finals, so later edits to the fields do not
        // change what is sent or what is saved to the session.
        final String email = emailEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        //====Register API===
        RegisterRequest request = new RegisterRequest();
        request.setPwd(password);
        request.setUserType("1");
        request.setClientType("1");
        request.setEmail(email);

        // The dialog opens before the request and is dismissed in the callback on both success and
        // failure.
        loadingDialog.showMessage(R.string.downloading);
        ServerApi.getInstance().register(this, request, new ResponseCallback((LenovoApplication)getApplication()) {
            @Override
            public void handleResult(final boolean success, final String message) {
                // The result is handled through runOnUiThread because it touches the dialog, the
                // views and the navigation.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (success) {
                            UserSession.getInstance().setEmail(email);
                            UserSession.getInstance().setPassword(password);
                            goToInfoPerfect();
                        } else {
                            onRegisterFailed(message);
                        }
                    }
                });
            }
        }, LoginResponse.class);
    }

    public void goToInfoPerfect(){
        Intent intent = new Intent();
        // The next screen receives set_target as true, and finish drops this screen from the back
        // stack.
        intent.putExtra("set_target", true);
        intent.setClass(this, InfoPerfectActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Checks stop at the first failure and show one toast, in this order: email, password length,
     * then match; the result is true only when all pass.
     */
    private boolean validateInput(){
        boolean valid = true;
        if (!isValidEmail(emailEdit.getText())) {
            valid = false;
            showToast(R.string.please_input_correct_email);
            return valid;
        }

        String password = passwordEdit.getText().toString();
        // A result of 0 means the password is acceptable; otherwise it is a string resource id,
        // which is always positive.
        int id = checkPasswordError(password);
        if(id > 0){
            showToast(id);
            valid = false;
            return valid;
        }

        if(!passwordsMatch()){
            valid = false;
            showToast(R.string.pwd_not_same);
            return valid;
        }

        return valid;
    }


    private boolean isValidEmail(CharSequence email) {
        // The whole untrimmed text must match, so an address with surrounding spaces fails here
        // even though submit trims it later.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //检查密码
    private int checkPasswordError(String pwd){
        // Length is counted after trimming: " abcde " becomes 5 characters and is too short, 6 to
        // 20 is accepted, and 21 is too long.
        if(pwd == null) {
            return R.string.please_input_check_password;
        }
        String pw = pwd.trim();
        if(pw.length() == 0){
            return R.string.please_input_check_password;
        }
        if(pw.length() < 6){
            return R.string.pwd_to_short;
        }
        if(pw.length() > 20){
            return R.string.pwd_to_long;
        }
        return 0;
    }

    private boolean passwordsMatch() {
        // Both fields are trimmed before comparing, so trailing spaces do not cause a mismatch;
        // this matches the trimmed password that is sent.
        if (!passwordEdit.getText().toString().trim()
                .equals(confirmPasswordEdit.getText().toString().trim())) {
            return false;
        }
        return true;
    }

}
