/*
 * Stores user name, nick and avatar in a one-table SQLite database opened lazily through db().
 * Every public method is synchronized on the single instance. db() is called only from those
 * methods. It opens a helper on first use or after closeDB, and reopens it when
 * AppContext.getInstance() returns a different object.
 */
package com.garnenor.em.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garnenor.app.AppContext;
import com.hyphenate.easeui.domain.EaseUser;

/**
 * 本地用户资料库（用户名、昵称、头像），用到时打开，登录前关闭
 */
public class DemoDBManager {
    private static final String TABLE_USERS = "users";
    private static DemoDBManager dbMgr = new DemoDBManager();

    private SQLiteOpenHelper dbHelper;
    private Context dbContext;

    public static DemoDBManager getInstance() {
        return dbMgr;
    }

    private SQLiteDatabase db() {
        if (dbContext != AppContext.getInstance()) {
            closeDB();
        }
        if (dbHelper == null) {
            dbContext = AppContext.getInstance();
            dbHelper = new SQLiteOpenHelper(dbContext, "em_users.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // username is the primary key, so each name has at most one row.
                    db.execSQL("CREATE TABLE " + TABLE_USERS + " (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return dbHelper.getWritableDatabase();
    }

    public synchronized void saveContact(EaseUser user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("nick", user.getNick());
        values.put("avatar", user.getAvatar());
        // replace inserts a new row, or overwrites the row with the same username. A null nick or
        // avatar is stored as NULL.
        db().replace(TABLE_USERS, null, values);
    }

    public synchronized EaseUser getContact(String username) {
        Cursor cursor = db().query(TABLE_USERS, new String[]{"nick", "avatar"}, "username = ?",
                new String[]{username}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                // No matching row gives null, which callers treat as "no profile yet".
                return null;
            }
            EaseUser user = new EaseUser(username);
            user.setNick(cursor.getString(0));
            user.setAvatar(cursor.getString(1));
            return user;
        } finally {
            cursor.close();
        }
    }

    public synchronized void closeDB() {
        if (dbHelper != null) {
            dbHelper.close();
            // Clearing the helper makes the next db() call create and open a fresh one.
            dbHelper = null;
        }
    }
}
