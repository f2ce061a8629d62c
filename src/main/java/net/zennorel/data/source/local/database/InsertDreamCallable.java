/*
 * Writes one DreamResponse through DreamResponseDaoImpl's insertion adapter inside a database
 * transaction, and returns Unit for the coroutine wrapper.
 */
package net.zennorel.data.source.local.database;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

import dream.api.DreamResponse;
import kotlin.Unit;

@SuppressWarnings("unchecked")
public final class InsertDreamCallable implements Callable<Unit> {
    final DreamResponse dream;

    final DreamResponseDaoImpl dao;

    public InsertDreamCallable(DreamResponseDaoImpl dao, DreamResponse dream) {
        this.dao = dao;
        this.dream = dream;
    }

    @Override
    @NonNull
    public Unit call() throws Exception {
        DreamResponseDaoImpl.getDb(dao).beginTransaction();
        try {
            DreamResponseDaoImpl.getInsertionAdapterOfDreamResponse(dao).insert(dream);
            // Only marking success lets endTransaction commit. If insert throws, endTransaction
            // runs without the mark and the write is rolled back.
            DreamResponseDaoImpl.getDb(dao).setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            DreamResponseDaoImpl.getDb(dao).endTransaction();
        }
    }
}
