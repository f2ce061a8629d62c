package net.zennorel.data.source.local.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dream.api.AssessmentResponse;
import dream.api.DreamChatResponse;
import garrodex.DreamExpertResponse;
import dream.api.DreamPagingResponse;
import dream.api.DreamResponse;
import app.chat2.GsonHelper;
import net.zennorel.data.source.repositories.DreamRepository.GetDreamsContinuation;

/**
 * Room DAO for DreamResponse rows. The embedded assessment and chat objects are flattened into
 * prefixed columns, and the chat expert is stored as a JSON string.
 */
@SuppressWarnings("unchecked")
public final class DreamResponseDaoImpl implements SessionDao {
    private final RoomDatabase __db;

    /**
     * One adapter per DAO; it holds the INSERT OR REPLACE SQL that every insert path reuses.
     */
    private final EntityInsertionAdapter<DreamResponse> __insertionAdapterOfDreamResponse;

    /**
     * Shared by the write path (toJson) and every read path (fromJson), so the stored chat_expert
     * format depends on this one converter.
     */
    private final DreamPagingResponse __expertInfoConverter = new DreamPagingResponse();

    public DreamResponseDaoImpl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDreamResponse = new EntityInsertionAdapter<DreamResponse>(__db) {
            @Override
            @NonNull
            public String c() {
                // INSERT OR REPLACE means a row whose id already exists is overwritten as a whole.
                // Columns left null on the new entity are cleared, not kept.
                return "INSERT OR REPLACE INTO `DreamResponse` (`id`,`date`,`interpretation`,`prompt`,`image`,`state`,`shareImage`,`createdAt`,`assessment_mood`,`assessment_sleepQuality`,`assessment_clarityOfDream`,`chat_uuid`,`chat_expert`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds the entity to 1-based placeholders whose order must match the column list
            // above. Shifting one column silently writes values into the wrong fields.
            @Override
            public void e(@NonNull final I1.f_2 statement,
                    @NonNull final DreamResponse entity) {
                // Integer binders here take (value, index), while the string binders take (index,
                // value); keep the argument order when editing.
                statement.C(entity.getId(), 1);
                statement.t(2, entity.getDate());
                // Only interpretation, image and shareImage get null checks; date, prompt and
                // createdAt are bound as they are.
                if (entity.getInterpretation() == null) {
                    statement.j0(3);
                } else {
                    statement.t(3, entity.getInterpretation());
                }
                statement.t(4, entity.getPrompt());
                if (entity.getImage() == null) {
                    statement.j0(5);
                } else {
                    statement.t(5, entity.getImage());
                }
                statement.C(entity.getState(), 6);
                if (entity.getShareImage() == null) {
                    statement.j0(7);
                } else {
                    statement.t(7, entity.getShareImage());
                }
                statement.t(8, entity.getCreatedAt());
                // A null assessment is written as three NULL columns. The readers rebuild an
                // assessment only if at least one of the three is non-null.
                final AssessmentResponse _tmpAssessment = entity.getAssessment();
                if (_tmpAssessment != null) {
                    statement.C(_tmpAssessment.getMood(), 9);
                    statement.C(_tmpAssessment.getSleepQuality(), 10);
                    statement.C(_tmpAssessment.getClarityOfDream(), 11);
                } else {
                    statement.j0(9);
                    statement.j0(10);
                    statement.j0(11);
                }
                // A null chat is written as NULL uuid and NULL expert. A chat whose expert is null
                // stores a uuid with a NULL expert, and the readers then throw when they load that
                // row.
                final DreamChatResponse _tmpChat = entity.getChat();
                if (_tmpChat != null) {
                    statement.t(12, _tmpChat.getUuid());
                    final GsonHelper _tmp = __expertInfoConverter;
                    final DreamExpertResponse _tmp_2 = _tmpChat.getExpert();
                    final String _tmp_3;
                    if (_tmp_2 == null) {
                        _tmp_3 = null;
                    } else {
                        _tmp_3 = _tmp.toJson(_tmp_2);
                    }
                    if (_tmp_3 == null) {
                        statement.j0(13);
                    } else {
                        statement.t(13, _tmp_3);
                    }
                } else {
                    statement.j0(12);
                    statement.j0(13);
                }
            }
        };
    }

    // Accessors used by the callables in this package.
    public static RoomDatabase getDb(DreamResponseDaoImpl dao) {
        return dao.__db;
    }

    public static DreamPagingResponse getExpertInfoConverter(DreamResponseDaoImpl dao) {
        return dao.__expertInfoConverter;
    }

    public static EntityInsertionAdapter getInsertionAdapterOfDreamResponse(DreamResponseDaoImpl dao) {
        return dao.__insertionAdapterOfDreamResponse;
    }

    /**
     * Runs the bulk insert through CoroutinesRoom; the whole list goes in one transaction.
     */
    @Override
    public Object insertSessions(final List dreams,
            final GetDreamsContinuation $completion) {
        return CoroutinesRoom.c(__db, new InsertDreamListCallable(this, dreams), $completion);
    }

    @Override
    public Object insertSession(final DreamResponse dream,
            final Y6.c_2 $completion) {
        return CoroutinesRoom.c(__db, new InsertDreamCallable(this, dream), $completion);
    }

    /**
     * Returns an observable query keyed on the DreamResponse table, so any write to that table
     * re-runs it. The statement is owned by the callable and released in its finalize.
     */
    @Override
    public r7.A_2 observeSession(final int id) {
        // The two observe methods match the two get methods below but differ in who releases the
        // statement.
        final String _sql = "SELECT * FROM DreamResponse WHERE id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.d(1, _sql);
        int _argIndex = 1;
        _statement.C(id, _argIndex);
        return CoroutinesRoom.a(__db, new String[] {"DreamResponse"}, new LoadDreamByIdCallable(this, _statement));
    }

    @Override
    public r7.A_2 observeSessions() {
        final String _sql = "SELECT * FROM DreamResponse";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.d(0, _sql);
        return CoroutinesRoom.a(__db, new String[] {"DreamResponse"}, new LoadDreamsCallable(this, _statement));
    }

    /**
     * One-shot lookup. It returns null when no row has this id, and the statement is released in
     * the same finally as the cursor.
     */
    @Override
    public Object getSession(final int id,
            final W6.a_2<? super DreamResponse> $completion) {
        final String _sql = "SELECT * FROM DreamResponse WHERE id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.d(1, _sql);
        int _argIndex = 1;
        _statement.C(id, _argIndex);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.b(__db, _cancellationSignal, new Callable<DreamResponse>() {
            @Override
            public DreamResponse call() throws Exception {
                final Cursor _cursor = G1.b_2.b(__db, _statement);
                try {
                    // Column indices are resolved by name once per query, so the cursor's column
                    // order does not matter.
                    final int _cursorIndexOfId = G1.a_2.a(_cursor, "id");
                    final int _cursorIndexOfDate = G1.a_2.a(_cursor, "date");
                    final int _cursorIndexOfInterpretation = G1.a_2.a(_cursor, "interpretation");
                    final int _cursorIndexOfPrompt = G1.a_2.a(_cursor, "prompt");
                    final int _cursorIndexOfImage = G1.a_2.a(_cursor, "image");
                    final int _cursorIndexOfState = G1.a_2.a(_cursor, "state");
                    final int _cursorIndexOfShareImage = G1.a_2.a(_cursor, "shareImage");
                    final int _cursorIndexOfCreatedAt = G1.a_2.a(_cursor, "createdAt");
                    final int _cursorIndexOfAssessmentMood = G1.a_2.a(_cursor, "assessment_mood");
                    final int _cursorIndexOfAssessmentSleepQuality = G1.a_2.a(_cursor, "assessment_sleepQuality");
                    final int _cursorIndexOfAssessmentClarityOfDream = G1.a_2.a(_cursor, "assessment_clarityOfDream");
                    final int _cursorIndexOfChatUuid = G1.a_2.a(_cursor, "chat_uuid");
                    final int _cursorIndexOfChatExpert = G1.a_2.a(_cursor, "chat_expert");
                    final DreamResponse _result;
                    // Only the first row is read; id is expected to be unique.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final String _tmpDate;
                        _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        final String _tmpInterpretation;
                        // Nullable text columns are checked with isNull. A non-null String column
                        // read with getString can still yield null if the row holds NULL.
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
                        // If any assessment column is non-null, all three are read with getInt. A
                        // NULL column among them then comes back as 0, e.g. mood 3 with the others
                        // NULL gives (3, 0, 0).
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
                        // A chat is built when either uuid or expert is present. A uuid alone
                        // leads to the exception below, and an expert alone gives a chat whose
                        // uuid is read from a NULL column.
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
                            // Thrown when chat_expert is NULL or when the converter returns null
                            // for the stored JSON. The whole query fails, not just this row.
                            if (_tmpExpert == null) {
                                throw new IllegalStateException("Expected NON-NULL 'net.zennorel.data.model.garrodex.DreamExpertResponse', but it was NULL.");
                            }
                            _tmpChat = new DreamChatResponse(_tmpUuid,_tmpExpert);
                        } else {
                            _tmpChat = null;
                        }
                        _result = new DreamResponse(_tmpId,_tmpDate,_tmpInterpretation,_tmpPrompt,_tmpAssessment,_tmpImage,_tmpState,_tmpShareImage,_tmpChat,_tmpCreatedAt);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.g();
                }
            }
        }, $completion);
    }

    @Override
    public Object getAllSessions(
            final W6.a_2<? super List<DreamResponse>> $completion) {
        final String _sql = "SELECT * FROM DreamResponse";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.d(0, _sql);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        // Reads every row in cursor order; there is no ORDER BY, so the order is whatever SQLite
        // returns.
        return CoroutinesRoom.b(__db, _cancellationSignal, new Callable<List<DreamResponse>>() {
            @Override
            @NonNull
            public List<DreamResponse> call() throws Exception {
                final Cursor _cursor = G1.b_2.b(__db, _statement);
                try {
                    final int _cursorIndexOfId = G1.a_2.a(_cursor, "id");
                    final int _cursorIndexOfDate = G1.a_2.a(_cursor, "date");
                    final int _cursorIndexOfInterpretation = G1.a_2.a(_cursor, "interpretation");
                    final int _cursorIndexOfPrompt = G1.a_2.a(_cursor, "prompt");
                    final int _cursorIndexOfImage = G1.a_2.a(_cursor, "image");
                    final int _cursorIndexOfState = G1.a_2.a(_cursor, "state");
                    final int _cursorIndexOfShareImage = G1.a_2.a(_cursor, "shareImage");
                    final int _cursorIndexOfCreatedAt = G1.a_2.a(_cursor, "createdAt");
                    final int _cursorIndexOfAssessmentMood = G1.a_2.a(_cursor, "assessment_mood");
                    final int _cursorIndexOfAssessmentSleepQuality = G1.a_2.a(_cursor, "assessment_sleepQuality");
                    final int _cursorIndexOfAssessmentClarityOfDream = G1.a_2.a(_cursor, "assessment_clarityOfDream");
                    final int _cursorIndexOfChatUuid = G1.a_2.a(_cursor, "chat_uuid");
                    final int _cursorIndexOfChatExpert = G1.a_2.a(_cursor, "chat_expert");
                    // Presized to the row count. An empty table returns an empty list, never null.
                    final List<DreamResponse> _result = new ArrayList<DreamResponse>(_cursor.getCount());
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
                    _cursor.close();
                    _statement.g();
                }
            }
        }, $completion);
    }
}
