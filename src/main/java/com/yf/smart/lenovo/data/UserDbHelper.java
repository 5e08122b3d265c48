/*
 * Opens the per-user SQLite database, built as user_lenovo.db by getSingleDbHelper at schema
 * version 10. It registers UserTable as its only table set.
 */
package com.yf.smart.lenovo.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 
 * 创建表，以及提供表信息
 *
 */
public class UserDbHelper extends BasicDbHelper {

    /**数据库版本号 */
    private static final int VERSION = 10;

    /**单例保证只有一份*/
    private static volatile UserDbHelper dbHelper = null;

    public UserDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, "user_" + name + ".db", factory, VERSION, "user");
    }

    /**双锁校验静态方法，保证多线程使用不到创建了多对象*/
    public static UserDbHelper getSingleDbHelper(Context context) {
        /**加强判断，只允许创建一对象*/
        if (dbHelper == null) {
            synchronized (UserDbHelper.class) {
                // This second check inside the lock stops two threads that both saw null from each
                // building a helper. The context of the first caller is the one kept.
                if (dbHelper == null) {
                    dbHelper = new UserDbHelper(context, "lenovo", null);
                }
            }
        }
        return dbHelper;
    }

    @Override
    protected Table[] onAddTables() {
        return new Table[] {
                new UserTable(),
        };
    }

 
}
