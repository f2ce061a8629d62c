/*
 * Runs a prepared Room query once and maps each row to a ProfileViews pairing an expertUuid string
 * with an integer viewCount, returning them as an ArrayList in cursor order. Both the cursor and
 * the statement are released in the finally block, so each instance serves exactly one call.
 */
package net.zennorel.data.source.local.database;

import app.profile.ProfileViews;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class ExpertViewCountListCallable implements Callable {
    final ProfileDaoImpl dao;
    final RoomSQLiteQuery statement;

    public ExpertViewCountListCallable(ProfileDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    @NonNull
    public final Object call() throws Exception {
        Cursor cursor = DBUtil.query(ProfileDaoImpl.getDb(this.dao), this.statement, false, null);
        try {
            int expertUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expertUuid");
            int viewCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewCount");
            // Presized to the row count; a query with no rows returns an empty list, not null.
            ArrayList views = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                views.add(new ProfileViews(cursor.getString(expertUuidIndex), cursor.getInt(viewCountIndex)));
            }
            return views;
        } finally {
            cursor.close();
            this.statement.release();
        }
    }
}
