/*
 * Queues track events as JSON text in track_log: insert appends, query reads all rows in insert
 * order, delete empties the table.
 */
package com.galravex.lib.db.track

import android.content.ContentValues
import com.galravex.lib.db.SdkDbHelper

object TrackLogSql {
    private const val TABLE = "track_log"

    fun insert(json: String) {
        val values = ContentValues()
        values.put("param_json", json)
        SdkDbHelper.db().insert(TABLE, null, values)
    }

    fun query(): List<TrackLogEntity> {
        val list = ArrayList<TrackLogEntity>()
        SdkDbHelper.db().query(TABLE, arrayOf("_id", "param_json"), null, null, null, null, "_id ASC").use { c ->
            while (c.moveToNext()) {
                list.add(TrackLogEntity(c.getLong(0), c.getString(1)))
            }
        }
        return list
    }

    /**
     * Removes all rows with no filter, including any inserted since the last query.
     */
    fun delete() {
        SdkDbHelper.db().delete(TABLE, null, null)
    }
}
