/*
 * Opens the SDK's one SQLite database, holding the track_log queue and the saved password logins;
 * db() is the entry point the Sql objects use.
 */
package com.galravex.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galravex.lib.SDKContextHolder;

public class SdkDbHelper extends SQLiteOpenHelper {
    private static SdkDbHelper sHelper;
    private static Context sContext;

    private SdkDbHelper(Context context) {
        super(context, "galravex_sdk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids follow insert order, which TrackLogSql.query relies on when sorting by
        // _id.
        db.execSQL("CREATE TABLE track_log(_id INTEGER PRIMARY KEY AUTOINCREMENT, param_json TEXT)");
        // account as primary key lets PasswordLoginSql keep one row per account.
        db.execSQL("CREATE TABLE password_login(account TEXT PRIMARY KEY, password TEXT, save_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized so two threads can't build two helpers; whenever SDKContextHolder holds a
     * different context, the old helper is closed and a new one built.
     */
    public static synchronized SQLiteDatabase db() {
        Context context = SDKContextHolder.getApplicationContext();
        if (sHelper == null || sContext != context) {
            if (sHelper != null) {
                sHelper.close();
            }
            sHelper = new SdkDbHelper(context);
            sContext = context;
        }
        return sHelper.getWritableDatabase();
    }
}
