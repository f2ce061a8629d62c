/*
 * Writes a list of ZodiacSignResponse rows in one transaction through ZodiacSignDaoImpl's
 * insertion adapter, for insertArticles.
 */
package net.zennorel.data.source.local.database;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import app.horoscope.model.ZodiacSignResponse;

@SuppressWarnings("unchecked")
public final class InsertZodiacSignListCallable implements Callable<Unit> {
    final List<ZodiacSignResponse> zodiacSigns;

    final ZodiacSignDaoImpl dao;

    public InsertZodiacSignListCallable(ZodiacSignDaoImpl dao, List<ZodiacSignResponse> zodiacSigns) {
        this.dao = dao;
        this.zodiacSigns = zodiacSigns;
    }

    @Override
    @NonNull
    public Unit call() throws Exception {
        ZodiacSignDaoImpl.getDb(dao).beginTransaction();
        try {
            ZodiacSignDaoImpl.getInsertionAdapterOfZodiacSignResponse(dao).insert(zodiacSigns);
            // Reached only after every row in the list has been written. An exception from any row
            // skips it, and endTransaction in finally then discards the whole list.
            ZodiacSignDaoImpl.getDb(dao).setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            ZodiacSignDaoImpl.getDb(dao).endTransaction();
        }
    }
}
