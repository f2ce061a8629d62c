/*
 * Stores, lists and deletes UnsentPurchase rows through Room, running each operation as a
 * suspending call via CoroutinesRoom.execute. Inserts use a reusable insertion adapter. Deletes by
 * token go through DeletePurchaseCallable and the shared statement reached through the static
 * accessors. The listing maps every row of a plain SELECT into UnsentPurchase objects. Both writes
 * set the transaction flag and also open their own transaction; the read does neither.
 */
package net.zennorel.data.source.local.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import billing.model.UnsentPurchase;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class UnsentPurchaseDaoImpl implements NotificationDao {
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert; it renders a `UnsentPurchase` into the three-column
   * insert below.
   */
  private final EntityInsertionAdapter<UnsentPurchase> __insertionAdapterOfUnsentPurchase;

  /**
   * Shared delete-by-token statement. Each acquire must be matched by a release, as
   * DeletePurchaseCallable does in its finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePurchase;

  public UnsentPurchaseDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUnsentPurchase = new EntityInsertionAdapter<UnsentPurchase>(__db) {
      @Override
      @NonNull
      public final String createQuery() {
        // The placeholders are bound in bind() as token (1), sku (2) and purchaseTime (3). OR
        // REPLACE makes a row that breaks a uniqueness constraint replace the old one instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `UnsentPurchase` (`token`,`sku`,`purchaseTime`) VALUES (?,?,?)";
      }

      @Override
      public final void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UnsentPurchase entity) {
        statement.bindString(1, entity.getToken());
        statement.bindString(2, entity.getSku());
        statement.bindLong(3, entity.getPurchaseTime());
      }
    };
    this.__preparedStmtOfDeletePurchase = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public final String createQuery() {
        final String _query = "DELETE FROM UnsentPurchase WHERE token = ?";
        return _query;
      }
    };
  }

  // Accessors for the private members, used by DeletePurchaseCallable.
  public static RoomDatabase getDb(UnsentPurchaseDaoImpl dao) {
    return dao.__db;
  }

  public static EntityInsertionAdapter<UnsentPurchase> getInsertionAdapterOfUnsentPurchase(
      UnsentPurchaseDaoImpl dao) {
    return dao.__insertionAdapterOfUnsentPurchase;
  }

  public static SharedSQLiteStatement getPreparedStmtOfDeletePurchase(UnsentPurchaseDaoImpl dao) {
    return dao.__preparedStmtOfDeletePurchase;
  }

  /**
   * Writes one purchase. If the insert throws, endTransaction runs without the success mark and
   * the write is undone.
   */
  @Override
  public Object insertNotification(final UnsentPurchase purchase,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfUnsentPurchase.insert(purchase);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Deletes every row whose token matches by running DeletePurchaseCallable with the transaction
   * flag set. It returns Unit, not row data.
   */
  @Override
  public Object findNotification(final String token, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new DeletePurchaseCallable(this, token), continuation);
  }

  @Override
  public Object getAllNotifications(final Continuation<? super List<UnsentPurchase>> continuation) {
    // The query has no bind arguments, hence 0 in acquire. With no ORDER BY, rows come back in
    // whatever order SQLite yields them.
    final String _sql = "SELECT * FROM UnsentPurchase";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UnsentPurchase>>() {
      @Override
      @NonNull
      public List<UnsentPurchase> call() throws Exception {
        // Reads outside any transaction and without copying the cursor. All three columns are read
        // with no null checks.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
          final List<UnsentPurchase> _result = new ArrayList<UnsentPurchase>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UnsentPurchase _item;
            final String _tmpToken;
            _tmpToken = _cursor.getString(_cursorIndexOfToken);
            final String _tmpSku;
            _tmpSku = _cursor.getString(_cursorIndexOfSku);
            final long _tmpPurchaseTime;
            _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
            _item = new UnsentPurchase(_tmpToken,_tmpSku,_tmpPurchaseTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is used once here and released, along with the closed cursor, whether
          // mapping succeeds or fails.
          _statement.release();
        }
      }
    }, continuation);
  }
}
