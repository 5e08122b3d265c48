/*
 * Parcelable value holding one notification's id, category byte, title, content and source
 * package, so it can be passed through an Android Parcel.
 */
package com.yf.gattlib.notification;

import android.os.Parcel;
import android.os.Parcelable;

public final class NotificationInfo implements Parcelable {
	public int notificationId;
	public byte category;
	public String title;
	public String content;
	public String sourcePackage;

	public NotificationInfo() {
	}

	/**
	 * Matches on all five fields, but an info whose sourcePackage, title or content is null equals
	 * no object, including itself.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean flag = false;
		if(obj != null && obj instanceof NotificationInfo) {
			NotificationInfo info = (NotificationInfo) obj;
			flag = notificationId == info.notificationId
					&& category == info.category
					&& sourcePackage != null && sourcePackage.equals(info.sourcePackage)
					&& title != null && title.equals(info.title)
					&& content != null && content.equals(info.content);
		}
		return flag;
	}
	
	/**
	 * Reads the fields in the same order writeToParcel writes them: the int id, the byte category,
	 * then the title, content and package strings.
	 */
	private NotificationInfo(Parcel source) {
		this.notificationId = source.readInt();
		this.category = source.readByte();
		this.title = source.readString();
		this.content = source.readString();
		this.sourcePackage = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	// Order is important
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(notificationId);
		dest.writeByte(category);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(sourcePackage);
	}
	
	/**
	 * Android uses this to rebuild instances from a Parcel through the private constructor.
	 */
	public static final Parcelable.Creator<NotificationInfo> CREATOR = 
			new Parcelable.Creator<NotificationInfo>() {

				@Override
				public NotificationInfo createFromParcel(Parcel source) {
					return new NotificationInfo(source);
				}

				@Override
				public NotificationInfo[] newArray(int size) {
					return new NotificationInfo[size];
				}
		
	};
	
}
