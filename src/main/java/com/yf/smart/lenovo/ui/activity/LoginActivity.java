/*
 * Email login screen whose views are filled by xUtils injection and whose fields are prefilled
 * from UserSession. The login button validates input and calls ServerApi.loginByEmail. On success
 * it stores the credentials in UserSession and moves to MainActivity. Back navigation opens
 * LenovoRegisterStart instead of returning to the previous screen, and both forgot-password
 * controls open ForgetPasswordActivity.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.entity.LoginResponse;
import com.yf.smart.lenovo.netwrok.api.NetErrorMessages;
import com.yf.smart.lenovo.netwrok.api.ResponseCallback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.util.AppManager;
import com.yf.smart.lenovo.util.DialogHelper.LoadingDialog;
import com.yf.smart.lenovo.util.SettingsUtils;
import com.yf.smart.lenovo.util.UserSession;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These fields stay null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.at_btn_left)
	Button leftButton;
	@ViewInject(R.id.at_btn_right)
	Button rightButton;
	@ViewInject(R.id.at_tv_title)
	TextView titleView;

	@ViewInject(R.id.login_btn_login)
	View loginButton;

	@ViewInject(R.id.editPhone)
	EditText phoneEditText;
	@ViewInject(R.id.editPsd)
	EditText passwordEditText;
	/**
	 * Not injected; onDone looks it up with findViewById.
	 */
	TextView forgotPwdView;

	/**
	 * Hold the values of the current attempt so the server callback can store them in UserSession
	 * on success.
	 */
	private String account;
	private String password;
	private String tag = "LoginActivity";

	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		
		progressDialog = new LoadingDialog(this);
		// onDone runs after inject because it dereferences the injected views.
		onDone();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 means a held-down back key triggers the redirect only
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back always leads to LenovoRegisterStart and closes this screen.
		openActivity(LenovoRegisterStart.class);
		this.finish();
	}

	public void onDone() {
		forgotPwdView = (TextView) findViewById(R.id.forgot_pwd);
		forgotPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgotPwdView.setOnClickListener(this);

		titleView.setText(R.string.login);

		leftButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);

		rightButton.setText(R.string.loss_pwd);
		rightButton.setOnClickListener(this);
		// The right button is configured but hidden, so forgot-password is reached through
		// forgotPwdView.
		rightButton.setVisibility(View.GONE);

		if (UserSession.getInstance().getEmail() != null) {
			phoneEditText.setText(UserSession.getInstance().getEmail());
		}
		if (UserSession.getInstance().getPassword() != null) {
			passwordEditText.setText(UserSession.getInstance().getPassword());
		}
	}

	private void goToMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("upload_email_login", true);

		startActivity(intent);
		AppManager.getInstance().clearStack();
		finish();
	}

	public void showError(String errorMsg) {
		showToastMessage(errorMsg);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			// Both the hidden right button and the underlined text open the forgot-password
			// screen.
			case R.id.at_btn_right:
			case R.id.forgot_pwd:
				openForgetPassword();
				break;
			case R.id.login_btn_login:
				attemptLogin();
				break;
			case R.id.at_btn_left:
				// After finishing, control falls through to default, which only breaks.
				finish();
			default:
				break;
		}
	}

	private void openForgetPassword() {
		Intent intent = new Intent(this, ForgetPasswordActivity.class);
		startActivity(intent);
	}

	private void attemptLogin() {
		if (!NetErrorMessages.isNetworkAvailable(this)) {
			showToastMessage(getString(R.string.net_unuse));
			return;
		}

		account = phoneEditText.getText().toString();
		password = passwordEditText.getText().toString();

		// Validation order matches LenovoRegisterStart.login: empty email, then format, then empty
		// password. Each failure returns before any request is sent.
		if (TextUtils.isEmpty(account)) {
			showToastMessage(getString(R.string.please_input_check_email));
			return;
		} else if(!SettingsUtils.isValidEmail(account)){
			showToastMessage(getString(R.string.please_input_correct_email));
			return;
		} else if (TextUtils.isEmpty(password)) {
			showToastMessage(getString(R.string.please_input_check_password));
			return;
		}

		progressDialog.showMessage(R.string.logining_to_server);
		ServerApi.getInstance().loginByEmail(this, account, password,
				"1",
				new ResponseCallback((LenovoApplication) getApplication()) {

					@Override
					public void handleResult(boolean success, String message) {
						progressDialog.dismiss();
						if (success) {
							UserSession.getInstance().setEmail(account);
							UserSession.getInstance().setPassword(password);
							onLoginSuccess();
						} else {
							showError(message);
						}
					}
				}, LoginResponse.class);
	}

	/**
	 * Hands goToMain to runOnUiThread, since goToMain starts an activity and finishes this one.
	 */
	private void onLoginSuccess() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				goToMain();
			}
		});

	}

}
