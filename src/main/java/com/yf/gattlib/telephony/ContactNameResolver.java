package com.yf.gattlib.telephony;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.yf.gattlib.util.LogUtils;

public class ContactNameResolver
{
	public static final String TAG=ContactNameResolver.class.getSimpleName();

	/**
	 * Looks up the display name of a contact by phone number
	 * @param context the context
	 * @param number the local incoming or outcoming number
	 * @return the contact name, an empty string if none was found or the query failed, or null if the query returned no cursor
	 */
	public static String getContactName(Context context, String number)
	{
		// Stays null when the cursor has no rows; the empty check below turns that into "".
		String name = null;
		Cursor cursor = null;

		ContentResolver contentResolver = context.getContentResolver();
		try
		{
			// The number is URI-encoded so characters such as '+' or '#' survive in the lookup
			// path.
			cursor = contentResolver.query(Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

			if(cursor == null)
			{
				// Null here is distinct from the empty string returned for a failed query or no
				// match.
				return null;
			}
		}
		catch(Throwable e)
		{
			LogUtils.logDefault(TAG + " Can not get name of "+number);
			return "";
		}
		// Only the first matching row is used.
		if(cursor.moveToFirst())
		{
			name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		if(cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		LogUtils.logDefault(TAG + " name of "+number+" is "+name);
		if(TextUtils.isEmpty(name))
			return "";
		return name;
	}
}
