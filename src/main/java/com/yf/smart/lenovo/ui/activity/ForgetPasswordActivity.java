/*
 * Lets the user request a password-reset email: the entered address is checked locally, then sent
 * with the app flavor code to the server, and the outcome is shown as a toast. The email field is
 * looked up during onCreate and reused by the click handler and by showError.
 */
package com.yf.smart.lenovo.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.entity.BaseResponse;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.NetErrorMessages;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.view.EditViewView;
import com.yf.smart.lenovo.util.AppManager;
import com.yf.smart.lenovo.util.DialogHelper;
import com.yf.smart.lenovo.util.SettingsUtils;

/**
 * 根据邮箱重置密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Either the plain EditText from the layout or the inner edit view of an EditViewView wrapper,
	 * depending on the package; see onDone.
	 */
	EditText emailEditText;
	private final String className = getClass().getName();


	private DialogHelper.LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_password);
		ViewUtils.inject(this);
		showLoadingDialog("");
		onDone();
		AppManager.getInstance().addActivity(this);
		// Created after the click listeners are set, but only used once the OK button is pressed,
		// by which time it exists.
		loadingDialog = new DialogHelper.LoadingDialog(this);
	}

	private void onDone() {
		// One application package uses a layout where editEmail is an EditViewView wrapper, so the
		// real EditText is taken from it; other packages inflate a plain EditText with that id.
		if (getApplicationInfo().packageName.equals("com.yf.smart.lenovogo")) {
			emailEditText = ((EditViewView) findViewById(R.id.editEmail)).getEditView();
		}
		else {
			emailEditText = (EditText) findViewById(R.id.editEmail);
		}
		TextView titleTextView = (TextView) findViewById(R.id.at_tv_title);
		titleTextView.setText(R.string.ret_pwd);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
		((Button) findViewById(R.id.at_btn_left)).setOnClickListener(this);
		// Email input type, so the soft keyboard offers an email layout.
		emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok: {
				requestPasswordReset();
				break;
			}
			case R.id.at_btn_left: {
				this.finish();
				break;
			}
			default:
				break;
		}
	}

	private void requestPasswordReset() {
		// With no network a toast is shown and no request is made.
		if (!NetErrorMessages.isNetworkAvailable(this)) {
			this.showToastMessage(getString(R.string.net_unuse));
			return;
		}
		// Trimmed, so an address padded with spaces passes the empty and format checks.
		String email = emailEditText.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			this.showToastMessage(getString(R.string.please_input_check_email));
		}
		else if (SettingsUtils.isValidEmail(email)) {
			loadingDialog.showMessage(getString(R.string.loading));
			ServerApi.getInstance().sendResetPasswordEmail(this,email, SettingsUtils.getAppFlavorCode(this), new Callback<BaseResponse>() {
				@Override
				public void onResult(BaseResponse result) {
					loadingDialog.dismiss();
					// Success shows a long toast telling the user to check the mailbox; the screen
					// stays open.
					if(result!=null&&result.getCode().equals(ResponseCode.SUCCESS.getCode())) {
						Toast.makeText(ForgetPasswordActivity.this,getString(R.string.check_the_email), Toast.LENGTH_LONG).show();
					}else if(result!=null&&!result.getCode().equals(ResponseCode.SUCCESS.getCode())&&result.getMessage()!=null){
						showError(ResponseCode.getMsg(ForgetPasswordActivity.this,result.getCode()));
					}
				}

				@Override
				public void onFailure(String errorMsg) {
					loadingDialog.dismiss();
					showError(errorMsg);
				}
			}, BaseResponse.class);
		}
		else {
			this.showToastMessage(getString(R.string.please_input_correct_email));
		}
	}

	/**
	 * Also returns focus to the email field so the user can correct it.
	 */
	public void showError(String error) {
		this.showToastMessage(error);
		emailEditText.requestFocus();
	}
}
