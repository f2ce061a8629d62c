/*
 * Room data access for CountryIsoResponse rows: insertAll writes a whole list in one transaction,
 * and getAll reads every row back into a list. Both run their work through CoroutinesRoom.execute
 * as suspending calls on the RoomDatabase given to the constructor. Inserts go through an
 * EntityInsertionAdapter created once in the constructor and reused for every batch.
 */
package net.zennorel.data.source.local.database;

import app.countries2.CountryIsoResponse;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CountryIsoDaoImpl implements TagDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<CountryIsoResponse> insertionAdapterOfCountryIsoResponse;

    public CountryIsoDaoImpl(@NonNull RoomDatabase __db) {
        final RoomDatabase database = __db;
        this.db = database;
        // Built once with the database, so each insertAll reuses the same INSERT text and binding.
        this.insertionAdapterOfCountryIsoResponse = new EntityInsertionAdapter<CountryIsoResponse>(database) {
            @Override
            @NonNull
            public final String createQuery() {
                // OR REPLACE makes a row whose key collides with an existing one replace it
                // instead of failing; nullif(?, 0) stores an id of 0 as NULL, while an id of 7 is
                // stored as 7.
                return "INSERT OR REPLACE INTO `CountryIsoResponse` (`code`,`isoCode2`,`isoCode3`,`country`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
            }

            @Override
            public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull CountryIsoResponse value) {
                // Bind positions 1 to 5 follow the column order in the INSERT text; the id goes to
                // the fifth placeholder, inside nullif.
                statement.bindString(1, value.getCode());
                statement.bindString(2, value.getIsoCode2());
                statement.bindString(3, value.getIsoCode3());
                statement.bindString(4, value.getCountry());
                statement.bindLong(5, value.getId());
            }
        };
    }

    @Override
    public final Object insertAll(List<CountryIsoResponse> country, Continuation<? super Unit> $completion) {
        final List<CountryIsoResponse> list = country;
        // The true argument marks the work as transactional for CoroutinesRoom, and the callable
        // also opens its own transaction around the insert.
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                // If inserting any element throws, setTransactionSuccessful is never reached and
                // endTransaction rolls back, so none of the list is kept.
                CountryIsoDaoImpl.this.db.beginTransaction();
                try {
                    CountryIsoDaoImpl.this.insertionAdapterOfCountryIsoResponse.insert(list);
                    CountryIsoDaoImpl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CountryIsoDaoImpl.this.db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public final Object getAll(Continuation<? super List<CountryIsoResponse>> $completion) {
        // The query has no bind arguments, hence the count 0; this statement is released at the
        // end of the same call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CountryIsoResponse", 0);
        return CoroutinesRoom.execute(this.db, false, new CancellationSignal(), new Callable<List<CountryIsoResponse>>() {
            @Override
            @NonNull
            public List<CountryIsoResponse> call() throws Exception {
                Cursor _cursor = DBUtil.query(CountryIsoDaoImpl.this.db, _statement, false, null);
                try {
                    int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    int _cursorIndexOfIsoCode2 = CursorUtil.getColumnIndexOrThrow(_cursor, "isoCode2");
                    int _cursorIndexOfIsoCode3 = CursorUtil.getColumnIndexOrThrow(_cursor, "isoCode3");
                    int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    // Presized to the row count; an empty table yields an empty list, not null.
                    List<CountryIsoResponse> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(new CountryIsoResponse(_cursor.getString(_cursorIndexOfCode), _cursor.getString(_cursorIndexOfIsoCode2), _cursor.getString(_cursorIndexOfIsoCode3), _cursor.getString(_cursorIndexOfCountry), _cursor.getInt(_cursorIndexOfId)));
                    }
                    return _result;
                } finally {
                    // The cursor and the statement are both freed in finally, so a failure while
                    // mapping rows still releases them.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }
}
