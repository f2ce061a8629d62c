/*
 * Stores and reads ZodiacSignResponse rows through Room. Writes go through one
 * EntityInsertionAdapter. insertArticles runs InsertZodiacSignListCallable in a transaction, and
 * that callable reaches the database and adapter through the static accessors. getArticle maps one
 * row by id inline, rebuilding both dates from their column pairs. insertArticle runs a select
 * over the whole table through a ChatListQuery callable.
 */
package net.zennorel.data.source.local.database;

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

import java.util.List;
import java.util.concurrent.Callable;

import app.horoscope.model.ZodiacSignResponse;
import app.horoscope.model.SignDateResponse;

import kotlin.coroutines.Continuation;

/**
 * Room DAO for zodiac sign rows, stored as entity type ZodiacSignResponse in table ZodiacSignResponse. The two
 * SignDateResponse values are flattened into four integer columns.
 */
@SuppressWarnings("unchecked")
public final class ZodiacSignDaoImpl implements ArticleDao {
    /**
     * Used for every query and transaction here, and exposed to InsertZodiacSignListCallable
     * through getDb.
     */
    private final RoomDatabase __db;

    /**
     * Created once in the constructor and shared with InsertZodiacSignListCallable through
     * getInsertionAdapterOfZodiacSignResponse.
     */
    private final EntityInsertionAdapter<ZodiacSignResponse> __insertionAdapterOfZodiacSignResponse;

    public ZodiacSignDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfZodiacSignResponse = new EntityInsertionAdapter<ZodiacSignResponse>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // Eight placeholders in column order. On a uniqueness conflict SQLite deletes the
                // clashing row and inserts the new one, so a repeated sign replaces the stored one
                // instead of failing.
                return "INSERT OR REPLACE INTO `ZodiacSignResponse` (`id`,`name`,`icon`,`image`,`dateFrom_month`,`dateFrom_day`,`dateTo_month`,`dateTo_day`) VALUES (?,?,?,?,?,?,?,?)";
            }

            // Binds in column-list order, 1 to 8. dateFrom and dateTo are dereferenced without a
            // null check, so a null SignDateResponse throws during insert and rolls back the batch.
            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final ZodiacSignResponse entity) {
                // name, icon and image use bindString with no null branch, unlike the nullable
                // columns of the dream table.
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getName());
                statement.bindString(3, entity.getIcon());
                statement.bindString(4, entity.getImage());
                final SignDateResponse _tmpDateFrom = entity.getDateFrom();
                statement.bindLong(5, _tmpDateFrom.getMonth());
                statement.bindLong(6, _tmpDateFrom.getDay());
                final SignDateResponse _tmpDateTo = entity.getDateTo();
                statement.bindLong(7, _tmpDateTo.getMonth());
                statement.bindLong(8, _tmpDateTo.getDay());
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

    /**
     * The list is raw here and is passed unchanged to InsertZodiacSignListCallable. That callable
     * writes every row in one transaction, so a bad row leaves none stored.
     */
    @Override
    public Object insertArticles(final List zodiacSigns,
            final Continuation $completion) {
        return CoroutinesRoom.execute(__db, true, new InsertZodiacSignListCallable(this, zodiacSigns), $completion);
    }

    /**
     * Runs the id query once and resumes the caller with the mapped sign, or with null when no row
     * has that id.
     */
    @Override
    public Object getArticle(final int id,
            final Continuation<? super ZodiacSignResponse> $completion) {
        final String _sql = "SELECT * FROM ZodiacSignResponse WHERE id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ZodiacSignResponse>() {
            @Override
            public ZodiacSignResponse call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Looked up by name before reading. Each lookup throws if the result lacks
                    // that column.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "dateFrom_month");
                    final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "dateFrom_day");
                    final int _cursorIndexOfMonth_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTo_month");
                    final int _cursorIndexOfDay_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTo_day");
                    final ZodiacSignResponse _result;
                    // Only the first row is mapped. An empty result yields null.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpName;
                        // name, icon and image are read as stored, without null checks.
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        final String _tmpIcon;
                        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        final String _tmpImage;
                        _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        final SignDateResponse _tmpDateFrom;
                        final int _tmpMonth;
                        _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                        final int _tmpDay;
                        _tmpDay = _cursor.getInt(_cursorIndexOfDay);
                        // Rebuilt from two integer columns, e.g. dateFrom_month 3 and dateFrom_day
                        // 21 give SignDateResponse(3, 21).
                        _tmpDateFrom = new SignDateResponse(_tmpMonth,_tmpDay);
                        final SignDateResponse _tmpDateTo;
                        final int _tmpMonth_1;
                        _tmpMonth_1 = _cursor.getInt(_cursorIndexOfMonth_1);
                        final int _tmpDay_1;
                        _tmpDay_1 = _cursor.getInt(_cursorIndexOfDay_1);
                        // Built the same way as dateFrom, from dateTo_month and dateTo_day.
                        _tmpDateTo = new SignDateResponse(_tmpMonth_1,_tmpDay_1);
                        // The constructor takes both dates right after id, ahead of name, icon and
                        // image, which is not the column order.
                        _result = new ZodiacSignResponse(_tmpId,_tmpDateFrom,_tmpDateTo,_tmpName,_tmpIcon,_tmpImage);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Releases the one-shot statement in finally, so it is returned even when
                    // reading throws.
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Acquires an unparameterized select of every row and runs it outside a transaction through
     * ChatListQuery. This method does not release the statement, so its release is left to
     * ChatListQuery.
     */
    @Override
    public Object insertArticle(final Continuation $completion) {
        final String _sql = "SELECT * FROM ZodiacSignResponse";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new ChatListQuery(this, _statement), $completion);
    }
}
