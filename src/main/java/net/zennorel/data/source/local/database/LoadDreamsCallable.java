/*
 * Maps every DreamResponse row for the Flow that DreamResponseDaoImpl.observeSessions builds. Each
 * call re-runs the DAO-supplied select-all statement against the DAO's database and turns every
 * row into a DreamResponse. The nested assessment and chat are rebuilt by the same rules the DAO's
 * one-shot reads use, and the expert text is parsed with the DAO's shared converter. The cursor is
 * closed per call, while the statement is kept for later re-runs until finalize releases it.
 */
package net.zennorel.data.source.local.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dream.api.AssessmentResponse;
import dream.api.DreamChatResponse;
import dream.api.DreamExpertResponse;
import dream.api.DreamResponse;
import app.chat2.GsonHelper;

@SuppressWarnings("unchecked")
public final class LoadDreamsCallable implements Callable<List<DreamResponse>> {
    /**
     * Has no arguments to bind and is reused unchanged across calls.
     */
    final RoomSQLiteQuery statement;
    /**
     * Reached only through the DAO's static accessors, for the database and the converter.
     */
    private final DreamResponseDaoImpl dao;

    public LoadDreamsCallable(DreamResponseDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    @NonNull
    public List<DreamResponse> call() throws Exception {
        final Cursor _cursor = DBUtil.query(DreamResponseDaoImpl.getDb(dao), statement, false, null);
        try {
            // Looked up by name on every call. A missing column throws before any row is read.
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
            // Sized from getCount, so filling the list never grows it.
            final List<DreamResponse> _result = new ArrayList<DreamResponse>(_cursor.getCount());
            // Visits each row once, starting from before the first row.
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
                // One non-null assessment column builds all three values. Rows written by the DAO
                // carry all three or none, so a row reads back as a full assessment or as null.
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
                // The chat is built whenever either chat column is set, and the uuid is taken as
                // stored.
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
                    // The DAO's shared converter, which is also the one that wrote the expert text
                    // in bind.
                    final GsonHelper _tmp_1 = DreamResponseDaoImpl.getExpertInfoConverter(dao);
                    if (_tmp == null) {
                        _tmpExpert = null;
                    } else {
                        _tmpExpert = (DreamExpertResponse) _tmp_1.fromJson(DreamExpertResponse.class, _tmp);
                    }
                    // A single row with a uuid but a NULL or unparsable expert throws here. The
                    // whole emission fails, not just that row.
                    if (_tmpExpert == null) {
                        throw new IllegalStateException("Expected NON-NULL 'net.zennorel.data.model.garrodex.DreamExpertResponse', but it was NULL.");
                    }
                    _tmpChat = new DreamChatResponse(_tmpUuid,_tmpExpert);
                } else {
                    _tmpChat = null;
                }
                // Arguments follow the constructor order, not the column order: assessment is
                // fifth and createdAt is last.
                _item = new DreamResponse(_tmpId,_tmpDate,_tmpInterpretation,_tmpPrompt,_tmpAssessment,_tmpImage,_tmpState,_tmpShareImage,_tmpChat,_tmpCreatedAt);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The statement stays acquired here because the flow calls this callable again on each
            // change.
            _cursor.close();
        }
    }

    // The query is re-run by the flow, so it is released only when this callable is collected.
    @Override
    protected void finalize() {
        statement.release();
    }
}
