/*
 * Decides by source package which notification events continue, using a built-in set,
 * MusicMonitor's music check and a set of packages read from the database. Events that fail are
 * replaced by FilterEvent.EMPTY, and all others are returned unchanged. The database set is seeded
 * once with default packages and loaded in the constructor. It is reloaded whenever the
 * update-white-app action is broadcast through IntentBroadcaster.
 */
package com.yf.gattlib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.db.InitialState;
import com.yf.gattlib.db.WhiteApp;
import com.yf.gattlib.support.MusicMonitor;
import com.yf.gattlib.util.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * A package passes only when it is in the database set and is neither in systemWhiteApps nor a
 * music package (the phone's SMS app is listed as com.yf.smart.sms). The app's own package always passes.
 */
public class WhiteListFilter implements Filter  {
	private static final String TAG = WhiteListFilter.class.getSimpleName();
	/**
	 * Packages in this set are blocked: filter turns their events into EMPTY through isWhiteApp.
	 */
	private Set<String> systemWhiteApps = new HashSet<String>();
	/**
	 * Replaced as a whole on each load and never edited in place.
	 */
	private Set<String> dbWhiteApps;
	private String ownPackage;
	
	private static String[] defaultWhiteApps() {
		return new String[]{"com.facebook.katana", "com.twitter.android", "com.tencent.mm", "com.tencent.mobileqq",
				"com.sina.weibo", "com.google.android.gm", "com.yf.smart.sms", "com.yf.smart.phone",
				"com.skype.raider", "com.whatsapp", "com.google.android.apps.genie.geniewidget"};
	}
	
	/**
	 * Seeds the defaults only while the stored InitialState is not marked initialised, then marks
	 * and saves it. Defaults are therefore added once, and packages removed from the database
	 * later are not re-added.
	 */
	public static void initDefaultWhiteApps() {
		InitialState state = InitialState.obtianInitailState();
		if(!state.isInitialled) {
			String[] defaultWhites = defaultWhiteApps();
			for(String app : defaultWhites) {
				WhiteApp.addWhiteApp(app);
			}
			
			state.isInitialled = true;
			state.save();
		}
	}
	
	public WhiteListFilter() {
		/*
		 * Load the built-in system apps
		 */
		systemWhiteApps.add("com.google.android.inputmethod.pinyin");
		systemWhiteApps.add("android");
		systemWhiteApps.add("com.android.settings");
		systemWhiteApps.add("com.qihoo360.mobilesafe");
		
		systemWhiteApps.add("com.android.vending");
		systemWhiteApps.add("com.wandoujia.phoenix2");
		systemWhiteApps.add("com.policydm");
		systemWhiteApps.add("com.tencent.android.qqdownloader");
		systemWhiteApps.add("com.android.providers.downloads");
		
		systemWhiteApps.add("com.oppo.usbselection");
		systemWhiteApps.add("com.android.providers.media");
		systemWhiteApps.add("com.nero.android.htc.sync");
		systemWhiteApps.add("com.android.systemui");
		systemWhiteApps.add("com.sonymobile.runtimeskinning.core");
		
		systemWhiteApps.add("com.qihoo.appstore");
		systemWhiteApps.add("com.tencent.qqpimsecure");	
		systemWhiteApps.add("com.baidu.security");
		systemWhiteApps.add("com.android.wcnsettings");
		systemWhiteApps.add("com.vivo.dream.music");
		
		systemWhiteApps.add("com.android.bbkmusic");
		systemWhiteApps.add("com.hiapk.marketpho");
		systemWhiteApps.add("cn.kuwo.player");
		systemWhiteApps.add("com.sohu.inputmethod.sogou");
		systemWhiteApps.add("com.meizu.media.music");
		systemWhiteApps.add("com.android.packageinstaller");
		systemWhiteApps.add("com.iqoo.secure");
		systemWhiteApps.add("com.xunlei.downloadprovider");
		systemWhiteApps.add("com.osp.app.signin");
		systemWhiteApps.add("com.android.incallui");
		systemWhiteApps.add("com.kenai.battery");
		systemWhiteApps.add("com.qihoo360.mobilesafe_meizu");
		systemWhiteApps.add("com.android.phone");
		systemWhiteApps.add("com.google.android.dialer");

		/*
		 * Load db whites
		 */
		loadWhiteApps();
		
		/*
		 * Reload the db whites when they are updated
		 */
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadWhiteApps();
			}
		};
		IntentFilter filter = new IntentFilter("com.yf.gattlib.intent.action.ACTION_UPDATE_WHITE_APP");
		IntentBroadcaster.getInstance().registerReceiver(receiver, filter);
		
		ownPackage = GattApp.getInstance().getContext().getPackageName();
	}
	
	/**
	 * Builds a new set from every stored WhiteApp and assigns it in one step, so packages deleted
	 * from the database drop out of the set.
	 */
	private void loadWhiteApps() {
		LogUtils.logInfo(TAG, "loadWhiteApps");
		// Called on every reload; after the first seeding, the saved flag makes this call do
		// nothing.
		initDefaultWhiteApps();
		HashSet<String> whiteApps = new HashSet<String>();
		for(WhiteApp whiteApp : WhiteApp.obtainAllWhiteApp()) {
			whiteApps.add(whiteApp.pkg);
		}
		
		dbWhiteApps = whiteApps;
	}
	
	/**
	 * A true result makes filter drop the event. It is true for any package MusicMonitor counts as
	 * music and for each member of systemWhiteApps.
	 */
	public boolean isWhiteApp(String pkgName) {
		if(MusicMonitor.isMusicPackage(pkgName)) {
			return true;
		}
		return systemWhiteApps.contains(pkgName);
	}
	
	// -------------------------------------------------------------------
	@Override
	public FilterEvent filter(FilterEvent event) {
		FilterEvent destEvent = event;
		StatusNotification statusNotification = event.notification;
		String sourcePackageName = statusNotification.getPackageName();
		// The package is read before any null check, so event.notification must be set.
		if(!sourcePackageName.equals(ownPackage)) {
			if(statusNotification != null && isWhiteApp(statusNotification.getPackageName())) {
				destEvent = FilterEvent.EMPTY;
			} else if(dbWhiteApps != null && !dbWhiteApps.contains(FilterEvent.isSms(event) ? "com.yf.smart.sms" : sourcePackageName)){
				destEvent = FilterEvent.EMPTY;
			}
		}
		
		return destEvent;
	}
}
