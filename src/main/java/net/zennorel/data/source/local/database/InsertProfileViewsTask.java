/*
 * Stores one ProfileViews record through the DAO's INSERT OR REPLACE adapter inside a transaction,
 * as the write task that ProfileDaoImpl passes to CoroutinesRoom.execute.
 */
package net.zennorel.data.source.local.database;

import androidx.annotation.NonNull;

import app.profile.ProfileViews;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertProfileViewsTask implements Callable<Unit> {
    final ProfileDaoImpl dao;
    final ProfileViews profileViews;

    public InsertProfileViewsTask(ProfileDaoImpl dao, ProfileViews profileViews) {
        this.dao = dao;
        this.profileViews = profileViews;
    }

    @Override
    @NonNull
    public Unit call() throws Exception {
        // If insert throws, endTransaction runs without setTransactionSuccessful, so the write is
        // rolled back and the exception reaches the caller.
        ProfileDaoImpl.getDb(this.dao).beginTransaction();

        try {
            ProfileDaoImpl.getInsertionAdapterOfProfileViews(this.dao).insert(this.profileViews);
            ProfileDaoImpl.getDb(this.dao).setTransactionSuccessful();
            Unit result = Unit.INSTANCE;
            return result;
        } finally {
            ProfileDaoImpl.getDb(this.dao).endTransaction();
        }
    }
}
