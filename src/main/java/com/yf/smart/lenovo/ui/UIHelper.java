/*
 * Shows and dismisses DialogFragments, catching and logging any Throwable so callers get false
 * instead of a crash.
 */
package com.yf.smart.lenovo.ui;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.yf.gattlib.util.LogUtils;

public final class UIHelper {
	/**
	 * 显示DialogFragment
	 */
	public static boolean showDialogFragment(DialogFragment dialogFragment, FragmentManager fm, String tag){
		try{
			Fragment df =  fm.findFragmentByTag(tag);

			// If this exact instance is already registered under the tag, it is not shown again. A
			// different dialog holding the tag is dismissed first.
			if(df != null && df instanceof DialogFragment){
				if(df == dialogFragment){
					return true;
				}else{
					dismissDialogFragment((DialogFragment)df);
				}
			}

			dialogFragment.show(fm, tag);

			return true;
		}catch(Throwable ex){
			LogUtils.logInfo("UIHelper", Log.getStackTraceString(ex));
			return false;
		}
	}
	/**
	 * 关闭DialogFragment
	 */
	public static boolean dismissDialogFragment(DialogFragment dialogFragment){
		try{
			// A null dialog counts as success.
			if(dialogFragment != null){
				dialogFragment.dismissAllowingStateLoss();
			}
			return true;
		}catch(Throwable ex){
			LogUtils.logInfo("UIHelper", Log.getStackTraceString(ex));
			return false;
		}
	}
}
