package net.zennorel.data.source.local.database;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import zodiac.Chat;

/**
 * Inserts a list of zodiac signs in one transaction.
 */
@SuppressWarnings("unchecked")
public final class InsertZodiacSignListCallable implements Callable<Unit> {
    final List<Chat> zodiacSigns;

    final ZodiacSignDaoImpl dao;

    public InsertZodiacSignListCallable(ZodiacSignDaoImpl dao, List<Chat> zodiacSigns) {
        this.dao = dao;
        this.zodiacSigns = zodiacSigns;
    }

    @Override
    @NonNull
    public Unit call() throws Exception {
        // Begins the transaction; the finally below always ends it.
        ZodiacSignDaoImpl.getDb(dao).c();
        try {
            ZodiacSignDaoImpl.getInsertionAdapterOfZodiacSignResponse(dao).g(zodiacSigns);
            // Marks success only after every row is inserted, so a failure rolls the whole list
            // back.
            ZodiacSignDaoImpl.getDb(dao).v();
            return Unit.INSTANCE;
        } finally {
            ZodiacSignDaoImpl.getDb(dao).q();
        }
    }
}
