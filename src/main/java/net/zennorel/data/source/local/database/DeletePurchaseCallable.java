/*
 * Deletes the UnsentPurchase rows whose token matches, using the dao's shared delete statement
 * inside a transaction. The statement is handed back in the outer finally even if the delete
 * throws.
 */
package net.zennorel.data.source.local.database;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeletePurchaseCallable implements Callable<Unit> {
  final String token;

  final UnsentPurchaseDaoImpl dao;

  public DeletePurchaseCallable(UnsentPurchaseDaoImpl dao, String token) {
    this.dao = dao;
    this.token = token;
  }

  @Override
  @NonNull
  public Unit call() throws Exception {
    final SupportSQLiteStatement _stmt = UnsentPurchaseDaoImpl.getPreparedStmtOfDeletePurchase(dao).acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, token);
    try {
      // If executeUpdateDelete throws, endTransaction runs without the success mark and rolls the
      // delete back.
      UnsentPurchaseDaoImpl.getDb(dao).beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        UnsentPurchaseDaoImpl.getDb(dao).setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        UnsentPurchaseDaoImpl.getDb(dao).endTransaction();
      }
    } finally {
      UnsentPurchaseDaoImpl.getPreparedStmtOfDeletePurchase(dao).release(_stmt);
    }
  }
}
