/*
 * Contract for row-mapped models: fill from a cursor, write to ContentValues.
 */
package com.yf.smart.lenovo.data;

import android.content.ContentValues;
import android.database.Cursor;

public interface DBItem extends TableKey {
    void read(Cursor cursor);

    void writeTo(ContentValues values);
}
