/*
 * Stores and lists saved password logins in the password_login table through SdkDbHelper.
 */
package com.galravex.lib.db.login

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.galravex.lib.db.SdkDbHelper

object PasswordLoginSql {
    private const val TABLE = "password_login"

    /** One row per account: saving an account again replaces its row. */
    fun insert(bean: PasswordLoginBean) {
        val values = ContentValues()
        values.put("account", bean.account)
        values.put("password", bean.password)
        values.put("save_time", bean.saveTime)
        SdkDbHelper.db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Newest first by save_time; use closes the cursor even if reading throws, and an empty table
     * gives an empty list.
     */
    fun query(): List<PasswordLoginBean> {
        val list = ArrayList<PasswordLoginBean>()
        SdkDbHelper.db().query(TABLE, arrayOf("account", "password", "save_time"), null, null, null, null, "save_time DESC").use { c ->
            while (c.moveToNext()) {
                list.add(PasswordLoginBean(c.getString(0), c.getString(1), c.getLong(2)))
            }
        }
        return list
    }
}
