/*
 * Shows a progress dialog while history statistics are downloaded from the server and stored
 * locally. onAttach reads the end date and day count from the arguments, derives the start date
 * and starts the request at once, so the download begins before the view exists. An expired login
 * posts InvalidAccessTokenEvent on the bus. Success saves the daily data and dispatches a
 * statistics event through BleHelper. Errors report through a ResultCallback implemented by the
 * parent or activity.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.HistoryDataResult;
import com.yf.smart.lenovo.device.HealthDataStore;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.event.InvalidAccessTokenEvent;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.util.UserSession;
import com.yf.smart.lenovo.util.ble.BleHelper;
import com.yf.smart.lenovo.util.ble.StatisticsEvent;

public class HistoryStatisticsFragment extends PrepareDialogFragment {

    private String startDate;
    private String endDate;
    /**
     * Created in onAttach on the thread running it, then passed to BleHelper along with the
     * statistics event.
     */
    private Handler handler;
    private int days;
    private Context context;
    private ResultCallback callback;

    public HistoryStatisticsFragment() {
    }

    public interface ResultCallback {
        /**
         * @param statu 0 同步完成
         *              -1 服务器返回 ERROR2004
         *              -2 网络错误
         */
        void onResult(int statu, String msg);
    }

    /**
     * endDate and days travel under the argument keys "x" and "y"; the fragment-manager tag is
     * "xx".
     */
    public static void show(FragmentManager fragmentManager, String endDate, int days) {
        Bundle args = new Bundle();
        args.putString("x", endDate);
        args.putInt("y", days);

        HistoryStatisticsFragment fragment = new HistoryStatisticsFragment();
        fragment.setArguments(args);
        UIHelper.showDialogFragment(fragment, fragmentManager, "xx");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        handler = new Handler();
        context = activity;
        setMessage(getString(R.string.downloading_statistics));
        Bundle args = getArguments();
        endDate = args.getString("x");
        days = args.getInt("y");
        // For days = 7, startDate = addDaysToDateTime(endDate, -7), which is seven days before
        // endDate; the log line prints -days, here -7.
        startDate = TimeUtils.addDaysToDateTime(endDate, -days);
        // When the parent or activity is non-null and does not implement ResultCallback, this cast
        // throws ClassCastException.
        callback = (ResultCallback) getParentOrActivity();
        LogUtils.logDebug(className, "startTime  :" + startDate + "   endDate  :" + endDate + "   days  :" + (-days));
        loadStatistics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Bus registration follows the view's lifetime: it is registered after the base view is
        // built and unregistered in onDestroyView before the base view is torn down.
        BusProvider.getBus().register(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        super.onDestroyView();
    }

    private void loadStatistics() {
        String token = UserSession.getInstance().getAccessToken();
        ServerApi.getInstance().downloadStatistics(context, token, startDate, endDate, new Callback<HistoryDataResult>() {
            @Override
            public void onResult(HistoryDataResult result) {
                LogUtils.logDebug(className, "result  :" + result.getMessage());
                if (result.getCode().equals(ResponseCode.ERROR0003.getCode()) || result.getCode().equals(ResponseCode.ERROR0004.getCode())) {
                    // 登录超时
                    BusProvider.getBus().post(new InvalidAccessTokenEvent());
                    dismissSafely();
                    return;
                }
                // ERROR2004 reports -1 and then falls through to the else branch below, which
                // dismisses the dialog.
                if (result.getCode().equals(ResponseCode.ERROR2004.getCode())) {
                    if (callback != null)
                        callback.onResult(-1, result.getMessage());
                }
                if (result.getCode().equals(ResponseCode.SUCCESS.getCode())) { // 数据同步
                    HealthDataStore.getInstance().saveHistoryDailyData(result.getResult().getLabelDays());
                    // If dispatchEvent returns true, the dialog stays open and nothing is reported
                    // here. Only a false return reports 0 and dismisses.
                    boolean suc = BleHelper.getInstance().dispatchEvent(StatisticsEvent.download_statistics, 0, handler);
                    if (!suc) {
                        if (callback != null)
                            callback.onResult(0, null);
                        dismissSafely();
                    }
                } else {
                    // Any non-success code closes the dialog; codes other than ERROR2004 close it
                    // without a callback.
                    dismissSafely();
                }
            }

            @Override
            public void onFailure(String error) {
                // A request failure reports -2 with the error text before dismissing.
                if (callback != null)
                    callback.onResult(-2, error);
                dismissSafely();
            }
        }, HistoryDataResult.class);
    }
}
