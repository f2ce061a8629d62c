/*
 * Persists MessageResponse objects in a Room table of the same name and reads them back. The
 * nested dataInfo, action and repliedMessage objects are flattened into columns with prefixes.
 * Inside repliedMessage, its own dataInfo and action are stored as JSON text, using the two
 * converter fields. Writes go through one EntityInsertionAdapter whose INSERT OR REPLACE statement
 * binds 44 positional slots, run inside a transaction. Reads fetch one message by uuid as a
 * suspending call, or observe all messages of a chat as a Flow. The anonymous callables reach the
 * private fields only through the static accessors, passing MessageResponseDaoImpl.this.
 */
package net.zennorel.data.source.local.database;

import app.chat2.ActionResponse;
import app.chat2.ActionResponseParser;
import app.chat2.DataInfoLookup;
import app.chat2.DataInfoResponse;
import app.chat2.GsonHelper;
import app.chat2.MessageResponse;
import app.chat2.ReplyMessageResponse;
import binding.StatementHelper;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements UserDao, so the user-named interface methods here store and load MessageResponse
 * rows.
 */
public final class MessageResponseDaoImpl implements UserDao {
    /**
     * Used only for the repliedMessage_action JSON column, both when writing in bind and when
     * reading in getUser.
     */
    private final ActionResponseParser actionConverter = new ActionResponseParser();
    private final RoomDatabase db;
    /**
     * Used only for the repliedMessage_dataInfo JSON column, both when writing in bind and when
     * reading in getUser.
     */
    private final DataInfoLookup dataInfoConverter = new DataInfoLookup();
    /**
     * Built once in the constructor and reused by both insert methods, so the SQL text and binding
     * logic live in one place.
     */
    private final EntityInsertionAdapter<MessageResponse> insertionAdapterOfMessageResponse;

    public MessageResponseDaoImpl(@NonNull final RoomDatabase database) {
        db = database;
        // The adapter is created against the same database the queries use, so its writes take
        // part in the transactions begun in insertUser and insertUsers.
        insertionAdapterOfMessageResponse = new EntityInsertionAdapter(database) {

            @Override
            @NonNull
            public final String createQuery() {
                // A row that clashes on a unique or primary key is replaced rather than making the
                // insert fail. The 44 placeholders must stay in exactly this column order, because
                // bind addresses them by position 1 to 44.
                return "INSERT OR REPLACE INTO `MessageResponse` (`uuid`,`creationDate`,`authorUuid`,`data`,`type`,`delivered`,`read`,`answered`,`chatUuid`,`mid`,`status`,`authorName`,`avatarUrl`,`dataInfo_dataUrl`,`dataInfo_customName`,`dataInfo_duration`,`dataInfo_extension`,`dataInfo_size`,`dataInfo_previewUrl`,`dataInfo_mimeType`,`dataInfo_ratio`,`action_title`,`action_type`,`action_serviceId`,`action_category`,`action_description`,`action_image`,`action_expertFirstName`,`action_expertLastName`,`action_price`,`action_paid`,`repliedMessage_uuid`,`repliedMessage_creationDate`,`repliedMessage_authorUuid`,`repliedMessage_data`,`repliedMessage_type`,`repliedMessage_delivered`,`repliedMessage_read`,`repliedMessage_answered`,`repliedMessage_chatUuid`,`repliedMessage_mid`,`repliedMessage_dataInfo`,`repliedMessage_action`,`repliedMessage_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(@NonNull SupportSQLiteStatement statement, @NonNull Object entity) {
                // The adapter is raw-typed, so the entity arrives as Object and is cast back here.
                MessageResponse messageResponse = (MessageResponse) entity;
                // uuid, creationDate, type, chatUuid and status are bound with no null check, so
                // their getters must return non-null values. Every other nullable field gets an
                // explicit bindNull.
                statement.bindString(1, messageResponse.getUuid());
                statement.bindString(2, messageResponse.getCreationDate());
                if (messageResponse.getAuthorUuid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, messageResponse.getAuthorUuid());
                }
                if (messageResponse.getData() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, messageResponse.getData());
                }
                statement.bindString(5, messageResponse.getType());
                // Booleans are stored as 1 or 0. getUser reads them back as true for any non-zero
                // value.
                statement.bindLong(6, (long) (messageResponse.isDelivered() ? 1 : 0));
                statement.bindLong(7, (long) (messageResponse.isRead() ? 1 : 0));
                statement.bindLong(8, (long) (messageResponse.isAnswered() ? 1 : 0));
                statement.bindString(9, messageResponse.getChatUuid());
                if (messageResponse.getMid() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, messageResponse.getMid());
                }
                statement.bindString(11, messageResponse.getStatus());
                if (messageResponse.getAuthorName() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, messageResponse.getAuthorName());
                }
                if (messageResponse.getAvatarUrl() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, messageResponse.getAvatarUrl());
                }
                // The flattened dataInfo occupies slots 14 to 21. dataUrl, customName and mimeType
                // are bound without a null check whenever dataInfo itself is present.
                DataInfoResponse dataInfo = messageResponse.getDataInfo();
                if (dataInfo != null) {
                    statement.bindString(14, dataInfo.getDataUrl());
                    statement.bindString(15, dataInfo.getCustomName());
                    // duration is read back with getInt, so the value stored here is treated as an
                    // int on the way out.
                    statement.bindLong(16, dataInfo.getDuration());
                    if (dataInfo.getExtension() == null) {
                        statement.bindNull(17);
                    } else {
                        statement.bindString(17, dataInfo.getExtension());
                    }
                    statement.bindLong(18, dataInfo.getSize());
                    if (dataInfo.getPreviewUrl() == null) {
                        statement.bindNull(19);
                    } else {
                        statement.bindString(19, dataInfo.getPreviewUrl());
                    }
                    statement.bindString(20, dataInfo.getMimeType());
                    if (dataInfo.getRatio() == null) {
                        statement.bindNull(21);
                    } else {
                        statement.bindDouble(21, dataInfo.getRatio());
                    }
                } else {
                    // With no dataInfo, slots 14 to 21 are handed to the helper in two groups of
                    // four, keeping the numbering aligned with the populated branch.
                    StatementHelper.writeFourInts(statement, 14, 15, 16, 17);
                    StatementHelper.writeFourInts(statement, 18, 19, 20, 21);
                }
                ActionResponse action = messageResponse.getAction();
                // The flattened action occupies slots 22 to 31. title and type are required
                // whenever an action exists.
                if (action != null) {
                    statement.bindString(22, action.getTitle());
                    statement.bindString(23, action.getType());
                    if (action.getServiceId() == null) {
                        statement.bindNull(24);
                    } else {
                        // serviceId is stored as a long from its int value. getUser restores it
                        // with getInt.
                        statement.bindLong(24, action.getServiceId().intValue());
                    }
                    if (action.getCategory() == null) {
                        statement.bindNull(25);
                    } else {
                        statement.bindString(25, action.getCategory());
                    }
                    if (action.getDescription() == null) {
                        statement.bindNull(26);
                    } else {
                        statement.bindString(26, action.getDescription());
                    }
                    if (action.getImage() == null) {
                        statement.bindNull(27);
                    } else {
                        statement.bindString(27, action.getImage());
                    }
                    if (action.getExpertFirstName() == null) {
                        statement.bindNull(28);
                    } else {
                        statement.bindString(28, action.getExpertFirstName());
                    }
                    if (action.getExpertLastName() == null) {
                        statement.bindNull(29);
                    } else {
                        statement.bindString(29, action.getExpertLastName());
                    }
                    if (action.getPrice() == null) {
                        statement.bindNull(30);
                    } else {
                        // price is a Float widened to double for storage. For example, 4.99f is
                        // stored as 4.989999771118164, and getFloat in getUser narrows it back to
                        // 4.99f.
                        statement.bindDouble(30, action.getPrice().floatValue());
                    }
                    Integer paid;
                    // The Boolean paid is turned into a nullable Integer so all three states
                    // survive: true becomes 1, false becomes 0, and null becomes a NULL column.
                    if (action.getPaid() == null) {
                        paid = null;
                    } else {
                        paid = Integer.valueOf(action.getPaid().booleanValue() ? 1 : 0);
                    }
                    if (paid == null) {
                        statement.bindNull(31);
                    } else {
                        statement.bindLong(31, (long) paid.intValue());
                    }
                } else {
                    // Ten action slots do not split into groups of four, so 22 to 29 go through
                    // the helper and 30 and 31 are bound to NULL directly.
                    StatementHelper.writeFourInts(statement, 22, 23, 24, 25);
                    StatementHelper.writeFourInts(statement, 26, 27, 28, 29);
                    statement.bindNull(30);
                    statement.bindNull(31);
                }
                ReplyMessageResponse repliedMessage = messageResponse.getRepliedMessage();
                // The replied message fills slots 32 to 44. uuid, creationDate, type, chatUuid and
                // status are bound without null checks, the same as for the outer message.
                if (repliedMessage != null) {
                    statement.bindString(32, repliedMessage.getUuid());
                    statement.bindString(33, repliedMessage.getCreationDate());
                    if (repliedMessage.getAuthorUuid() == null) {
                        statement.bindNull(34);
                    } else {
                        statement.bindString(34, repliedMessage.getAuthorUuid());
                    }
                    if (repliedMessage.getData() == null) {
                        statement.bindNull(35);
                    } else {
                        statement.bindString(35, repliedMessage.getData());
                    }
                    statement.bindString(36, repliedMessage.getType());
                    statement.bindLong(37, (long) (repliedMessage.isDelivered() ? 1 : 0));
                    statement.bindLong(38, (long) (repliedMessage.isRead() ? 1 : 0));
                    statement.bindLong(39, (long) (repliedMessage.isAnswered() ? 1 : 0));
                    statement.bindString(40, repliedMessage.getChatUuid());
                    if (repliedMessage.getMid() == null) {
                        statement.bindNull(41);
                    } else {
                        statement.bindString(41, repliedMessage.getMid());
                    }
                    // The replied message's nested objects are stored as JSON columns
                    GsonHelper dataInfoJsonConverter = getDataInfoConverter(MessageResponseDaoImpl.this);
                    DataInfoResponse repliedDataInfo = repliedMessage.getDataInfo();
                    // A missing dataInfo is never serialized. It becomes a null string and then a
                    // NULL column, and the action below is handled the same way.
                    String json = repliedDataInfo == null ? null : dataInfoJsonConverter.toJson(repliedDataInfo);
                    if (json == null) {
                        statement.bindNull(42);
                    } else {
                        statement.bindString(42, json);
                    }
                    GsonHelper actionJsonConverter = getActionConverter(MessageResponseDaoImpl.this);
                    ActionResponse repliedAction = repliedMessage.getAction();
                    String json2 = repliedAction == null ? null : actionJsonConverter.toJson(repliedAction);
                    if (json2 == null) {
                        statement.bindNull(43);
                    } else {
                        statement.bindString(43, json2);
                    }
                    statement.bindString(44, repliedMessage.getStatus());
                    // Returning here skips the fallback block below, which is reached only when
                    // there is no replied message.
                    return;
                }
                // With no replied message, slots 32 to 43 go through the helper in three groups of
                // four, and the final slot, 44, is bound to NULL by hand.
                StatementHelper.writeFourInts(statement, 32, 33, 34, 35);
                StatementHelper.writeFourInts(statement, 36, 37, 38, 39);
                StatementHelper.writeFourInts(statement, 40, 41, 42, 43);
                statement.bindNull(44);
            }
        };
    }

    /**
     * Static accessors exposing the private fields. Every callable in this class reaches the
     * database, adapter and converters through them rather than touching the fields directly.
     */
    public static ActionResponseParser getActionConverter(MessageResponseDaoImpl messageResponseDaoImpl) {
        return messageResponseDaoImpl.actionConverter;
    }

    public static DataInfoLookup getDataInfoConverter(MessageResponseDaoImpl messageResponseDaoImpl) {
        return messageResponseDaoImpl.dataInfoConverter;
    }

    public static RoomDatabase getDb(MessageResponseDaoImpl messageResponseDaoImpl) {
        return messageResponseDaoImpl.db;
    }

    public static EntityInsertionAdapter getInsertionAdapterOfMessageResponse(MessageResponseDaoImpl messageResponseDaoImpl) {
        return messageResponseDaoImpl.insertionAdapterOfMessageResponse;
    }

    @Override
    public final Object getUser(String uuid, Continuation<? super MessageResponse> continuation) {
        // The statement is acquired with one argument slot and bound before the query runs. The
        // callable releases it once the query finishes.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM MessageResponse WHERE uuid = ?", 1);
        statement.bindString(1, uuid);
        // false means the read is not wrapped in a transaction. The CancellationSignal lets Room
        // stop the query if the calling coroutine is cancelled, and the result is delivered by
        // resuming the continuation.
        return CoroutinesRoom.execute(this.db, false, new CancellationSignal(), new Callable<MessageResponse>() {
            @Override
            public MessageResponse call() throws Exception {
                Cursor cursor = DBUtil.query(getDb(MessageResponseDaoImpl.this), statement, false, null);
                try {
                    // Every index is found before any row is read. getColumnIndexOrThrow throws
                    // IllegalArgumentException if the table lacks one of these 44 columns.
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
                    int repliedUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_uuid");
                    int repliedCreationDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_creationDate");
                    int repliedAuthorUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_authorUuid");
                    int repliedDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_data");
                    int repliedTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_type");
                    int repliedDeliveredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_delivered");
                    int repliedReadIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_read");
                    int repliedAnsweredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_answered");
                    int repliedChatUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_chatUuid");
                    int repliedMidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_mid");
                    int repliedDataInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_dataInfo");
                    int repliedActionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_action");
                    int repliedStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repliedMessage_status");
                    // Stays null when no row has the given uuid, so callers get null rather than
                    // an exception for a missing message.
                    MessageResponse messageResponse = null;
                    // Only the first row is read. Any further rows with the same uuid are ignored.
                    if (cursor.moveToFirst()) {
                        String messageUuid = cursor.getString(uuidIndex);
                        String creationDate = cursor.getString(creationDateIndex);
                        String authorUuid = cursor.isNull(authorUuidIndex) ? null : cursor.getString(authorUuidIndex);
                        String data = cursor.isNull(dataIndex) ? null : cursor.getString(dataIndex);
                        String type = cursor.getString(typeIndex);
                        boolean delivered = cursor.getInt(deliveredIndex) != 0;
                        boolean read = cursor.getInt(readIndex) != 0;
                        boolean answered = cursor.getInt(answeredIndex) != 0;
                        String chatUuid = cursor.getString(chatUuidIndex);
                        String mid = cursor.isNull(midIndex) ? null : cursor.getString(midIndex);
                        String status = cursor.getString(statusIndex);
                        String authorName = cursor.isNull(authorNameIndex) ? null : cursor.getString(authorNameIndex);
                        String avatarUrl = cursor.isNull(avatarUrlIndex) ? null : cursor.getString(avatarUrlIndex);
                        DataInfoResponse dataInfo;
                        // dataInfo is treated as absent only when all eight of its columns are
                        // NULL. If even one is set, the object is built, and getInt or getLong on
                        // a NULL numeric column yields 0.
                        if (cursor.isNull(dataUrlIndex) && cursor.isNull(customNameIndex) && cursor.isNull(durationIndex) && cursor.isNull(extensionIndex) && cursor.isNull(sizeIndex) && cursor.isNull(previewUrlIndex) && cursor.isNull(mimeTypeIndex) && cursor.isNull(ratioIndex)) {
                            dataInfo = null;
                        } else {
                            String dataUrl = cursor.getString(dataUrlIndex);
                            String customName = cursor.getString(customNameIndex);
                            int duration = cursor.getInt(durationIndex);
                            String extension = cursor.isNull(extensionIndex) ? null : cursor.getString(extensionIndex);
                            long size = cursor.getLong(sizeIndex);
                            String previewUrl = cursor.isNull(previewUrlIndex) ? null : cursor.getString(previewUrlIndex);
                            String mimeType = cursor.getString(mimeTypeIndex);
                            Double ratio = cursor.isNull(ratioIndex) ? null : Double.valueOf(cursor.getDouble(ratioIndex));
                            dataInfo = new DataInfoResponse(dataUrl, customName, duration, extension, size, previewUrl, mimeType, ratio);
                        }
                        ActionResponse action;
                        // The same rule applies to the ten action columns: the action is null only
                        // if every one of them is NULL.
                        if (cursor.isNull(actionTitleIndex) && cursor.isNull(actionTypeIndex) && cursor.isNull(serviceIdIndex) && cursor.isNull(categoryIndex) && cursor.isNull(descriptionIndex) && cursor.isNull(imageIndex) && cursor.isNull(expertFirstNameIndex) && cursor.isNull(expertLastNameIndex) && cursor.isNull(priceIndex) && cursor.isNull(paidIndex)) {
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
                            Float price = cursor.isNull(priceIndex) ? null : Float.valueOf(cursor.getFloat(priceIndex));
                            Integer paidValue = cursor.isNull(paidIndex) ? null : Integer.valueOf(cursor.getInt(paidIndex));
                            // The stored integer becomes a Boolean: 0 maps to false, any other
                            // value to true, and NULL to null, which mirrors how bind wrote it.
                            Boolean paid = paidValue == null ? null : Boolean.valueOf(paidValue.intValue() != 0);
                            action = new ActionResponse(title, actionType, serviceId, category, description, image, expertFirstName, expertLastName, price, paid);
                        }
                        ReplyMessageResponse repliedMessage = null;
                        // The replied message is rebuilt if any of its 13 columns is non-null.
                        // This is the same all-NULL test as above, written as a negated OR.
                        if (!cursor.isNull(repliedUuidIndex) || !cursor.isNull(repliedCreationDateIndex) || !cursor.isNull(repliedAuthorUuidIndex) || !cursor.isNull(repliedDataIndex) || !cursor.isNull(repliedTypeIndex) || !cursor.isNull(repliedDeliveredIndex) || !cursor.isNull(repliedReadIndex) || !cursor.isNull(repliedAnsweredIndex) || !cursor.isNull(repliedChatUuidIndex) || !cursor.isNull(repliedMidIndex) || !cursor.isNull(repliedDataInfoIndex) || !cursor.isNull(repliedActionIndex) || !cursor.isNull(repliedStatusIndex)) {
                            String repliedUuid = cursor.getString(repliedUuidIndex);
                            String repliedCreationDate = cursor.getString(repliedCreationDateIndex);
                            String repliedAuthorUuid = cursor.isNull(repliedAuthorUuidIndex) ? null : cursor.getString(repliedAuthorUuidIndex);
                            String repliedData = cursor.isNull(repliedDataIndex) ? null : cursor.getString(repliedDataIndex);
                            String repliedType = cursor.getString(repliedTypeIndex);
                            boolean repliedDelivered = cursor.getInt(repliedDeliveredIndex) != 0;
                            boolean repliedRead = cursor.getInt(repliedReadIndex) != 0;
                            boolean repliedAnswered = cursor.getInt(repliedAnsweredIndex) != 0;
                            String repliedChatUuid = cursor.getString(repliedChatUuidIndex);
                            String repliedMid = cursor.isNull(repliedMidIndex) ? null : cursor.getString(repliedMidIndex);
                            String repliedDataInfoJson = cursor.isNull(repliedDataInfoIndex) ? null : cursor.getString(repliedDataInfoIndex);
                            // The JSON text, or null for a NULL column, goes to the converter that
                            // is the reading counterpart of the toJson call in bind.
                            DataInfoResponse repliedDataInfo = getDataInfoConverter(MessageResponseDaoImpl.this).findDataInfo(repliedDataInfoJson);
                            String repliedActionJson = cursor.isNull(repliedActionIndex) ? null : cursor.getString(repliedActionIndex);
                            // The action JSON is decoded the same way, through the action
                            // converter, the reading counterpart of its toJson call in bind.
                            ActionResponse repliedAction = getActionConverter(MessageResponseDaoImpl.this).parseActionResponse(repliedActionJson);
                            String repliedStatus = cursor.getString(repliedStatusIndex);
                            repliedMessage = new ReplyMessageResponse(repliedUuid, repliedCreationDate, repliedAuthorUuid, repliedData, repliedType, repliedDelivered, repliedRead, repliedAnswered, repliedChatUuid, repliedMid, repliedDataInfo, repliedAction, repliedStatus);
                        }
                        // The constructor takes repliedMessage before status, authorName and
                        // avatarUrl, which is not the order of the table columns.
                        messageResponse = new MessageResponse(messageUuid, creationDate, authorUuid, data, type, delivered, read, answered, chatUuid, mid, dataInfo, action, repliedMessage, status, authorName, avatarUrl);
                    }
                    return messageResponse;
                } finally {
                    // Runs on success, on an empty result and on exceptions alike, so neither the
                    // cursor nor the pooled statement is left open.
                    cursor.close();
                    statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public final Object insertUsers(List<MessageResponse> messages, Continuation<? super Unit> continuation) {
        // true asks Room to run the work with its write transaction context. The explicit begin,
        // mark-successful and end calls then make the whole list commit as a unit.
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                getDb(MessageResponseDaoImpl.this).beginTransaction();
                try {
                    // The adapter is raw-typed, hence the cast. Each element runs the INSERT OR
                    // REPLACE once.
                    getInsertionAdapterOfMessageResponse(MessageResponseDaoImpl.this).insert((List) messages);
                    // This is reached only if every insert succeeded. If an exception skips it,
                    // endTransaction rolls back every row of this call.
                    getDb(MessageResponseDaoImpl.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    getDb(MessageResponseDaoImpl.this).endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public final Object insertUser(MessageResponse message, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                getDb(MessageResponseDaoImpl.this).beginTransaction();
                try {
                    // This is the single-message form of insertUsers, with the same transaction
                    // rule: a failure leaves nothing written.
                    getInsertionAdapterOfMessageResponse(MessageResponseDaoImpl.this).insert(message);
                    getDb(MessageResponseDaoImpl.this).setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    getDb(MessageResponseDaoImpl.this).endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public final Flow observeUser(String chatUuid) {
        // Selects every message of one chat, in no explicit order, since the SQL has no ORDER BY.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM MessageResponse WHERE chatUuid = ?", 1);
        statement.bindString(1, chatUuid);
        // The Flow is tied to the MessageResponse table, so Room re-runs the bound query through
        // MessageListCallable whenever that table is invalidated, including by the inserts above.
        return CoroutinesRoom.createFlow(this.db, false, new String[]{"MessageResponse"}, new MessageListCallable(this, statement));
    }
}
