/*
 * Persists and reads DreamResponse rows through Room, flattening the nested assessment into three
 * integer columns and the chat into a uuid column plus the expert stored as text from a
 * GsonHelper. Writes go through one EntityInsertionAdapter, wrapped by InsertDreamCallable or
 * InsertDreamListCallable in a transaction. One-shot reads run an inline Callable that maps the
 * cursor and then releases the statement. Observe methods pass the bound statement to
 * LoadDreamByIdCallable or LoadDreamsCallable inside a Flow that re-queries whenever the
 * DreamResponse table changes. Those callables reach the database, adapter and converter through
 * static accessors, so every path shares one converter and one adapter.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dream.api.AssessmentResponse;
import dream.api.DreamChatResponse;
import dream.api.DreamExpertResponse;
import dream.api.DreamResponse;
import app.chat2.GsonHelper;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements SessionDao against the single table DreamResponse. Every read selects all thirteen
 * columns with SELECT *, and every write is an INSERT OR REPLACE.
 */
@SuppressWarnings("unchecked")
public final class DreamResponseDaoImpl implements SessionDao {
    /**
     * Owns every query, transaction and flow started here, and is handed to the callables through
     * getDb, so they run against the same database.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor. It prepares the statement from createQuery and calls bind for
     * each entity, so the indices bind uses must follow the column list of that statement.
     */
    private final EntityInsertionAdapter<DreamResponse> __insertionAdapterOfDreamResponse;

    /**
     * Converts DreamExpertResponse to and from the text kept in chat_expert. The same instance
     * serves bind and both read paths, so what is written is parsed back by the same rules.
     */
    private final GsonHelper __expertInfoConverter = new GsonHelper();

    public DreamResponseDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDreamResponse = new EntityInsertionAdapter<DreamResponse>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // On a uniqueness conflict SQLite deletes the clashing row and inserts this one.
                // An entity that matches a stored row on a unique column therefore replaces it
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `DreamResponse` (`id`,`date`,`interpretation`,`prompt`,`image`,`state`,`shareImage`,`createdAt`,`assessment_mood`,`assessment_sleepQuality`,`assessment_clarityOfDream`,`chat_uuid`,`chat_expert`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder n takes the nth listed column. date, prompt and createdAt are bound with
            // bindString without a null check, while interpretation, image and shareImage turn
            // null into SQL NULL.
            @Override
            public void bind(@NonNull final SupportSQLiteStatement statement,
                    @NonNull final DreamResponse entity) {
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getDate());
                if (entity.getInterpretation() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getInterpretation());
                }
                statement.bindString(4, entity.getPrompt());
                if (entity.getImage() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getImage());
                }
                statement.bindLong(6, entity.getState());
                if (entity.getShareImage() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getShareImage());
                }
                statement.bindString(8, entity.getCreatedAt());
                // The embedded assessment fills placeholders 9 to 11 together. For example, mood
                // 4, sleepQuality 2 and clarityOfDream 5 bind 4, 2 and 5, and a null assessment
                // binds three NULLs, which the readers map back to a null assessment.
                final AssessmentResponse _tmpAssessment = entity.getAssessment();
                if (_tmpAssessment != null) {
                    statement.bindLong(9, _tmpAssessment.getMood());
                    statement.bindLong(10, _tmpAssessment.getSleepQuality());
                    statement.bindLong(11, _tmpAssessment.getClarityOfDream());
                } else {
                    statement.bindNull(9);
                    statement.bindNull(10);
                    statement.bindNull(11);
                }
                // A null chat leaves both chat columns NULL, and the readers return a null chat
                // for that row. A chat with a null expert stores its uuid beside a NULL expert
                // column; reading that row then throws IllegalStateException, because the readers
                // require an expert whenever either chat column is set.
                final DreamChatResponse _tmpChat = entity.getChat();
                if (_tmpChat != null) {
                    statement.bindString(12, _tmpChat.getUuid());
                    final GsonHelper _tmp = __expertInfoConverter;
                    final DreamExpertResponse _tmp_2 = _tmpChat.getExpert();
                    final String _tmp_3;
                    if (_tmp_2 == null) {
                        _tmp_3 = null;
                    } else {
                        // The expert is written as the text the shared converter produces, and
                        // that text is parsed back with the same converter on every read.
                        _tmp_3 = _tmp.toJson(_tmp_2);
                    }
                    if (_tmp_3 == null) {
                        statement.bindNull(13);
                    } else {
                        statement.bindString(13, _tmp_3);
                    }
                } else {
                    statement.bindNull(12);
                    statement.bindNull(13);
                }
            }
        };
    }

    // Accessors used by the callables in this package.
    public static RoomDatabase getDb(DreamResponseDaoImpl dao) {
        return dao.__db;
    }

    /**
     * Gives LoadDreamByIdCallable and LoadDreamsCallable the converter instance that bind writes
     * with, so flow reads and one-shot reads parse chat_expert the same way.
     */
    public static GsonHelper getExpertInfoConverter(DreamResponseDaoImpl dao) {
        return dao.__expertInfoConverter;
    }

    /**
     * Returned as a raw type. The callables pass either one DreamResponse or a List of them to its
     * insert overloads.
     */
    public static EntityInsertionAdapter getInsertionAdapterOfDreamResponse(DreamResponseDaoImpl dao) {
        return dao.__insertionAdapterOfDreamResponse;
    }

    /**
     * Suspends the caller while InsertDreamListCallable writes the whole list inside one
     * transaction. A failure on any row leaves none of the list stored.
     */
    @Override
    public Object insertSessions(final List<DreamResponse> dreams,
            final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new InsertDreamListCallable(this, dreams), $completion);
    }

    /**
     * Single-row counterpart of insertSessions. The dream goes through the same adapter and the
     * same replace-on-conflict rule.
     */
    @Override
    public Object insertSession(final DreamResponse dream,
            final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new InsertDreamCallable(this, dream), $completion);
    }

    /**
     * Binds id into the only placeholder once. LoadDreamByIdCallable reuses that bound statement
     * on every re-query, so the Flow emits the current row, or null when no row has that id, each
     * time the table changes.
     */
    @Override
    public Flow observeSession(final int id) {
        final String _sql = "SELECT * FROM DreamResponse WHERE id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // false means the query runs outside a transaction. The table array is what the flow
        // watches, so a query that read another table would also have to list it here to re-run on
        // its changes.
        return CoroutinesRoom.createFlow(__db, false, new String[] {"DreamResponse"}, new LoadDreamByIdCallable(this, _statement));
    }

    /**
     * Same flow shape as observeSession but with no arguments. Each emission is a fresh list of
     * every row, and it is empty while the table is empty.
     */
    @Override
    public Flow observeSessions() {
        final String _sql = "SELECT * FROM DreamResponse";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.createFlow(__db, false, new String[] {"DreamResponse"}, new LoadDreamsCallable(this, _statement));
    }

    /**
     * One-shot form of observeSession. It runs the query once and resumes the caller with the
     * mapped row, or with null when no row matches.
     */
    @Override
    public Object getSession(final int id,
            final Continuation<? super DreamResponse> $completion) {
        final String _sql = "SELECT * FROM DreamResponse WHERE id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DreamResponse>() {
            @Override
            public DreamResponse call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up by name once, before any row is read.
                    // getColumnIndexOrThrow throws if the result lacks a column, for instance when
                    // the table schema no longer matches these names.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfInterpretation = CursorUtil.getColumnIndexOrThrow(_cursor, "interpretation");
                    final int _cursorIndexOfPrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfShareImage = CursorUtil.getColumnIndexOrThrow(_cursor, "shareImage");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    final int _cursorIndexOfAssessmentMood = CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_mood");
                    final int _cursorIndexOfAssessmentSleepQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_sleepQuality");
                    final int _cursorIndexOfAssessmentClarityOfDream = CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_clarityOfDream");
                    final int _cursorIndexOfChatUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_uuid");
                    final int _cursorIndexOfChatExpert = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_expert");
                    final DreamResponse _result;
                    // Only the first row is mapped. An empty result leaves _result null, so a
                    // missing id is not an error.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpDate;
                        _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        final String _tmpInterpretation;
                        if (_cursor.isNull(_cursorIndexOfInterpretation)) {
                            _tmpInterpretation = null;
                        } else {
                            _tmpInterpretation = _cursor.getString(_cursorIndexOfInterpretation);
                        }
                        final String _tmpPrompt;
                        _tmpPrompt = _cursor.getString(_cursorIndexOfPrompt);
                        final String _tmpImage;
                        if (_cursor.isNull(_cursorIndexOfImage)) {
                            _tmpImage = null;
                        } else {
                            _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        }
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        final String _tmpShareImage;
                        if (_cursor.isNull(_cursorIndexOfShareImage)) {
                            _tmpShareImage = null;
                        } else {
                            _tmpShareImage = _cursor.getString(_cursorIndexOfShareImage);
                        }
                        final String _tmpCreatedAt;
                        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
                        final AssessmentResponse _tmpAssessment;
                        // Any one non-null assessment column is enough to build an
                        // AssessmentResponse from all three. Because bind writes all three or
                        // none, a row written here reads back as a full assessment or as null.
                        if (!_cursor.isNull(_cursorIndexOfAssessmentMood)
                                || !_cursor.isNull(_cursorIndexOfAssessmentSleepQuality)
                                || !_cursor.isNull(_cursorIndexOfAssessmentClarityOfDream)) {
                            final int _tmpMood;
                            _tmpMood = _cursor.getInt(_cursorIndexOfAssessmentMood);
                            final int _tmpSleepQuality;
                            _tmpSleepQuality = _cursor.getInt(_cursorIndexOfAssessmentSleepQuality);
                            final int _tmpClarityOfDream;
                            _tmpClarityOfDream = _cursor.getInt(_cursorIndexOfAssessmentClarityOfDream);
                            _tmpAssessment = new AssessmentResponse(_tmpMood,_tmpSleepQuality,_tmpClarityOfDream);
                        } else {
                            _tmpAssessment = null;
                        }
                        final DreamChatResponse _tmpChat;
                        // The chat branch is entered when either chat column is set. The uuid is
                        // then read without a null check.
                        if (!_cursor.isNull(_cursorIndexOfChatUuid)
                                || !_cursor.isNull(_cursorIndexOfChatExpert)) {
                            final String _tmpUuid;
                            _tmpUuid = _cursor.getString(_cursorIndexOfChatUuid);
                            final String _tmp;
                            if (_cursor.isNull(_cursorIndexOfChatExpert)) {
                                _tmp = null;
                            } else {
                                _tmp = _cursor.getString(_cursorIndexOfChatExpert);
                            }
                            final DreamExpertResponse _tmpExpert;
                            final GsonHelper _tmp_1 = __expertInfoConverter;
                            if (_tmp == null) {
                                _tmpExpert = null;
                            } else {
                                _tmpExpert = (DreamExpertResponse) _tmp_1.fromJson(DreamExpertResponse.class, _tmp);
                            }
                            // Reached when chat_uuid is set but chat_expert is NULL, or when the
                            // converter yields null for the stored text. The exception escapes
                            // call and fails this read.
                            if (_tmpExpert == null) {
                                throw new IllegalStateException("Expected NON-NULL 'net.zennorel.data.model.garrodex.DreamExpertResponse', but it was NULL.");
                            }
                            _tmpChat = new DreamChatResponse(_tmpUuid,_tmpExpert);
                        } else {
                            _tmpChat = null;
                        }
                        // The constructor order differs from the column order: assessment is fifth
                        // and createdAt is last. A new field must be placed by parameter, not by
                        // its column position.
                        _result = new DreamResponse(_tmpId,_tmpDate,_tmpInterpretation,_tmpPrompt,_tmpAssessment,_tmpImage,_tmpState,_tmpShareImage,_tmpChat,_tmpCreatedAt);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Runs even when mapping throws. It closes the cursor and returns the pooled
                    // RoomSQLiteQuery; the statement serves only this single run, so releasing it
                    // here is final.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Runs the select-all once and maps every row by the same null and embedding rules as
     * getSession.
     */
    @Override
    public Object getAllSessions(
            final Continuation<? super List<DreamResponse>> $completion) {
        final String _sql = "SELECT * FROM DreamResponse";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DreamResponse>>() {
            @Override
            @NonNull
            public List<DreamResponse> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfInterpretation = CursorUtil.getColumnIndexOrThrow(_cursor, "interpretation");
                    final int _cursorIndexOfPrompt = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfShareImage = CursorUtil.getColumnIndexOrThrow(_cursor, "shareImage");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    final int _cursorIndexOfAssessmentMood = CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_mood");
                    final int _cursorIndexOfAssessmentSleepQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_sleepQuality");
                    final int _cursorIndexOfAssessmentClarityOfDream = CursorUtil.getColumnIndexOrThrow(_cursor, "assessment_clarityOfDream");
                    final int _cursorIndexOfChatUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_uuid");
                    final int _cursorIndexOfChatExpert = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_expert");
                    // The capacity comes from getCount, so the list does not grow while it is
                    // filled. Zero rows give an empty list, never null.
                    final List<DreamResponse> _result = new ArrayList<DreamResponse>(_cursor.getCount());
                    // moveToNext starts before the first row, so this loop visits each row exactly
                    // once.
                    while (_cursor.moveToNext()) {
                        final DreamResponse _item;
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpDate;
                        _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        final String _tmpInterpretation;
                        if (_cursor.isNull(_cursorIndexOfInterpretation)) {
                            _tmpInterpretation = null;
                        } else {
                            _tmpInterpretation = _cursor.getString(_cursorIndexOfInterpretation);
                        }
                        final String _tmpPrompt;
                        _tmpPrompt = _cursor.getString(_cursorIndexOfPrompt);
                        final String _tmpImage;
                        if (_cursor.isNull(_cursorIndexOfImage)) {
                            _tmpImage = null;
                        } else {
                            _tmpImage = _cursor.getString(_cursorIndexOfImage);
                        }
                        final int _tmpState;
                        _tmpState = _cursor.getInt(_cursorIndexOfState);
                        final String _tmpShareImage;
                        if (_cursor.isNull(_cursorIndexOfShareImage)) {
                            _tmpShareImage = null;
                        } else {
                            _tmpShareImage = _cursor.getString(_cursorIndexOfShareImage);
                        }
                        final String _tmpCreatedAt;
                        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
                        final AssessmentResponse _tmpAssessment;
                        if (!_cursor.isNull(_cursorIndexOfAssessmentMood)
                                || !_cursor.isNull(_cursorIndexOfAssessmentSleepQuality)
                                || !_cursor.isNull(_cursorIndexOfAssessmentClarityOfDream)) {
                            final int _tmpMood;
                            _tmpMood = _cursor.getInt(_cursorIndexOfAssessmentMood);
                            final int _tmpSleepQuality;
                            _tmpSleepQuality = _cursor.getInt(_cursorIndexOfAssessmentSleepQuality);
                            final int _tmpClarityOfDream;
                            _tmpClarityOfDream = _cursor.getInt(_cursorIndexOfAssessmentClarityOfDream);
                            _tmpAssessment = new AssessmentResponse(_tmpMood,_tmpSleepQuality,_tmpClarityOfDream);
                        } else {
                            _tmpAssessment = null;
                        }
                        final DreamChatResponse _tmpChat;
                        if (!_cursor.isNull(_cursorIndexOfChatUuid)
                                || !_cursor.isNull(_cursorIndexOfChatExpert)) {
                            final String _tmpUuid;
                            _tmpUuid = _cursor.getString(_cursorIndexOfChatUuid);
                            final String _tmp;
                            if (_cursor.isNull(_cursorIndexOfChatExpert)) {
                                _tmp = null;
                            } else {
                                _tmp = _cursor.getString(_cursorIndexOfChatExpert);
                            }
                            final DreamExpertResponse _tmpExpert;
                            final GsonHelper _tmp_1 = __expertInfoConverter;
                            if (_tmp == null) {
                                _tmpExpert = null;
                            } else {
                                _tmpExpert = (DreamExpertResponse) _tmp_1.fromJson(DreamExpertResponse.class, _tmp);
                            }
                            if (_tmpExpert == null) {
                                // As in getSession, one row with a uuid but no parsable expert
                                // aborts the whole list, not just that row.
                                throw new IllegalStateException("Expected NON-NULL 'net.zennorel.data.model.garrodex.DreamExpertResponse', but it was NULL.");
                            }
                            _tmpChat = new DreamChatResponse(_tmpUuid,_tmpExpert);
                        } else {
                            _tmpChat = null;
                        }
                        _item = new DreamResponse(_tmpId,_tmpDate,_tmpInterpretation,_tmpPrompt,_tmpAssessment,_tmpImage,_tmpState,_tmpShareImage,_tmpChat,_tmpCreatedAt);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Releases the one-shot statement after the list is complete or after a row
                    // throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }
}
