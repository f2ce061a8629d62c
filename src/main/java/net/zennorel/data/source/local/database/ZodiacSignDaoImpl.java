package net.zennorel.data.source.local.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.List;
import java.util.concurrent.Callable;

import zodiac.Chat;
import zodiac.MonthDay;

/**
 * Room DAO for zodiac sign rows, stored as entity type Chat in table ZodiacSignResponse. The two
 * MonthDay values are flattened into four integer columns.
 */
@SuppressWarnings("unchecked")
public final class ZodiacSignDaoImpl implements ArticleDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Chat> __insertionAdapterOfZodiacSignResponse;

    public ZodiacSignDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfZodiacSignResponse = new EntityInsertionAdapter<Chat>(__db) {
            @Override
            @NonNull
            public String c() {
                // INSERT OR REPLACE overwrites any existing row with the same id.
                return "INSERT OR REPLACE INTO `ZodiacSignResponse` (`id`,`name`,`icon`,`image`,`dateFrom_month`,`dateFrom_day`,`dateTo_month`,`dateTo_day`) VALUES (?,?,?,?,?,?,?,?)";
            }

            // Binds in column-list order, 1 to 8. dateFrom and dateTo are dereferenced without a
            // null check, so a null MonthDay throws during insert and rolls back the batch.
            @Override
            public void e(@NonNull final I1.f_2 statement,
                    @NonNull final Chat entity) {
                // Integer binders take (value, index); string binders take (index, value).
                statement.C(entity.getId(), 1);
                statement.t(2, entity.getName());
                statement.t(3, entity.getIcon());
                statement.t(4, entity.getImage());
                final MonthDay _tmpDateFrom = entity.getDateFrom();
                statement.C(_tmpDateFrom.getMonth(), 5);
                statement.C(_tmpDateFrom.getDay(), 6);
                final MonthDay _tmpDateTo = entity.getDateTo();
                statement.C(_tmpDateTo.getMonth(), 7);
                statement.C(_tmpDateTo.getDay(), 8);
            }
        };
    }

    // Accessors used by the callables in this package.
    public static RoomDatabase getDb(ZodiacSignDaoImpl dao) {
        return dao.__db;
    }

    public static EntityInsertionAdapter getInsertionAdapterOfZodiacSignResponse(ZodiacSignDaoImpl dao) {
        return dao.__insertionAdapterOfZodiacSignResponse;
    }

    @Override
    public Object insertArticles(final List zodiacSigns,
            final HoroscopeParams $completion) {
        return CoroutinesRoom.c(__db, new InsertZodiacSignListCallable(this, zodiacSigns), $completion);
    }

    /**
     * Returns null when no row has this id. Every column is read without null checks, and a NULL
     * integer would read as 0.
     */
    @Override
    public Object getArticle(final int id,
            final W6.a_2<? super Chat> $completion) {
        final String _sql = "SELECT * FROM ZodiacSignResponse WHERE id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.d(1, _sql);
        int _argIndex = 1;
        _statement.C(id, _argIndex);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.b(__db, _cancellationSignal, new Callable<Chat>() {
            @Override
            public Chat call() throws Exception {
                final Cursor _cursor = G1.b_2.b(__db, _statement);
                try {
                    final int _cursorIndexOfId = G1.a_2.a(_cursor, "id");
                    final int _cursorIndexOfName = G1.a_2.a(_cursor, "name");
                    final int _cursorIndexOfIcon = G1.a_2.a(_cursor, "icon");
                    final int _cursorIndexOfImage = G1.a_2.a(_cursor, "image");
                    final int _cursorIndexOfMonth = G1.a_2.a(_cursor, "dateFrom_month");
                    final int _cursorIndexOfDay = G1.a_2.a(_cursor, "dateFrom_day");
                    final int _cursorIndexOfMonth_1 = G1.a_2.a(_cursor, "dateTo_month");
                    final int _cursorIndexOfDay_1 = G1.a_2.a(_cursor, "dateTo_day");
                    final Chat _result;
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpIcon;
                        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        final String _tmpImage;
                        _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        final MonthDay _tmpDateFrom;
                        final int _tmpMonth;
                        _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                        final int _tmpDay;
                        _tmpDay = _cursor.getInt(_cursorIndexOfDay);
                        // Rebuilt from two integer columns, e.g. dateFrom_month 3 and dateFrom_day
                        // 21 give MonthDay(3, 21).
                        _tmpDateFrom = new MonthDay(_tmpMonth,_tmpDay);
                        final MonthDay _tmpDateTo;
                        final int _tmpMonth_1;
                        _tmpMonth_1 = _cursor.getInt(_cursorIndexOfMonth_1);
                        final int _tmpDay_1;
                        _tmpDay_1 = _cursor.getInt(_cursorIndexOfDay_1);
                        _tmpDateTo = new MonthDay(_tmpMonth_1,_tmpDay_1);
                        // The constructor argument order (id, from, to, name, icon, image) differs
                        // from the column order.
                        _result = new Chat(_tmpId,_tmpDateFrom,_tmpDateTo,_tmpName,_tmpIcon,_tmpImage);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.g();
                }
            }
        }, $completion);
    }

    /**
     * Despite the name, this reads all rows through ChatListQuery; it does not insert.
     */
    @Override
    public Object insertArticle(final HoroscopeParams $completion) {
        final String _sql = "SELECT * FROM ZodiacSignResponse";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.d(0, _sql);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.b(__db, _cancellationSignal, new ChatListQuery(this, _statement), $completion);
    }
}
