/*
 * Runs a prepared Room query and turns each row into a MessageResponse, returning them as an
 * ArrayList in cursor order. Columns are looked up by name once before the loop. Each row is then
 * read into scalar fields and three optional parts: a data info and an action rebuilt from
 * prefixed columns, and a replied message whose own data info and action come from single text
 * columns passed through the DAO's converters. The cursor is closed after each call, but the
 * statement is released only in finalize, so call can run again on the same instance.
 */
package net.zennorel.data.source.local.database;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.chat2.ActionResponse;
import app.chat2.DataInfoResponse;
import app.chat2.MessageResponse;
import app.chat2.ReplyMessageResponse;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class MessageListCallable implements Callable {
    /**
     * Supplies the database through MessageResponseDaoImpl.getDb and the two converters used for
     * the replied message's nested data info and action.
     */
    final MessageResponseDaoImpl dao;
    /**
     * Held for the life of this object and shared by every call; it is released only when finalize
     * runs.
     */
    final RoomSQLiteQuery statement;

    public MessageListCallable(MessageResponseDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    @NonNull
    public final Object call() throws Exception {
        // Runs the query directly on the database without copying the cursor and without a
        // cancellation signal.
        Cursor cursor = DBUtil.query(MessageResponseDaoImpl.getDb(this.dao), this.statement, false, null);
        ArrayList messages;
        try {
            // Each lookup throws if the named column is absent from the result, so a query whose
            // projection lacks any of these columns fails before any row is read, even when it
            // returns no rows.
            int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
            int creationDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "creationDate");
            int authorUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "authorUuid");
            int dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int deliveredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "delivered");
            int readIndex = CursorUtil.getColumnIndexOrThrow(cursor, "read");
            int answeredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "answered");
            int chatUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chatUuid");
            int midIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int authorNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "authorName");
            int avatarUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "avatarUrl");
            int dataUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataInfo_dataUrl");
            int customNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataInfo_customName");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataInfo_duration");
            int extensionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataInfo_extension");
            int sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataInfo_size");
            int previewUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataInfo_previewUrl");
            int mimeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataInfo_mimeType");
            int ratioIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dataInfo_ratio");
            int actionTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action_title");
            int actionTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action_type");
            int serviceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action_serviceId");
            int categoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action_category");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action_description");
            int imageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action_image");
            int expertFirstNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action_expertFirstName");
            int expertLastNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action_expertLastName");
            int priceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action_price");
            int paidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action_paid");
            int replyUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_uuid");
            int replyCreationDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_creationDate");
            int replyAuthorUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_authorUuid");
            int replyDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_data");
            int replyTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_type");
            int replyDeliveredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_delivered");
            int replyReadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_read");
            int replyAnsweredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_answered");
            int replyChatUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_chatUuid");
            int replyMidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_mid");
            int replyDataInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_dataInfo");
            int replyActionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_action");
            int replyStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_status");
            // Presized to the row count; a query with no rows returns an empty list.
            messages = new ArrayList<MessageResponse>(cursor.getCount());
            while (cursor.moveToNext()) {
                String uuid = cursor.getString(uuidIndex);
                String creationDate = cursor.getString(creationDateIndex);
                // Declared outside the reply branch and only assigned inside it; it stays null for
                // rows with no replied message or with a null repliedMessage_action column.
                String replyActionJson = null;
                // Nullable columns are checked with isNull first and mapped to Java null; uuid,
                // creationDate, type, chatUuid and status are read without that check.
                String authorUuid = cursor.isNull(authorUuidIndex) ? null : cursor.getString(authorUuidIndex);
                String data = cursor.isNull(dataIndex) ? null : cursor.getString(dataIndex);
                String type = cursor.getString(typeIndex);
                // The flags are stored as integers and any non-zero value reads as true, so 0
                // gives false while 1 or 2 give true.
                boolean delivered = cursor.getInt(deliveredIndex) != 0;
                boolean read = cursor.getInt(readIndex) != 0;
                boolean answered = cursor.getInt(answeredIndex) != 0;
                String chatUuid = cursor.getString(chatUuidIndex);
                String mid = cursor.isNull(midIndex) ? null : cursor.getString(midIndex);
                String status = cursor.getString(statusIndex);
                String authorName = cursor.isNull(authorNameIndex) ? null : cursor.getString(authorNameIndex);
                String avatarUrl = cursor.isNull(avatarUrlIndex) ? null : cursor.getString(avatarUrlIndex);
                // The embedded data info is absent when all of its columns are null
                DataInfoResponse dataInfo;
                // A single non-null column among the eight is enough to build the object: a row
                // with only dataInfo_mimeType set still yields a DataInfoResponse, with its other
                // fields taken from the cursor as read below.
                if (cursor.isNull(dataUrlIndex) && cursor.isNull(customNameIndex) && cursor.isNull(durationIndex)
                        && cursor.isNull(extensionIndex) && cursor.isNull(sizeIndex) && cursor.isNull(previewUrlIndex)
                        && cursor.isNull(mimeTypeIndex) && cursor.isNull(ratioIndex)) {
                    dataInfo = null;
                } else {
                    String dataUrl = cursor.getString(dataUrlIndex);
                    String customName = cursor.getString(customNameIndex);
                    // duration and size are read as primitives without a null check, unlike
                    // extension, previewUrl and ratio.
                    int duration = cursor.getInt(durationIndex);
                    String extension = cursor.isNull(extensionIndex) ? null : cursor.getString(extensionIndex);
                    long size = cursor.getLong(sizeIndex);
                    String previewUrl = cursor.isNull(previewUrlIndex) ? null : cursor.getString(previewUrlIndex);
                    String mimeType = cursor.getString(mimeTypeIndex);
                    // ratio is boxed only when the column holds a value, so a missing ratio stays
                    // null rather than becoming 0.0.
                    Double ratio = cursor.isNull(ratioIndex) ? null : Double.valueOf(cursor.getDouble(ratioIndex));
                    dataInfo = new DataInfoResponse(dataUrl, customName, duration, extension, size, previewUrl, mimeType, ratio);
                }
                // The embedded action is absent when all of its columns are null
                ActionResponse action;
                // The same all-null rule applies to the ten action_ columns; if only action_price
                // is set, an ActionResponse is still built with that price and the other fields as
                // read.
                if (cursor.isNull(actionTitleIndex) && cursor.isNull(actionTypeIndex) && cursor.isNull(serviceIdIndex)
                        && cursor.isNull(categoryIndex) && cursor.isNull(descriptionIndex) && cursor.isNull(imageIndex)
                        && cursor.isNull(expertFirstNameIndex) && cursor.isNull(expertLastNameIndex)
                        && cursor.isNull(priceIndex) && cursor.isNull(paidIndex)) {
                    action = null;
                } else {
                    String title = cursor.getString(actionTitleIndex);
                    String actionType = cursor.getString(actionTypeIndex);
                    Integer serviceId = cursor.isNull(serviceIdIndex) ? null : Integer.valueOf(cursor.getInt(serviceIdIndex));
                    String category = cursor.isNull(categoryIndex) ? null : cursor.getString(categoryIndex);
                    String description = cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex);
                    String image = cursor.isNull(imageIndex) ? null : cursor.getString(imageIndex);
                    String expertFirstName = cursor.isNull(expertFirstNameIndex) ? null : cursor.getString(expertFirstNameIndex);
                    String expertLastName = cursor.isNull(expertLastNameIndex) ? null : cursor.getString(expertLastNameIndex);
                    // price is boxed only when present, so a missing price stays null rather than
                    // becoming 0.0f.
                    Float price = cursor.isNull(priceIndex) ? null : Float.valueOf(cursor.getFloat(priceIndex));
                    Integer paidValue;
                    // paid is three-valued: a null column gives null, 0 gives FALSE and any other
                    // integer, say 1, gives TRUE.
                    if (cursor.isNull(paidIndex)) {
                        paidValue = null;
                    } else {
                        paidValue = cursor.getInt(paidIndex);
                    }
                    Boolean paid = paidValue == null ? null : Boolean.valueOf(paidValue.intValue() != 0);
                    action = new ActionResponse(title, actionType, serviceId, category, description, image, expertFirstName, expertLastName, price, paid);
                }
                // The embedded replied message is absent when all of its columns are null
                ReplyMessageResponse repliedMessage;
                // Presence of the replied message is decided the same way over its thirteen
                // repliedMessage_ columns; unlike the top-level message, its data info and action
                // are each stored as text in one column rather than spread across prefixed
                // columns.
                if (cursor.isNull(replyUuidIndex) && cursor.isNull(replyCreationDateIndex) && cursor.isNull(replyAuthorUuidIndex)
                        && cursor.isNull(replyDataIndex) && cursor.isNull(replyTypeIndex) && cursor.isNull(replyDeliveredIndex)
                        && cursor.isNull(replyReadIndex) && cursor.isNull(replyAnsweredIndex) && cursor.isNull(replyChatUuidIndex)
                        && cursor.isNull(replyMidIndex) && cursor.isNull(replyDataInfoIndex) && cursor.isNull(replyActionIndex)
                        && cursor.isNull(replyStatusIndex)) {
                    repliedMessage = null;
                } else {
                    String replyUuid = cursor.getString(replyUuidIndex);
                    String replyCreationDate = cursor.getString(replyCreationDateIndex);
                    String replyAuthorUuid = cursor.isNull(replyAuthorUuidIndex) ? null : cursor.getString(replyAuthorUuidIndex);
                    String replyData = cursor.isNull(replyDataIndex) ? null : cursor.getString(replyDataIndex);
                    String replyType = cursor.getString(replyTypeIndex);
                    boolean replyDelivered = cursor.getInt(replyDeliveredIndex) != 0;
                    boolean replyRead = cursor.getInt(replyReadIndex) != 0;
                    boolean replyAnswered = cursor.getInt(replyAnsweredIndex) != 0;
                    String replyChatUuid = cursor.getString(replyChatUuidIndex);
                    String replyMid = cursor.isNull(replyMidIndex) ? null : cursor.getString(replyMidIndex);
                    String replyDataInfoJson;
                    if (cursor.isNull(replyDataInfoIndex)) {
                        replyDataInfoJson = null;
                    } else {
                        replyDataInfoJson = cursor.getString(replyDataInfoIndex);
                    }
                    // The raw repliedMessage_dataInfo text, or null when that column is null, is
                    // handed to the DAO's data info converter, which produces the nested
                    // DataInfoResponse.
                    DataInfoResponse replyDataInfo = MessageResponseDaoImpl.getDataInfoConverter(this.dao).findDataInfo(replyDataInfoJson);
                    if (!cursor.isNull(replyActionIndex)) {
                        replyActionJson = cursor.getString(replyActionIndex);
                    }
                    // Likewise, the repliedMessage_action text, or null when the column is null,
                    // goes through the DAO's action converter.
                    ActionResponse replyAction = MessageResponseDaoImpl.getActionConverter(this.dao).parseActionResponse(replyActionJson);
                    String replyStatus = cursor.getString(replyStatusIndex);
                    repliedMessage = new ReplyMessageResponse(replyUuid, replyCreationDate, replyAuthorUuid, replyData, replyType,
                            replyDelivered, replyRead, replyAnswered, replyChatUuid, replyMid, replyDataInfo, replyAction, replyStatus);
                }
                // Arguments are positional, and status, authorName and avatarUrl come after the
                // three optional parts rather than in column order, so any edit must follow the
                // MessageResponse constructor's parameter order.
                messages.add(new MessageResponse(uuid, creationDate, authorUuid, data, type, delivered, read, answered, chatUuid,
                        mid, dataInfo, action, repliedMessage, status, authorName, avatarUrl));
            }
        } finally {
            // Closing in finally runs on success and on any exception from a column lookup or a
            // converter; the statement is not released here, so it stays usable for the next call.
            cursor.close();
        }
        // Reached only when the try block completes, so messages is always assigned at this point.
        return messages;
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
