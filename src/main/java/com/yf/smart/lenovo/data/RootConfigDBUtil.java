/*
 * Key-value store over the root table_config table, where each key has an int column, a string
 * column and a blob column side by side. Each save builds a fresh Row with only one value set and
 * inserts it, so that row's other columns are written as null or 0. Reads take the first row that
 * matches the key and return the requested column; they fall back to null or the caller's default
 * when no row is found or the read throws. The access token and user id are cached in fields after
 * the first non-empty read, and their setters update both the cache and the stored string.
 */
package com.yf.smart.lenovo.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.yf.gattlib.app.GattApp;

/**
 * 存储本地简单的键值。
 */
public class RootConfigDBUtil implements TableKey {

  /**
   * Created lazily by instance() from the GattApp context; the constructor is public, so separate
   * instances can also exist.
   */
  public static RootConfigDBUtil sInstance;

  private ContentResolver contentResolver;

  private String accessToken;
  private String userId;

  public RootConfigDBUtil(Context context) {
    this.contentResolver = context.getContentResolver();
  }

  public static RootConfigDBUtil instance() {
    // Creation runs under a lock, so concurrent first calls build only one shared instance.
    synchronized (UsrConfigDbUtil.class) {
      if (sInstance == null) {
        sInstance = new RootConfigDBUtil(GattApp.getInstance().getContext());
      }
      return sInstance;
    }
  }

  private static class Row {
    private String key;
    private byte[] valueBlob;
    private int valueInt;
    private String valueString;
  }

  private Row getRow(String key) {
    // key is declared unique in the table, so at most one row can match the selection.
    Cursor cursor = contentResolver.query(UriHelper.getRootTable("table_config"), null, "key=?", new String[] { key }, null);
    if (cursor != null) {
      try {

        while (cursor.moveToNext()) {
          Row row = new Row();
          row.valueBlob = cursor.getBlob(cursor.getColumnIndex("value_blob"));
          row.valueInt = cursor.getInt(cursor.getColumnIndex("value_int"));
          row.valueString = cursor.getString(cursor.getColumnIndex("value_string"));
          row.key = cursor.getString(cursor.getColumnIndex("key"));
          // Returns from inside the try, and the finally block still closes the cursor.
          return row;
        }
      } catch (Throwable e) {
        // 读取失败时按没有该键处理
        return null;
      } finally {
        cursor.close();
      }
    }

    return null;
  }

  private void saveRow(Row row) {
    ContentValues values = new ContentValues();
    values.put("key", row.key);
    values.put("value_blob", row.valueBlob);
    values.put("value_int", row.valueInt);
    values.put("value_string", row.valueString);
    contentResolver.insert(UriHelper.getRootTable("table_config"), values);
  }

  public void saveString(String key, String value) {
    Row r = new Row();
    r.key = key;
    r.valueString = value;
    saveRow(r);
  }

  public String getString(String key) {
    Row r = getRow(key);
    return r != null ? r.valueString : null;
  }

  public void saveInt(String key, int value) {
    Row r = new Row();
    r.key = key;
    r.valueInt = value;
    saveRow(r);
  }

  public void saveBlob(String key, byte[] blob) {
    Row r = new Row();
    r.key = key;
    r.valueBlob = blob;
    saveRow(r);
  }

  public int getInt(String key, int defaultValue) {
    Row r = getRow(key);
    // A key stored with saveString still has a row, so reading it here returns 0 rather than
    // defaultValue.
    return r != null ? r.valueInt : defaultValue;
  }

  public byte[] getBlob(String key) {
    Row r = getRow(key);
    return r != null ? r.valueBlob : null;
  }

  public String getAccessToken() {
    // A null or empty cache triggers a reload, so a token saved as empty is read from the table
    // again on every call.
    if (TextUtils.isEmpty(accessToken)) {
      accessToken = getString("setAccessToken");
    }
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
    saveString("setAccessToken", accessToken);
  }

  public String getUserId() {
    if (TextUtils.isEmpty(userId)) {
      userId = getString("setUserId");
    }
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
    saveString("setUserId", userId);
  }
}
