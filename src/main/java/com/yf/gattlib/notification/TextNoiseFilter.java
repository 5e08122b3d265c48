/*
 * Drops notification events whose parsed text looks like progress, download or running-service
 * text by returning null in place of the event. It also drops events from this app's own package
 * whose text contains "!!!".
 */
package com.yf.gattlib.notification;

import android.content.Context;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextNoiseFilter  implements Filter {
	private  String TAG = "MsgFilter";
	private String ownPackageName;
	private Context context;
	
	private String emptyText = "";
	/**
	 * GattApp's context must exist when this filter is constructed, since the own package name is
	 * read here.
	 */
	public TextNoiseFilter() {
		super();
		context = GattApp.getInstance().getContext();
		ownPackageName = context.getPackageName();
		
	}

	@Override
	public FilterEvent filter(FilterEvent event) {
		String content = emptyText;
		if(!FilterEvent.isEmpty(event)) {
			if(event.info != null) {
				content = event.info.content;
				LogUtils.logDefault(TAG + " 消息内容 = " + content);
				if(content.contains("Touch for more information")
						|| content.contains("正在运行") || content.contains(":下载") || hasProgressPercent(content) || content.contains("正在下载") ||
						content.contains("后台运行")	
						) {
					event = null;
				}
			}

			// When event.info is null, content stays the empty string, so this check never
			// matches.
			if(event != null && event.notification != null && event.notification.getPackageName().equals(ownPackageName) && content.contains("!!!")) {
				event = null;
			}
		}
		return event;
	}
	
	/**
	 * True when the text has one or two digits directly followed by %, for example "45%" or "5%".
	 */
	private boolean hasProgressPercent(String text) {
		Pattern progressPattern = Pattern.compile("[0-9][0-9]%");	
		Matcher progressMatcher = progressPattern.matcher(text);
		Pattern progressPattern2 = Pattern.compile("[0-9]%");	
		Matcher progressMatcher2 = progressPattern2.matcher(text);
		
		if(progressMatcher.find() || progressMatcher2.find()) {
			return true;
		}
		return false;
	}
	

	
}
