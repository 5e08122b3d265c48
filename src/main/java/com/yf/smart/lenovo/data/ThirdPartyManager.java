/*
 * Reads and stores third-party account rows in the provider's table_third_party table. Its URI
 * comes from UriHelper.getUserTable, so it ends with the current standard-rate version segment.
 * Lookups match the open ID and the auth type together.
 */
package com.yf.smart.lenovo.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.yf.smart.lenovo.data.models.ThirdPartyData;

public class ThirdPartyManager {
	/** 通过openId及类型来获取 */
	public static ThirdPartyData getThirdPartyByIdAndType(Context context, String openId,
			String type) {
		ThirdPartyData thirdPartyData = null;
		Uri urlEquip = UriHelper.getUserTable("table_third_party");
		Cursor cursor = context.getContentResolver().query(urlEquip, null, TableKey.OPEN_ID + "=?" + 
				" AND " + TableKey.AUTH_TYPE + "=?",
				new String[] { openId, type }, null);
		// Null when the cursor is null or nothing matches; with several matches only the first is
		// read.
		if (cursor != null && cursor.moveToNext()) {
			thirdPartyData = new ThirdPartyData();
			thirdPartyData.read(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return thirdPartyData;
	}

	/** 增加第三方账号信息 */
	public static void saveThirdParty(Context context, ThirdPartyData thirdPartyData) {
		Uri url = UriHelper.getUserTable("table_third_party");
		ContentResolver contentResolver = context.getContentResolver();
		ContentValues contentValues = new ContentValues();
		thirdPartyData.writeTo(contentValues);
		// Always inserts; an existing row for the same open ID and type is not updated.
		contentResolver.insert(url, contentValues);
	}
}
