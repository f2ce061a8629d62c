/*
 * Runs a prepared Room query and maps only its first row, if there is one, into a BaseProfile.
 * Column indexes are resolved by name before the cursor moves. Nullable text columns and three
 * nullable flags are then decoded one by one, and the zodiac_ columns form an optional nested
 * ProfileSign. The cursor is closed after each call, while the statement is released only in
 * finalize, so the same instance can run call more than once.
 */
package net.zennorel.data.source.local.database;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.profile.BaseProfile;
import app.model.ProfileSign;

import android.database.Cursor;

import java.util.concurrent.Callable;

/**
 * Reads at most one BaseProfile; returns null when the query yields no rows.
 */
public final class UserProfileCallable implements Callable {
    /**
     * Provides the database through ProfileDaoImpl.getDb; no type converters are used by this
     * mapping.
     */
    final ProfileDaoImpl dao;
    final RoomSQLiteQuery statement;

    public UserProfileCallable(ProfileDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public final Object call() throws Exception {
        Cursor cursor = DBUtil.query(ProfileDaoImpl.getDb(this.dao), this.statement, false, null);
        try {
            // Lookup throws for any missing column even when the query returns no rows, because it
            // happens before moveToFirst.
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int nicknameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nickname");
            int phoneNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phoneNumber");
            int avatarUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "avatarUrl");
            int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int emailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "email");
            int questionnaireStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "questionnaireStatus");
            int roleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "role");
            int initTherapyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isInitTherapy");
            int paymentRequiredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "paymentRequired");
            int balanceTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "balanceType");
            int toolbarImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "toolbarImage");
            int birthdayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "birthday");
            int emailOptInIndex = CursorUtil.getColumnIndexOrThrow(cursor, "emailOptIn");
            int zodiacIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zodiac_id");
            int zodiacNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "zodiac_name");
            Object profile = null;
            // Only the first row is read; any further rows in the result are ignored.
            if (cursor.moveToFirst()) {
                String uuid = cursor.getString(uuidIndex);
                String nickname = cursor.isNull(nicknameIndex) ? null : cursor.getString(nicknameIndex);
                String phoneNumber = cursor.isNull(phoneNumberIndex) ? null : cursor.getString(phoneNumberIndex);
                String avatarUrl = cursor.isNull(avatarUrlIndex) ? null : cursor.getString(avatarUrlIndex);
                // uuid, status and role are read without an isNull check, unlike the other text
                // columns.
                String status = cursor.getString(statusIndex);
                String email = cursor.isNull(emailIndex) ? null : cursor.getString(emailIndex);
                String questionnaireStatus = cursor.isNull(questionnaireStatusIndex) ? null : cursor.getString(questionnaireStatusIndex);
                String role = cursor.getString(roleIndex);
                // isInitTherapy, paymentRequired and emailOptIn are three-valued: a null column
                // gives null, 0 gives FALSE, and any other integer, say 1, gives TRUE.
                Integer initTherapyValue;
                if (cursor.isNull(initTherapyIndex)) {
                    initTherapyValue = null;
                } else {
                    initTherapyValue = cursor.getInt(initTherapyIndex);
                }
                Boolean isInitTherapy = initTherapyValue == null ? null : Boolean.valueOf(initTherapyValue.intValue() != 0);
                Integer paymentRequiredValue;
                if (cursor.isNull(paymentRequiredIndex)) {
                    paymentRequiredValue = null;
                } else {
                    paymentRequiredValue = cursor.getInt(paymentRequiredIndex);
                }
                Boolean paymentRequired = paymentRequiredValue == null ? null : Boolean.valueOf(paymentRequiredValue.intValue() != 0);
                String balanceType = cursor.isNull(balanceTypeIndex) ? null : cursor.getString(balanceTypeIndex);
                String toolbarImage = cursor.isNull(toolbarImageIndex) ? null : cursor.getString(toolbarImageIndex);
                String birthday = cursor.isNull(birthdayIndex) ? null : cursor.getString(birthdayIndex);
                Integer emailOptInValue;
                if (cursor.isNull(emailOptInIndex)) {
                    emailOptInValue = null;
                } else {
                    emailOptInValue = cursor.getInt(emailOptInIndex);
                }
                Boolean emailOptIn = emailOptInValue == null ? null : Boolean.valueOf(emailOptInValue.intValue() != 0);
                // The embedded zodiac is absent when both of its columns are null
                ProfileSign zodiac;
                // The zodiac is null only when both its id and its name are null; if only one is
                // set, a ProfileSign is built with the other field null.
                if (cursor.isNull(zodiacIdIndex) && cursor.isNull(zodiacNameIndex)) {
                    zodiac = null;
                } else {
                    // zodiacId is boxed only when present, so an id of 0 stays distinct from a
                    // missing one.
                    Integer zodiacId = cursor.isNull(zodiacIdIndex) ? null : Integer.valueOf(cursor.getInt(zodiacIdIndex));
                    String zodiacName = cursor.isNull(zodiacNameIndex) ? null : cursor.getString(zodiacNameIndex);
                    zodiac = new ProfileSign(zodiacId, zodiacName);
                }
                // Arguments are positional, and zodiac sits between balanceType and toolbarImage
                // rather than in column order, so any edit must follow the BaseProfile
                // constructor's parameter order.
                profile = new BaseProfile(uuid, nickname, phoneNumber, avatarUrl, status, email, questionnaireStatus, role,
                        isInitTherapy, paymentRequired, balanceType, zodiac, toolbarImage, birthday, emailOptIn);
            }
            return profile;
        } finally {
            // Closing in finally covers both an empty result and any exception from a column
            // lookup, while the statement stays unreleased for reuse.
            cursor.close();
        }
    }

    /**
     * Ties the statement's release to the finalization of this object rather than to any single
     * call.
     */
    @Override
    public final void finalize() {
        this.statement.release();
    }
}
