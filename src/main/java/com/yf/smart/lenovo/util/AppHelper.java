/*
 * Gathers unrelated helpers for an Android app: a network check, a foreground check, reading the
 * app version, formatting durations, converting dp to pixels, finding the newest camera photo, and
 * reading and writing a few string settings. Mobile number and openId go through a GattPreferences
 * built from the caller's Context. Device ID and firmware version go through the GattApp
 * singleton's preferences. The only per-instance state is the cached screen density used by
 * dpToPx, so each AppHelper instance reads the display metrics once.
 */
package com.yf.smart.lenovo.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.device.GattPreferences;

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class AppHelper {

	private final String tag = "Commons";

	/**
	 * Screen density factor from DisplayMetrics; zero means it has not been read yet, so dpToPx
	 * loads it on first use and reuses it after that.
	 */
	private float density;

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// False when there is no active network, because getActiveNetworkInfo then returns null.
		return (info != null && info.isAvailable());
	}

	public String getMobileNum(Context context) {
		GattPreferences GattPreferences = new GattPreferences(context);
		// Returns an empty string when no number has been stored under this key.
		return GattPreferences.getString("MOBILE_NUM", "");
	}

	public void setMobileNum(Context context, String mNum) {
		GattPreferences GattPreferences = new GattPreferences(context);
		GattPreferences.putString("MOBILE_NUM", mNum);
	}

	public void setOpenId(Context context, String openId) {
		GattPreferences GattPreferences = new GattPreferences(context);
		GattPreferences.putString("openId", openId);
	}

	/**
	 * 获得当前版本号
	 * 
	 * @param context
	 * @return
	 */
	public String getVersionName(Context context) {
		// Stays empty if the package lookup throws, so callers get an empty string rather than
		// null on failure.
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 设置设备ID
	 * 
	 * @param deviceId
	 *            设备ID字符串
	 */
	public void setDeviceId(String deviceId) {
		// Null or empty IDs are ignored, so a previously stored ID is kept rather than cleared.
		if (!TextUtils.isEmpty(deviceId)) {
			GattApp.getInstance().getPreferences().putString("KEY_CATCH_DEVICE_ID", deviceId);
		}
	}

	/**
	 * 获取设备ID
	 *
	 * @return
	 */
	public String getDeviceId() {
		return GattApp.getInstance().getPreferences()
				.getString("KEY_CATCH_DEVICE_ID", "");
	}

	// 固件版本
	public void setFirmwareVersion(String firmware) {
		// Null or empty versions are skipped, leaving any earlier stored version in place.
		if (!TextUtils.isEmpty(firmware)) {
			GattApp.getInstance().getPreferences().putString("FIRWARE_VERSION", firmware);
		}
	}

	/**
	 * 获取固件版本
	 * 
	 * @return
	 */
	public String getFirmwareVersion() {
		return GattApp.getInstance().getPreferences().getString("FIRWARE_VERSION", "");
	}

	public int dpToPx(Context context ,float dp){
		if (density == 0) {
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			density = metrics.density;
		}
		// Adds 0.5 before the int cast to round positive values to the nearest pixel: with density
		// 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px.
		return  (int) (dp * density + 0.5f);
	}

	public boolean isAppInBackground(Context context) {
		boolean isInBackground = true;
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is needed to decide whether this package is in front.
		List<ActivityManager.RunningTaskInfo> runningProcesses = activityManager
				.getRunningTasks(1);
		// With no task information the app is reported as in the foreground.
		if (runningProcesses.isEmpty()) {
			return false;
		}

		final ComponentName topActivity = runningProcesses.get(0).topActivity;
		if (topActivity.getPackageName().equals(context.getPackageName())) {
			isInBackground = false;
		}
		return isInBackground;
	}
	/**
	 *
	 * 格式化时间，由秒变成小时:分：秒
	 *
	 * @param duration
	 *            待格式化的时间
	 * @return 已经格式化的时间
	 */
	public String formatDuration(int duration) {
		String dt = "00:00:00";

		// Zero and negative durations both give the all-zero string.
		if (duration <= 0)
			return dt;

		int h, m, s;
		// 秒换成分
		int min = duration / 60;
		// Under an hour, for example 125 s: min = 2 and s = 5, giving 00:02:05.
		if (min < 60) {
			s = duration % 60;
			dt = "00:" + twoDigits(min) + ":" + twoDigits(s);
		} else {
			h = min / 60;
			// Caps the result at 99:59:59 from 360000 s (100 hours) upward, which keeps the hour
			// field at two digits.
			if (h > 99) {
				dt = "99:59:59";
			} else {
				m = min % 60;
				// Seconds left after whole hours and minutes: 3725 s gives min 62, h 1, m 2 and s
				// = 3725 - 3600 - 120 = 5, so the result is 01:02:05.
				s = duration - h * 3600 - m * 60;
				dt = twoDigits(h) + ":" + twoDigits(m) + ":" + twoDigits(s);
			}
		}
		return dt;
	}

	/**
	 * 返回两位的整数 0－9时前面加上0，其他不加
	 *
	 * @param i
	 *            输入整数
	 * @return 返回两位数的整数字符串
	 */
	public String twoDigits(int i) {
		String is = "";
		// Only 0 to 9 are padded: 7 gives 07, while -3 stays -3 and 123 stays 123.
		if (i >= 0 && i < 10) {
			is = "0" + Integer.toString(i);
		} else {
			is = "" + i;
		}
		return is;
	}
	/**
	 * 取得相册中最新一张照片的路径
	 *
	 *
	 */
	public String findLatestPhotoPath() {

		String tempPath = Environment.getExternalStorageDirectory().toString();
		Cursor c = null;
		// Asks for JPEG and PNG images sorted by _id descending, so the most recently inserted
		// rows come first.
		c = GattApp
				.getInstance()
				.getContext()
				.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { "_id", "_data" },
						"mime_type=? OR mime_type=?",
						new String[] { "image/jpeg", "image/png" }, "_id DESC");

		String linkPath = "";

		while (c != null && c.moveToNext()) {
			long id = c.getLong(c
					.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			String path = c.getString(c
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			// Only paths under one of three DCIM folders of the external storage root count. The
			// first match ends the loop, and the empty string is returned if nothing matches or
			// the query gives no cursor.
			if (path != null && (path.startsWith(tempPath + "/DCIM/100MEDIA")
					|| path.startsWith(tempPath  + "/DCIM/Camera/")
					|| path.startsWith(tempPath  + "/DCIM/100Andro"))) {
				Log.i("photo_debug", " path = " + path);
				if (!TextUtils.isEmpty(path)) {
					linkPath += path;
					break;
				}
			}
		}
		if (c != null) {
			c.close();
		}
		return linkPath;
	}

	private final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
}
