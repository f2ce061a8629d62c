package net.zennorel.data.source.local.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.z_2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import zodiac.Chat;
import zodiac.MonthDay;

/**
 * Runs one prepared query and maps every row to a Chat, so an empty result yields an empty list
 * rather than null.
 */
public final class ChatListQuery implements Callable {
    final z_2 statement;
    final ZodiacSignDaoImpl zodiacSignDao;

    public ChatListQuery(ZodiacSignDaoImpl zodiacSignDao, z_2 statement) {
        this.zodiacSignDao = zodiacSignDao;
        this.statement = statement;
    }

    @Override
    @NonNull
    public final Object call() throws Exception {
        Cursor cursor = G1.b_2.b(ZodiacSignDaoImpl.getDb(this.zodiacSignDao), this.statement);
        try {
            int idIndex = G1.a_2.a(cursor, "id");
            int nameIndex = G1.a_2.a(cursor, "name");
            int iconIndex = G1.a_2.a(cursor, "icon");
            int imageIndex = G1.a_2.a(cursor, "image");
            int dateFromMonthIndex = G1.a_2.a(cursor, "dateFrom_month");
            int dateFromDayIndex = G1.a_2.a(cursor, "dateFrom_day");
            int dateToMonthIndex = G1.a_2.a(cursor, "dateTo_month");
            int dateToDayIndex = G1.a_2.a(cursor, "dateTo_day");
            // Sized from the row count so the list does not grow while rows are added.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new Chat(cursor.getInt(idIndex), new MonthDay(cursor.getInt(dateFromMonthIndex), cursor.getInt(dateFromDayIndex)), new MonthDay(cursor.getInt(dateToMonthIndex), cursor.getInt(dateToDayIndex)), cursor.getString(nameIndex), cursor.getString(iconIndex), cursor.getString(imageIndex)));
            }
            return arrayList;
        } finally {
            // The cursor is closed and the statement released on every path, including when a
            // column read throws.
            cursor.close();
            this.statement.g();
        }
    }
}
