/*
 * Mutable holder for a notification, its id and its package name. The values are either copied
 * from a StatusBarNotification at construction or filled in through the setters.
 */
package com.yf.gattlib.notification;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

public final class StatusNotification {
	private Notification notification;
	private int id;
	private String packageName;
	
	/**
	 * Leaves notification and packageName null and id 0 until the setters are called.
	 */
	public StatusNotification() {
		
	}
	
	public StatusNotification(StatusBarNotification sbn) {
		this.notification = sbn.getNotification();
		this.id = sbn.getId();
		this.packageName = sbn.getPackageName();
	}
	
	public Notification getNotification() {
		return notification;
	}
	
	public void setNotification(Notification notification) {
		this.notification = notification;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
