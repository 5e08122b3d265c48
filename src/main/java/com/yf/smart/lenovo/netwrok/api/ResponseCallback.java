/*
 * Shared handler for login responses. On success it sets up the per-user sport database and stores
 * the token, user id and register date in UserSession. It also saves height, weight, goal,
 * birthday and sex to the device preferences, keeps the user bean on the application, and reports
 * the product type to the server before reporting success. Error code 1029 retries through a
 * Facebook OAuth login, and error 0004 posts an invalid-token event. Other outcomes reach
 * handleResult, which is empty here for subclasses to override.
 */
package com.yf.smart.lenovo.netwrok.api;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.device.GattPreferences;
import com.yf.lib.bus.BusProvider;
import com.yf.lib.sport.core.db.SportDbManager;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.entity.BaseResponse;
import com.yf.smart.lenovo.entity.LoginResponse;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.event.InvalidAccessTokenEvent;
import com.yf.smart.lenovo.util.SettingsUtils;
import com.yf.smart.lenovo.util.UserSession;

/**
 * 统一的返回错误码处理.
 */
public abstract class ResponseCallback implements Callback<LoginResponse> {
    protected static final String TAG = ResponseCallback.class.getSimpleName();

    protected LenovoApplication application;

    public ResponseCallback(LenovoApplication application) {
        this.application = application;
    }

    @Override
    public void onResult(final LoginResponse result) {
        // A null result is ignored entirely, and handleResult is not called.
        if (result != null) {
            //登陆成功
            if (result.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                //初始化对应用户的数据库
                SportDbManager.getInstance().init(application.getApplicationContext(),
                        result.getResult().getUserId());
                // These session values come from the same result object, so getResult must be
                // non-null whenever the code is SUCCESS.
                UserSession.getInstance().setAccessToken(result.getResult().getAccessToken());
                UserSession.getInstance().setRegisterDate(TimeUtils.parseDate(result.getResult().getRegisterDate()));
                UserSession.getInstance().setUserId(result.getResult().getUserId());
                //保存服务器返回的身高、体重等用户信息
                GattPreferences gattPreferences = GattApp.getInstance().getPreferences();
                // Height and weight are rounded to ints by two different helpers before saving.
                gattPreferences.putInt("height",
                        SettingsUtils.roundDoubleToInt(result.getResult().getStatureDouble()));
                gattPreferences.putInt("weight",
                        SettingsUtils.roundToIntValue(result.getResult().getWeightDouble()));
                gattPreferences.putInt("goal", result.getResult().getTargetSteps());
                try {
                    // Birthday is saved only if it parses as an int. Otherwise the exception is
                    // swallowed and the stored value stays as it was.
                    if (!TextUtils.isEmpty(result.getResult().getBirthday())) {
                        gattPreferences.putInt("birthday",
                                Integer.parseInt(result.getResult().getBirthday()));
                    }
                } catch (Exception e) {
                    // 生日格式无效时忽略
                }

                if (!TextUtils.isEmpty(result.getResult().getSex())) {
                    // Unlike birthday, sex is parsed without a catch, so a non-numeric value
                    // throws out of onResult.
                    gattPreferences.putInt("sex", Integer.parseInt(result.getResult().getSex()));
                }
                application.setUserBean(result.getResult());
                //设备类型
                ServerApi.getInstance().uploadProductType(application,
                        result.getResult().getAccessToken(),
                        application.getString(R.string.productType),
                        new Callback() {
                            @Override
                            public void onResult(Object o) {
                                // Success is reported whether or not the product-type upload
                                // succeeds, so login does not depend on it.
                                handleResult(true, ResponseCode.getMsg(application, result.getCode()));
                            }

                            @Override
                            public void onFailure(String msg) {
                                handleResult(true, ResponseCode.getMsg(application, result.getCode()));
                            }
                        }, BaseResponse.class);
            } else if (ResponseCode.ERROR1029.getCode().equals(result.getCode())) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // Retries with a Facebook OAuth login, using the current token's user id and this
                // same callback, so the retry's response comes back through onResult.
                ServerApi.getInstance().oauthLogin(application, accessToken.getUserId(), "FACEBOOK", this, LoginResponse.class);
            } else if (ResponseCode.ERROR0004.getCode().equals(result.getCode())) {
                //验证不通过呢
                BusProvider.getBus().post(new InvalidAccessTokenEvent());

                // An event is posted on the bus before the failure is reported.
                handleResult(false, ResponseCode.getMsg(application, result.getCode()));
            } else {
                handleResult(false, ResponseCode.getMsg(application, result.getCode()));
            }
        }
    }

    @Override
    public void onFailure(String msg) {
        // Transport failures pass their raw message straight through.
        handleResult(false, msg);
    }

    /**
     * Empty by default; subclasses override it to act on the final outcome.
     */
    public void handleResult(boolean isSuccess, String msg) {
    }
}
