/*
 * Maps two Room tables, BaseProfile and ProfileViews, to and from Java objects for a
 * coroutine-based DAO. The constructor builds one insertion adapter per entity and two shared
 * statements, all tied to one RoomDatabase, and the static accessors lend them to the task classes
 * of this package. Reads go through CoroutinesRoom.execute with a cancellation signal and find
 * cursor columns by name. Writes run with the transaction flag set and wrap their SQL in begin,
 * mark-successful and end, so a failure rolls back. getProfiles instead returns a Flow that Room
 * re-queries when BaseProfile changes.
 */
package net.zennorel.data.source.local.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.ProfileSign;
import app.profile.BaseProfile;
import app.profile.ProfileViews;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class ProfileDaoImpl implements ProfileDao {
    /**
     * Every adapter, shared statement and query in this class runs against this database, and the
     * task classes reach it through getDb.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<BaseProfile> __insertionAdapterOfBaseProfile;
    private final EntityInsertionAdapter<ProfileViews> __insertionAdapterOfProfileViews;
    /**
     * Each acquire must be matched by a release in a finally block so that the compiled statement
     * can be lent out again.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateProfileViews;
    private final SharedSQLiteStatement __preparedStmtOfDeleteProfileViews;

    /**
     * Nothing is compiled here: each adapter and statement supplies its SQL through createQuery,
     * which Room calls when the statement is first acquired.
     */
    public ProfileDaoImpl(@NonNull RoomDatabase __db) {
        super();
        this.__db = __db;
        this.__insertionAdapterOfBaseProfile = new EntityInsertionAdapter<BaseProfile>(__db) {
            @Override
            @NonNull
            public final String createQuery() {
                // Sixteen placeholders in column order, which bind fills by position, so adding a
                // column means changing the column list, the placeholders and every later index. A
                // row that collides on a unique or primary key is replaced by the new one.
                return "INSERT OR REPLACE INTO `BaseProfile` (`uuid`,`nickname`,`phoneNumber`,`avatarUrl`,`status`,`email`,`questionnaireStatus`,`role`,`isInitTherapy`,`paymentRequired`,`balanceType`,`toolbarImage`,`birthday`,`emailOptIn`,`zodiac_id`,`zodiac_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull BaseProfile entity) {
                // uuid, status (5) and role (8) have no null branch, so the entity is expected to
                // supply them; the other text columns bind SQL NULL when absent.
                statement.bindString(1, entity.getUuid());
                if (entity.getNickname() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getNickname());
                }

                if (entity.getPhoneNumber() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getPhoneNumber());
                }

                if (entity.getAvatarUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getAvatarUrl());
                }

                statement.bindString(5, entity.getStatus());
                if (entity.getEmail() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getEmail());
                }

                if (entity.getQuestionnaireStatus() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getQuestionnaireStatus());
                }

                statement.bindString(8, entity.getRole());
                // Nullable Booleans become SQLite integers: true binds 1, false binds 0 and null
                // binds NULL, so all three states survive a round trip through getProfile.
                Boolean tmp = entity.isInitTherapy();
                Integer _tmp;
                if (tmp == null) {
                    _tmp = null;
                } else {
                    _tmp = tmp ? 1 : 0;
                }

                if (_tmp == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, _tmp);
                }

                Boolean paymentRequired = entity.getPaymentRequired();
                Integer _tmpx;
                if (paymentRequired == null) {
                    _tmpx = null;
                } else {
                    _tmpx = paymentRequired ? 1 : 0;
                }

                if (_tmpx == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, _tmpx);
                }

                if (entity.getBalanceType() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getBalanceType());
                }

                if (entity.getToolbarImage() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getToolbarImage());
                }

                if (entity.getBirthday() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.getBirthday());
                }

                // _tmpx is reused from paymentRequired, but both branches reassign it, so no
                // earlier value reaches column 14.
                Boolean emailOptIn = entity.getEmailOptIn();
                if (emailOptIn == null) {
                    _tmpx = null;
                } else {
                    _tmpx = emailOptIn ? 1 : 0;
                }

                if (_tmpx == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, _tmpx);
                }

                // The embedded zodiac is flattened into columns 15 and 16. A null zodiac writes
                // NULL to both, and so does a zodiac whose id and name are both null; getProfile
                // reads that back as a null zodiac, not an empty one.
                ProfileSign zodiac = entity.getZodiac();
                if (zodiac != null) {
                    if (zodiac.getId() == null) {
                        statement.bindNull(15);
                    } else {
                        statement.bindLong(15, zodiac.getId());
                    }

                    if (zodiac.getName() == null) {
                        statement.bindNull(16);
                    } else {
                        statement.bindString(16, zodiac.getName());
                    }
                } else {
                    statement.bindNull(15);
                    statement.bindNull(16);
                }

            }
        };
        this.__insertionAdapterOfProfileViews = new EntityInsertionAdapter<ProfileViews>(__db) {
            @Override
            @NonNull
            public final String createQuery() {
                // expertUuid binds as text and viewCount as a long; a conflicting row is replaced,
                // so the count written here overwrites any count built up by the increment
                // statement.
                return "INSERT OR REPLACE INTO `ProfileViews` (`expertUuid`,`viewCount`) VALUES (?,?)";
            }

            @Override
            public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull ProfileViews entity) {
                statement.bindString(1, entity.getExpertUuid());
                statement.bindLong(2, entity.getViewCount());
            }
        };
        this.__preparedStmtOfUpdateProfileViews = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // The increment happens inside SQL, so reading and writing viewCount is one
                // statement, not a Java read followed by a write. Example: a row with viewCount 4
                // becomes 5.
                String query = "UPDATE ProfileViews SET viewCount = viewCount + 1 WHERE expertUuid=?";
                return query;
            }
        };
        this.__preparedStmtOfDeleteProfileViews = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // There is no WHERE clause, so this empties the whole ProfileViews table;
                // BaseProfile rows are not touched.
                String query = "DELETE FROM ProfileViews";
                return query;
            }
        };
    }

    // Accessors used by the query tasks of this package.
    public static RoomDatabase getDb(ProfileDaoImpl dao) {
        return dao.__db;
    }

    public static EntityInsertionAdapter<BaseProfile> getInsertionAdapterOfBaseProfile(ProfileDaoImpl dao) {
        return dao.__insertionAdapterOfBaseProfile;
    }

    public static EntityInsertionAdapter<ProfileViews> getInsertionAdapterOfProfileViews(ProfileDaoImpl dao) {
        return dao.__insertionAdapterOfProfileViews;
    }

    public static SharedSQLiteStatement getPreparedStmtOfDeleteProfileViews(ProfileDaoImpl dao) {
        return dao.__preparedStmtOfDeleteProfileViews;
    }

    public static SharedSQLiteStatement getPreparedStmtOfUpdateProfileViews(ProfileDaoImpl dao) {
        return dao.__preparedStmtOfUpdateProfileViews;
    }

    @Override
    public final Object getAllProfileViews(Continuation<? super List<ProfileViews>> continuation) {
        // Takes no bind arguments; the query is released in the callable's finally, after the
        // cursor has been read, so it must not be used again afterwards.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ProfileViews", 0);
        final CancellationSignal signal = new CancellationSignal();
        // false marks this as a read, so Room opens no transaction; the signal lets a cancelled
        // coroutine cancel the running query.
        return CoroutinesRoom.execute(__db, false, signal, new Callable<List<ProfileViews>>() {
            @Override
            @NonNull
            public List<ProfileViews> call() throws Exception {
                final Cursor cursor = DBUtil.query(getDb(ProfileDaoImpl.this), _statement, false, null);
                final List<ProfileViews> list;
                try {
                    // Columns are found by name, so the order SELECT * returns does not matter,
                    // but a missing column throws here before any row is read.
                    final int expertUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expertUuid");
                    final int viewCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewCount");
                    // Presized to the row count; an empty table gives an empty list, never null.
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final String expertUuid = cursor.getString(expertUuidIndex);
                        final int viewCount = cursor.getInt(viewCountIndex);
                        list.add(new ProfileViews(expertUuid, viewCount));
                    }
                } finally {
                    cursor.close();
                    _statement.release();
                }
                return list;
            }
        }, continuation);
    }

    @Override
    public final Object deleteProfileViews(Continuation<? super Unit> continuation) {
        // true runs the callable as a write; unlike the reads, it passes no cancellation signal.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                // Acquired before the transaction and released in the outer finally, so the
                // statement is returned for reuse whether the delete succeeds, fails, or the
                // transaction cannot begin.
                final SupportSQLiteStatement statement = getPreparedStmtOfDeleteProfileViews(ProfileDaoImpl.this).acquire();
                final Unit result;
                try {
                    getDb(ProfileDaoImpl.this).beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        getDb(ProfileDaoImpl.this).setTransactionSuccessful();
                        result = Unit.INSTANCE;
                    } finally {
                        getDb(ProfileDaoImpl.this).endTransaction();
                    }
                } finally {
                    getPreparedStmtOfDeleteProfileViews(ProfileDaoImpl.this).release(statement);
                }
                return result;
            }
        }, continuation);
    }

    @Override
    public final Flow<BaseProfile> getProfiles() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM BaseProfile", 0);
        // The Flow re-runs the query whenever the BaseProfile table is invalidated, so every write
        // to that table emits the first stored profile again.
        return CoroutinesRoom.createFlow(__db, false, new String[]{"BaseProfile"}, new UserProfileCallable(this, query));
    }

    @Override
    public final Object insertProfileViews(ProfileViews profileViews, Continuation<? super Unit> continuation) {
        // Has the same shape as insertProfile, but the transaction steps live in
        // InsertProfileViewsTask.
        return CoroutinesRoom.execute(__db, true, new InsertProfileViewsTask(this, profileViews), continuation);
    }

    @Override
    public final Object getProfileViews(String expertUuid, Continuation<? super ProfileViews> continuation) {
        // The expertUuid is bound as the single argument, not concatenated into the SQL, so any
        // value is matched literally; GetProfileViewsTask turns the row into the result.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from ProfileViews WHERE expertUuid= ?", 1);
        query.bindString(1, expertUuid);
        final CancellationSignal signal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, signal, new GetProfileViewsTask(this, query), continuation);
    }

    @Override
    public final Object insertProfile(BaseProfile profile, Continuation<? super Unit> continuation) {
        // setTransactionSuccessful before endTransaction commits the insert; if insert throws,
        // that call is skipped and endTransaction rolls back.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                getDb(ProfileDaoImpl.this).beginTransaction();
                try {
                    getInsertionAdapterOfBaseProfile(ProfileDaoImpl.this).insert(profile);
                    getDb(ProfileDaoImpl.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    getDb(ProfileDaoImpl.this).endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public final Object updateProfileViews(String expertUuid, Continuation<? super Unit> continuation) {
        // Has no effect for an expert with no stored row, so a ProfileViews row must already exist
        // for the count to change.
        return CoroutinesRoom.execute(__db, true, new IncrementProfileViewsTask(this, expertUuid), continuation);
    }

    @Override
    public final Object addProfileView(String uuid, Continuation<? super Unit> continuation) {
        // Forwards to the interface's default body, passing this DAO as the receiver.
        return ProfileDao.DefaultImpls.addProfileView(this, uuid, continuation);
    }

    @Override
    public final Object getProfile(String uuid, Continuation<? super BaseProfile> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BaseProfile WHERE uuid = ?", 1);
        _statement.bindString(1, uuid);
        final CancellationSignal signal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, signal, new Callable<BaseProfile>() {
            @Override
            public BaseProfile call() throws Exception {
                final Cursor cursor = DBUtil.query(getDb(ProfileDaoImpl.this), _statement, false, null);
                BaseProfile result;
                try {
                    final int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                    final int nicknameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nickname");
                    final int phoneNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phoneNumber");
                    final int avatarUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "avatarUrl");
                    final int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    final int emailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "email");
                    final int questionnaireStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "questionnaireStatus");
                    final int roleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "role");
                    final int isInitTherapyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInitTherapy");
                    final int paymentRequiredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "paymentRequired");
                    final int balanceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "balanceType");
                    final int toolbarImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "toolbarImage");
                    final int birthdayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "birthday");
                    final int emailOptInIndex = CursorUtil.getColumnIndexOrThrow(cursor, "emailOptIn");
                    final int zodiacIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zodiac_id");
                    final int zodiacNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zodiac_name");
                    // Stays null when no row matches, so an unknown uuid gives a null profile;
                    // when several rows match, only the first is read.
                    result = null;
                    if (cursor.moveToFirst()) {
                        final String uuidValue = cursor.getString(uuidIndex);
                        final String nickname = cursor.isNull(nicknameIndex) ? null : cursor.getString(nicknameIndex);
                        final String phoneNumber = cursor.isNull(phoneNumberIndex) ? null : cursor.getString(phoneNumberIndex);
                        final String avatarUrl = cursor.isNull(avatarUrlIndex) ? null : cursor.getString(avatarUrlIndex);
                        final String status = cursor.getString(statusIndex);
                        final String email = cursor.isNull(emailIndex) ? null : cursor.getString(emailIndex);
                        final String questionnaireStatus = cursor.isNull(questionnaireStatusIndex) ? null : cursor.getString(questionnaireStatusIndex);
                        final String role = cursor.getString(roleIndex);
                        // Reverses the bind step: NULL stays null, 0 gives false and any other
                        // integer gives true, so a stored 2 reads as true.
                        final Integer initTherapyValue = cursor.isNull(isInitTherapyIndex) ? null : cursor.getInt(isInitTherapyIndex);
                        final Boolean isInitTherapy = initTherapyValue == null ? null : initTherapyValue != 0;
                        final Integer paymentRequiredValue = cursor.isNull(paymentRequiredIndex) ? null : cursor.getInt(paymentRequiredIndex);
                        final Boolean paymentRequired = paymentRequiredValue == null ? null : paymentRequiredValue != 0;
                        final String balanceType = cursor.isNull(balanceTypeIndex) ? null : cursor.getString(balanceTypeIndex);
                        final String toolbarImage = cursor.isNull(toolbarImageIndex) ? null : cursor.getString(toolbarImageIndex);
                        final String birthday = cursor.isNull(birthdayIndex) ? null : cursor.getString(birthdayIndex);
                        final Integer emailOptInValue = cursor.isNull(emailOptInIndex) ? null : cursor.getInt(emailOptInIndex);
                        final Boolean emailOptIn = emailOptInValue == null ? null : emailOptInValue != 0;
                        // The embedded zodiac is absent only when both of its columns are null.
                        final ProfileSign zodiac;
                        if (cursor.isNull(zodiacIdIndex) && cursor.isNull(zodiacNameIndex)) {
                            zodiac = null;
                        } else {
                            // Example: zodiac_id 3 with zodiac_name NULL gives ProfileSign(3,
                            // null).
                            final Integer zodiacId = cursor.isNull(zodiacIdIndex) ? null : cursor.getInt(zodiacIdIndex);
                            final String zodiacName = cursor.isNull(zodiacNameIndex) ? null : cursor.getString(zodiacNameIndex);
                            zodiac = new ProfileSign(zodiacId, zodiacName);
                        }
                        // Argument order differs from column order: zodiac comes before
                        // toolbarImage and birthday here, while in the table it comes last.
                        result = new BaseProfile(uuidValue, nickname, phoneNumber, avatarUrl, status, email, questionnaireStatus, role, isInitTherapy, paymentRequired, balanceType, zodiac, toolbarImage, birthday, emailOptIn);
                    }
                } finally {
                    // Closing the cursor and releasing the query in finally frees both even when
                    // mapping a row throws.
                    cursor.close();
                    _statement.release();
                }
                return result;
            }
        }, continuation);
    }
}
