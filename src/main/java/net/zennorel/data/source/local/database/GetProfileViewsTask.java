/*
 * Maps the first row into ProfileViews, closing the cursor and releasing the statement even when
 * mapping throws.
 */
package net.zennorel.data.source.local.database;

import app.profile.ProfileViews;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

/**
 * Reads the view counter of one expert; returns null when the query yields no row.
 */
public final class GetProfileViewsTask implements Callable<ProfileViews> {
    final ProfileDaoImpl dao;
    final RoomSQLiteQuery statement;

    public GetProfileViewsTask(ProfileDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public ProfileViews call() throws Exception {
        // With false and null, the cursor is not copied and the query cannot be cancelled through
        // a signal.
        Cursor cursor = DBUtil.query(ProfileDaoImpl.getDb(this.dao), this.statement, false, null);
        try {
            // Columns are resolved before moveToFirst, so a missing column throws even when there
            // are no rows.
            int expertUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expertUuid");
            int viewCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewCount");
            if (!cursor.moveToFirst()) return null;
            return new ProfileViews(cursor.getString(expertUuidIndex), cursor.getInt(viewCountIndex));
        } finally {
            cursor.close();
            // Release returns the statement to Room, so each task instance serves one call.
            this.statement.release();
        }
    }
}
