/*
 * Entry screen that switches between a login panel and a registration panel and also offers
 * Facebook sign-in. Each of the three paths sends a request through ServerApi and, on success,
 * starts the next activity. onCreate wires the views, fills the login fields from UserSession and
 * registers the Facebook callback. onActivityResult passes results to that callbackManager so the
 * LoginManager flow can reach onSuccess, onCancel or onError. Email login and registration write
 * the entered email and password to UserSession only after the server reports success. Facebook
 * login sends the token's user id to oauthLogin, and enterMainScreen then picks the next screen
 * from the loaded UserBean.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lidroid.xutils.ViewUtils;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.entity.LoginResponse;
import com.yf.smart.lenovo.entity.RegisterRequest;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.netwrok.api.NetErrorMessages;
import com.yf.smart.lenovo.netwrok.api.ResponseCallback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.smart.lenovo.ui.view.EditViewView;
import com.yf.smart.lenovo.util.AppHelper;
import com.yf.smart.lenovo.util.AppManager;
import com.yf.smart.lenovo.util.DialogHelper.LoadingDialog;
import com.yf.smart.lenovo.util.SettingsUtils;
import com.yf.smart.lenovo.util.UserSession;
import com.yf.smart.lenovo.util.log.LogUtil;

import java.util.Arrays;

public class LenovoRegisterStart extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Used by email login and registration. It is created at the end of onCreate, before any click
	 * can reach login() or register().
	 */
	private LoadingDialog progressDialog;
	private AppHelper requestHelper;

	/**
	 * showLoginPanel and showRegisterPanel keep exactly one triangle and its matching bottom
	 * layout visible at a time.
	 */
	private ImageView imgLeftTriangle;
	private RelativeLayout bottomLoginLayout;
	private ImageView imgRightTriangle;
	private RelativeLayout bottomRegisterLayout;

	private EditViewView loginEmailView;
	private EditViewView loginPasswordView;

	private EditViewView registerEmailView;
	private EditViewView registerPasswordView;
	private EditViewView registerPasswordAgainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_foreign_register_start);
		ViewUtils.inject(this);

		initViews();
		initData();

		// clearStack runs before addActivity, so this activity is registered into a freshly
		// cleared AppManager stack.
		AppManager.getInstance().clearStack();
		AppManager.getInstance().addActivity(this);

		showLoadingDialog(getString(R.string.logining_to_server));
		// onDone must run in onCreate so that callbackManager is non-null when onActivityResult
		// forwards to it.
		onDone();
		progressDialog = new LoadingDialog(this);
		requestHelper = new AppHelper();
	}

	private void initViews() {
		imgLeftTriangle = (ImageView)findViewById(R.id.img_left_triangle);
		imgRightTriangle = (ImageView)findViewById(R.id.img_right_triangle);
		bottomLoginLayout = (RelativeLayout)findViewById(R.id.layout_bottom_login);
		bottomRegisterLayout = (RelativeLayout)findViewById(R.id.layout_bottom_register);

		loginEmailView = (EditViewView)findViewById(R.id.edit_login_email);
		loginPasswordView = (EditViewView)findViewById(R.id.edit_login_password);

		registerEmailView = (EditViewView)findViewById(R.id.edit_register_email);
		registerPasswordView = (EditViewView)findViewById(R.id.edit_register_password);
		registerPasswordAgainView = (EditViewView)findViewById(R.id.edit_register_password_again);
		((TextView)findViewById(R.id.text_top_login)).setOnClickListener(this);
		((TextView)findViewById(R.id.text_top_register)).setOnClickListener(this);

		((TextView)findViewById(R.id.text_forget_password)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_login)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.btn_facebook)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_register)).setOnClickListener(this);

		// The email variation of the input type only selects the keyboard layout. It does not
		// validate the text.
		loginEmailView.getEditView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		registerEmailView.getEditView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		loginPasswordView.getEditView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		registerPasswordView.getEditView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		registerPasswordAgainView.getEditView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Android switches password-type fields to a monospace face, so every field is reset to
		// the default typeface to look alike.
		loginEmailView.getEditView().setTypeface(Typeface.DEFAULT);
		registerEmailView.getEditView().setTypeface(Typeface.DEFAULT);
		loginPasswordView.getEditView().setTypeface(Typeface.DEFAULT);
		registerPasswordView.getEditView().setTypeface(Typeface.DEFAULT);
		registerPasswordAgainView.getEditView().setTypeface(Typeface.DEFAULT);
	}

	/**
	 * The login panel is shown first. Each field is filled only when UserSession returns a
	 * non-null value, so an empty string is still copied in.
	 */
	private void initData() {
		showLoginPanel();
		if (UserSession.getInstance().getEmail() != null) {
			loginEmailView.getEditView().setText(UserSession.getInstance().getEmail());
		}
		if (UserSession.getInstance().getPassword() != null) {
			loginPasswordView.getEditView().setText(UserSession.getInstance().getPassword());
		}
	}

	private void showLoginPanel() {
		imgLeftTriangle.setVisibility(View.VISIBLE);
		bottomLoginLayout.setVisibility(View.VISIBLE);
		imgRightTriangle.setVisibility(View.GONE);
		bottomRegisterLayout.setVisibility(View.GONE);
	}

	private void showRegisterPanel() {
		imgRightTriangle.setVisibility(View.VISIBLE);
		bottomRegisterLayout.setVisibility(View.VISIBLE);
		imgLeftTriangle.setVisibility(View.GONE);
		bottomLoginLayout.setVisibility(View.GONE);
	}

	private CallbackManager callbackManager;
	private final String tag = "LenovoRegisterStart";
	private boolean isResumed = true;

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;

		AppEventsLogger.activateApp(getApplication());
	}

	@Override
	protected void onPause() {
		super.onPause();

		AppEventsLogger.deactivateApp(this);
	}

	public void onDone() {
		// A new CallbackManager is created on each call. logOut clears the current Facebook access
		// token, so the first loginWithFacebook after this finds no token and opens the Facebook
		// login dialog.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().logOut();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// The dialog is made non-cancelable while the user id is sent.
						// dismissLoadingDialog in requestFacebookLogin's callback closes it.
						UIHelper.showDialogFragment(loadingDialog,
								getSupportFragmentManager(), tag);
						loadingDialog.setCancelable(false);
						requestFacebookLogin(loginResult.getAccessToken()
								.getUserId());
					}

					@Override
					public void onCancel() {
						showToastMessage(getString(R.string.facebook_account_oauth_cancel));
					}

					@Override
					public void onError(FacebookException e) {
						showToastMessage(getString(R.string.facebook_account_oauth_error));
						// Logging is wrapped so an exception thrown while logging stays inside
						// this callback.
						try {
							LogUtil.logTagged("Login", "e: "+e);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	public void loginWithFacebook() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// With no token or an expired one, the Facebook permission dialog starts; its result
		// returns through onActivityResult to onSuccess. A valid token skips the dialog and sends
		// its user id directly.
		if (accessToken == null || accessToken.isExpired()) {
			LoginManager.getInstance().logInWithReadPermissions(
					this,
					Arrays.asList("public_profile",
							"user_friends"));
		} else {
			requestFacebookLogin(accessToken.getUserId());
		}
	}

	/**
	 * The parameter receives the Facebook user id, not an access token, and is sent with the
	 * provider name "FACEBOOK". The result is handled on the UI thread because it dismisses a
	 * dialog and may navigate.
	 */
	public void requestFacebookLogin(String token) {
		ServerApi.getInstance().oauthLogin(this, token,
				"FACEBOOK",
				new ResponseCallback((LenovoApplication) getApplication()) {
					@Override
					public void handleResult(final boolean success,
							final String message) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissLoadingDialog();
								if (success) {
									enterMainScreen();
								} else {
									showToastMessage(message);
								}
							}
						});
					}
				}, LoginResponse.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the Facebook SDK never delivers the login result to the
		// callback registered in onDone.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * After a third party login, asks for the user information if it is still missing.
	 */
	public void enterMainScreen() {
		// The checks run in order and the first match wins. A null nickname, a zero weight or
		// stature, or a null birthday leads to InfoPerfectActivity. A zero step target leads to
		// TargetSetting. Otherwise MainActivity opens. Example: nickname set, weight 70, stature
		// 175, birthday set, targetSteps 0 gives TargetSetting with to_main=true.
		Intent intent = null;
		UserBean userBean = ((LenovoApplication) getApplication()).getUserBean();
		if (userBean.getNickname() == null) {
			intent = new Intent(this, InfoPerfectActivity.class);
		} else if (userBean.getWeightDouble() == 0 || userBean.getStatureDouble() == 0 || userBean.getBirthday() == null) {
			intent = new Intent(this, InfoPerfectActivity.class);
		} else if (userBean.getTargetSteps() == 0) {
			intent = new Intent(this, TargetSetting.class);
			intent.putExtra("to_main", true);
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("upload_third_party_login", true);
		}
		startActivity(intent);
		// The stack is cleared after startActivity, so only the screens that were already tracked
		// are affected.
		AppManager.getInstance().clearStack();
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()) {
			case R.id.text_top_login:
				showLoginPanel();
				break;

			case R.id.text_top_register:
				showRegisterPanel();
				break;

			case R.id.text_forget_password:
				openForgetPassword();
				break;

			case R.id.btn_login:
				login();
				break;

			case R.id.btn_facebook:
				// The Facebook button checks the network here, while login() and register() check
				// it inside themselves.
				if (!NetErrorMessages.isNetworkAvailable(this)) {
					showToast(R.string.net_unuse);
				} else {
					loginWithFacebook();
				}
				break;

			case R.id.btn_register:
				register();
				break;

			default:
				break;
		}
	}

	private void login() {
		if (!NetErrorMessages.isNetworkAvailable(this)) {
			showToastMessage(getString(R.string.net_unuse));
		} else{
			// Login values are used untrimmed, whereas register() trims both email and password.
			final String email = loginEmailView.getEditView().getText().toString();
			final String password = loginPasswordView.getEditView().getText().toString();

			// Checks run in order: empty email, then bad format via SettingsUtils, then empty
			// password. The first failure shows a toast and returns without any request.
			if (TextUtils.isEmpty(email)) {
				showToastMessage(getString(R.string.please_input_check_email));
				return;
			} else if(!SettingsUtils.isValidEmail(email)){
				showToastMessage(getString(R.string.please_input_correct_email));
				return;
			} else if (TextUtils.isEmpty(password)) {
				showToastMessage(getString(R.string.please_input_check_password));
				return;
			}

			progressDialog.showMessage(R.string.logining_to_server);
			ServerApi.getInstance().loginByEmail(this, email, password,
					"1",
					new ResponseCallback((LenovoApplication)getApplication()) {
						@Override
						public void handleResult(boolean success, String message) {
							progressDialog.dismiss();
							if (success) {
								// Credentials are stored only on success, so initData fills in the
								// last email and password that logged in successfully.
								UserSession.getInstance().setEmail(email);
								UserSession.getInstance().setPassword(password);
								onLoginSuccess();
							} else {
								showError(message);
							}

						}
					}, LoginResponse.class);
		}
	}



	/**
	 * runOnUiThread wraps goToMain because it starts an activity and finishes this one.
	 */
	private void onLoginSuccess() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				goToMain();
			}
		});

	}

	private void openForgetPassword() {
		Intent intent = new Intent(this, ForgetPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * Starts MainActivity with upload_email_login=true, clears the AppManager stack and then
	 * finishes this activity.
	 */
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

	public void register() {
		if (!NetErrorMessages.isNetworkAvailable(this)) {
			showToastMessage(getString(R.string.net_unuse));
			return;
		}

		if(validateRegisterInput()) {
			// These values are trimmed, matching the trimmed checks in checkPasswordError and
			// passwordsMatch. For example, " abc123 " is sent as "abc123".
			final String email = registerEmailView.getEditView().getText().toString().trim();
			final String password = registerPasswordView.getEditView().getText().toString().trim();

			RegisterRequest registerRequest = new RegisterRequest();
			registerRequest.setPwd(password);
			registerRequest.setUserType("1");
			registerRequest.setClientType("1");
			registerRequest.setEmail(email);

			// Registration reuses the same LoadingDialog as login. The callback dismisses it on
			// the UI thread.
			progressDialog.showMessage(R.string.downloading);
			ServerApi.getInstance().register(this, registerRequest,
					new ResponseCallback((LenovoApplication)getApplication()) {

						@Override
						public void handleResult(final boolean success, final String message) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									if (success) {
										// The stored credentials let the login panel be filled in
										// later.
										UserSession.getInstance().setEmail(email);
										UserSession.getInstance().setPassword(password);
										goToPerfectInfo();
									} else {
										showError(message);
									}
								}
							});
						}
					}, LoginResponse.class);
		}
	}

	/**
	 * Opens InfoPerfectActivity with set_target=true and finishes this activity. Unlike the login
	 * paths, it does not clear the AppManager stack.
	 */
	public void goToPerfectInfo(){
		Intent intent = new Intent();
		intent.putExtra("set_target", true);
		intent.setClass(this, InfoPerfectActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Checks run in order and stop at the first failure: email format by Patterns.EMAIL_ADDRESS,
	 * then password length, then matching repeat. Each failure shows its own toast.
	 */
	private boolean validateRegisterInput() {
		if (!isValidEmail(registerEmailView.getEditView().getText())) {
			showToast(R.string.please_input_correct_email);
			return false;
		} else {
			String password = registerPasswordView.getEditView().getText().toString();
			int hint = checkPasswordError(password);
			// hint is a string resource id. 0 means the password passed, and any positive id is
			// the message to show.
			if (hint > 0) {
				showToast(hint);
				return false;
			} else if (!passwordsMatch()) {
				showToast(R.string.pwd_not_same);
				return false;
			}
		}
		return true;
	}

	private boolean isValidEmail(CharSequence target) {
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Length is measured after trimming. 0 characters or null returns the input prompt, fewer than
	 * 6 returns too short, more than 20 returns too long, and 6 to 20 returns 0. Example: "  12345
	 * " trims to 5 characters and returns pwd_to_short.
	 */
	private int checkPasswordError(String password) {
		if (password != null) {
			password = password.trim();
			if (password.length() == 0) {
				return R.string.please_input_check_password;
			} else if (password.length() < 6) {
				return R.string.pwd_to_short;
			} else if (password.length() > 20) {
				return R.string.pwd_to_long;
			}
			return 0;
		}
		return R.string.please_input_check_password;
	}

	private boolean passwordsMatch() {
		String password = registerPasswordView.getEditView().getText().toString().trim();
		String passwordAgain = registerPasswordAgainView.getEditView().getText().toString().trim();
		// Both fields are trimmed first, so "abc123 " and "abc123" count as equal.
		return password.equals(passwordAgain);
	}

}
