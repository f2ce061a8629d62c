/*
 * Reads zodiac sign rows through a Room statement that the caller has already prepared and bound,
 * using the database held by a ZodiacSignDaoImpl. call() finds every column index once, then walks
 * the cursor and builds one ZodiacSignResponse per row with two SignDateResponse month/day pairs.
 * The cursor and the statement are both closed or released in a finally block, so after call()
 * returns or throws, the statement has gone back to Room's pool.
 */
package net.zennorel.data.source.local.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.horoscope.model.ZodiacSignResponse;
import app.horoscope.model.SignDateResponse;

/**
 * Runs one prepared query and maps every row to a ZodiacSignResponse, so an empty result yields an empty list
 * rather than null.
 */
public final class ChatListQuery implements Callable {
    final RoomSQLiteQuery statement;
    final ZodiacSignDaoImpl zodiacSignDao;

    public ChatListQuery(ZodiacSignDaoImpl zodiacSignDao, RoomSQLiteQuery statement) {
        this.zodiacSignDao = zodiacSignDao;
        this.statement = statement;
    }

    @Override
    @NonNull
    public final Object call() throws Exception {
        // Passing false and null means the cursor is not copied into memory first and no
        // cancellation signal is given.
        Cursor cursor = DBUtil.query(ZodiacSignDaoImpl.getDb(this.zodiacSignDao), this.statement, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
            int imageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "image");
            int dateFromMonthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateFrom_month");
            int dateFromDayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateFrom_day");
            int dateToMonthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateTo_month");
            int dateToDayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateTo_day");
            // The list is sized to the row count up front, so filling it never needs to grow it.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // The constructor takes id, the from-date, the to-date, then name, icon and image,
                // which differs from the order the indices were found in. For example, a row with
                // dateFrom_month 3 and dateFrom_day 21 becomes SignDateResponse(3, 21) as the
                // second argument.
                arrayList.add(new ZodiacSignResponse(cursor.getInt(idIndex), new SignDateResponse(cursor.getInt(dateFromMonthIndex), cursor.getInt(dateFromDayIndex)), new SignDateResponse(cursor.getInt(dateToMonthIndex), cursor.getInt(dateToDayIndex)), cursor.getString(nameIndex), cursor.getString(iconIndex), cursor.getString(imageIndex)));
            }
            return arrayList;
        } finally {
            // The cursor is closed before the statement is released, on both normal return and
            // exception.
            cursor.close();
            this.statement.release();
        }
    }
}
