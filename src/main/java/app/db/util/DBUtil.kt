/*
 * Removes Room's FTS content-sync triggers from a database, and wraps a query call.
 */
package app.db.util

import android.database.Cursor
import androidx.room.x_2
import androidx.room.z_2
import androidx.sqlite.db.SupportSQLiteDatabase

public fun dropFtsSyncTriggers(db: SupportSQLiteDatabase) {
    // All trigger names are read and the cursor is closed before any DROP runs.
    val existingTriggers = mutableListOf<String>()
    db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { cursor ->
        while (cursor.moveToNext()) {
            existingTriggers += cursor.getString(0)
        }
    }
    existingTriggers.forEach { trigger ->
        if (trigger.startsWith("room_fts_content_sync_")) {
            db.execSQL("DROP TRIGGER IF EXISTS $trigger")
        }
    }
}

public fun query(db: x_2, sqLiteQuery: z_2): Cursor =
    db.t(sqLiteQuery, null)
