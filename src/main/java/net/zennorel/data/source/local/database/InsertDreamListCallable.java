/*
 * Writes a list of DreamResponse rows in one transaction through DreamResponseDaoImpl's insertion
 * adapter, for insertSessions.
 */
package net.zennorel.data.source.local.database;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.Callable;

import dream.api.DreamResponse;
import kotlin.Unit;

@SuppressWarnings("unchecked")
public final class InsertDreamListCallable implements Callable<Unit> {
    final List<DreamResponse> dreams;

    final DreamResponseDaoImpl dao;

    public InsertDreamListCallable(DreamResponseDaoImpl dao, List<DreamResponse> dreams) {
        this.dao = dao;
        this.dreams = dreams;
    }

    @Override
    @NonNull
    public Unit call() throws Exception {
        DreamResponseDaoImpl.getDb(dao).beginTransaction();
        try {
            // Every row shares this transaction, so a failure partway rolls back the rows already
            // written. An empty list commits with nothing written.
            DreamResponseDaoImpl.getInsertionAdapterOfDreamResponse(dao).insert(dreams);
            DreamResponseDaoImpl.getDb(dao).setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            DreamResponseDaoImpl.getDb(dao).endTransaction();
        }
    }
}
