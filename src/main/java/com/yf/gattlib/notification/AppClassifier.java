/*
 * Maps an Android package name to a one-byte category code by looking it up in four fixed sets of
 * package names: chat, news, mail and dialer. The constructor fills all four sets once. After
 * that, classify only reads them, checking chat, news, mail and dialer in that order and falling
 * back to 0.
 */
package com.yf.gattlib.notification;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Classify the specific app according to package name.
 */
public final class AppClassifier {
	private String defaultType = "mobile";
	
	private final Set<String> chatApps = new HashSet<String>();
	private final Set<String> mailApps = new HashSet<String>();
	/**
	 * The news and dialer sets are built from literal arrays in the constructor, which is the only
	 * place these final fields are assigned.
	 */
	private final Set<String> newsApps;
	private final Set<String> dialerApps;
	
	public AppClassifier() {
		/*
		 * Load the chat apps
		 */
		chatApps.add("com.google.android.talk");	// Google talk
		chatApps.add("com.tencent.mm");
		chatApps.add("com.tencent.mobileqq");
		chatApps.add("com.immomo.momo");
		chatApps.add("com.tencent.WBlog");
		chatApps.add("com.jiayuan");
		chatApps.add("com.sina.weibo");
		chatApps.add("com.lectek.android.ecp");
		chatApps.add("com.dianping.v1");
		chatApps.add("com.yx");
		chatApps.add("com.duowan.mobile");
		chatApps.add("im.yixin");
		chatApps.add("com.zhihu.android");
		chatApps.add("com.xiaomi.channel");
		chatApps.add("net.iaround");
		chatApps.add("me.papa");
		chatApps.add("jp.naver.line.android");
		chatApps.add("cn.tianya.light");
		chatApps.add("com.changba");
		chatApps.add("com.em.mobile");
		chatApps.add("com.alibaba.android.babylon");
		chatApps.add("com.baidu.tieba");
		chatApps.add("com.bilin.huijiao.activity");
		chatApps.add("cn.com.fetion");
		chatApps.add("com.qzone");
		chatApps.add("com.renren.mobile.android");
		
		
		/*
		 * Load the mail apps
		 */
		mailApps.add("com.google.android.gm");	// Google Mail
		mailApps.add("com.tencent.androidqqmail");
		mailApps.add("com.sina.free.sm.pro");
		mailApps.add("cn.cj.pe");
		mailApps.add("com.yahoolitemail");
		mailApps.add("com.netease.mobimail");
		
		
		/*
		 * Load the news apps.
		 */
		final String[] array = {
				"com.baidu.news", "com.tencent.news",
				"com.sina.news", "com.netease.nr", "com.ifeng.news2",
				"com.ss.android.article.news", "com.peopleClients.views", "com.sohu.newsclient",
				"qsbk.app", "cn.com.sina.sports",
		};
		newsApps = new HashSet<String>(Arrays.asList(array));
		
		/*
		 * Load the dial apps
		 */
		final String[] dialArray = {
				"com.android.incallui",
				"com.android.dialer",
		};
		dialerApps = new HashSet<String>(Arrays.asList(dialArray));
	}
	
	/**
	 * The four lists share no package, so the check order does not change any result with the
	 * current lists. If a package were added to two sets, the earlier check would win: a package
	 * in both chat and mail would get 4.
	 */
	public byte classify(String packageName) {
		if(isChatApp(packageName)) {
			return 4;
		} 
		else if(isNewsApp(packageName)) {
			return 7;
		} 
		
		else if(isMailApp(packageName)) {
			return 6;
		}
		else if(isDialerApp(packageName)) {
			return 1;
		}
		
		// Unknown packages and a null name both reach here, since HashSet.contains(null) is false
		// for sets that hold no null.
		return 0;
	}
	
	public boolean isChatApp(final String packageName) {
		return chatApps.contains(packageName);
	}
	
	public boolean isMailApp(final String packageName) {
		return mailApps.contains(packageName);
	}
	
	public boolean isNewsApp(final String packageName) {
		return newsApps.contains(packageName);
	}

	public boolean isDialerApp(final String packageName) {
		return dialerApps.contains(packageName);
	}
}
