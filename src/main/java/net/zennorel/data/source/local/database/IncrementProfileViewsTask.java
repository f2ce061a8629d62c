/*
 * Adds one to the stored view count for a single expert, as the write task that ProfileDaoImpl
 * passes to CoroutinesRoom.execute. It borrows the DAO's shared UPDATE statement, runs it inside a
 * transaction, and hands the statement back in the outer finally so later calls can reuse it.
 */
package net.zennorel.data.source.local.database;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class IncrementProfileViewsTask implements Callable<Unit> {
    final ProfileDaoImpl dao;
    final String expertUuid;

    public IncrementProfileViewsTask(ProfileDaoImpl dao, String expertUuid) {
        this.dao = dao;
        this.expertUuid = expertUuid;
    }

    @Override
    @NonNull
    public Unit call() throws Exception {
        SupportSQLiteStatement statement = ProfileDaoImpl.getPreparedStmtOfUpdateProfileViews(this.dao).acquire();
        statement.bindString(1, this.expertUuid);

        try {
            // If no row has this expertUuid, the UPDATE matches nothing, no row is created and the
            // call still returns normally.
            ProfileDaoImpl.getDb(this.dao).beginTransaction();

            try {
                statement.executeUpdateDelete();
                ProfileDaoImpl.getDb(this.dao).setTransactionSuccessful();
                Unit result = Unit.INSTANCE;
                return result;
            } finally {
                ProfileDaoImpl.getDb(this.dao).endTransaction();
            }
        } finally {
            ProfileDaoImpl.getPreparedStmtOfUpdateProfileViews(this.dao).release(statement);
        }
    }
}
