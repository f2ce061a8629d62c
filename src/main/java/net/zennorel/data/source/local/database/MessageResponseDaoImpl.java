package net.zennorel.data.source.local.database;

import app.chat2.ActionResponse;
import app.chat2.ActionResponseParser;
import app.chat2.DataInfoLookup;
import app.chat2.DataInfoResponse;
import app.chat2.GsonHelper;
import app.chat2.MessageResponse;
import app.chat2.ReplyMessageResponse;
import app.helpers.ConstantMappers;

import I1.f_2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.g_2;
import androidx.room.l_2;
import androidx.room.x_2;
import androidx.room.z_2;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import r7.A_2;

/**
 * Stores MessageResponse rows with dataInfo and action flattened into prefixed columns, and the
 * replied message flattened except for its own dataInfo and action, which go in as JSON text.
 */
public final class MessageResponseDaoImpl implements UserDao {
    private final ActionResponseParser actionConverter = new ActionResponseParser();
    private final x_2 db;
    private final DataInfoLookup dataInfoConverter = new DataInfoLookup();
    private final l_2<MessageResponse> insertionAdapterOfMessageResponse;

    public MessageResponseDaoImpl(@NonNull final x_2 database) {
        db = database;
        insertionAdapterOfMessageResponse = new l_2(database) {

            @Override
            @NonNull
            public final String c() {
                // INSERT OR REPLACE makes a second insert with the same key overwrite the stored
                // row instead of failing. The 44 placeholders must stay in the same order as the
                // binding indexes below.
                return "INSERT OR REPLACE INTO `MessageResponse` (`uuid`,`creationDate`,`authorUuid`,`data`,`type`,`delivered`,`read`,`answered`,`chatUuid`,`mid`,`status`,`authorName`,`avatarUrl`,`dataInfo_dataUrl`,`dataInfo_customName`,`dataInfo_duration`,`dataInfo_extension`,`dataInfo_size`,`dataInfo_previewUrl`,`dataInfo_mimeType`,`dataInfo_ratio`,`action_title`,`action_type`,`action_serviceId`,`action_category`,`action_description`,`action_image`,`action_expertFirstName`,`action_expertLastName`,`action_price`,`action_paid`,`repliedMessage_uuid`,`repliedMessage_creationDate`,`repliedMessage_authorUuid`,`repliedMessage_data`,`repliedMessage_type`,`repliedMessage_delivered`,`repliedMessage_read`,`repliedMessage_answered`,`repliedMessage_chatUuid`,`repliedMessage_mid`,`repliedMessage_dataInfo`,`repliedMessage_action`,`repliedMessage_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void e(@NonNull f_2 statement, @NonNull Object entity) {
                MessageResponse messageResponse = (MessageResponse) entity;
                statement.t(1, messageResponse.getUuid());
                statement.t(2, messageResponse.getCreationDate());
                if (messageResponse.getAuthorUuid() == null) {
                    statement.j0(3);
                } else {
                    statement.t(3, messageResponse.getAuthorUuid());
                }
                if (messageResponse.getData() == null) {
                    statement.j0(4);
                } else {
                    statement.t(4, messageResponse.getData());
                }
                statement.t(5, messageResponse.getType());
                // Booleans are stored as 0 or 1, and reads treat any non-zero value as true.
                statement.C((long) (messageResponse.getDelivered() ? 1 : 0), 6);
                statement.C((long) (messageResponse.getRead() ? 1 : 0), 7);
                statement.C((long) (messageResponse.getAnswered() ? 1 : 0), 8);
                statement.t(9, messageResponse.getChatUuid());
                if (messageResponse.getMid() == null) {
                    statement.j0(10);
                } else {
                    statement.t(10, messageResponse.getMid());
                }
                statement.t(11, messageResponse.getStatus());
                if (messageResponse.getAuthorName() == null) {
                    statement.j0(12);
                } else {
                    statement.t(12, messageResponse.getAuthorName());
                }
                if (messageResponse.getAvatarUrl() == null) {
                    statement.j0(13);
                } else {
                    statement.t(13, messageResponse.getAvatarUrl());
                }
                DataInfoResponse dataInfo = messageResponse.getDataInfo();
                // When dataInfo is null, all eight of its columns are written as NULL. The read
                // side takes all-NULL to mean no dataInfo at all.
                if (dataInfo != null) {
                    statement.t(14, dataInfo.getDataUrl());
                    statement.t(15, dataInfo.getCustomName());
                    statement.C(dataInfo.getDuration(), 16);
                    if (dataInfo.getExtension() == null) {
                        statement.j0(17);
                    } else {
                        statement.t(17, dataInfo.getExtension());
                    }
                    statement.C(dataInfo.getSize(), 18);
                    if (dataInfo.getPreviewUrl() == null) {
                        statement.j0(19);
                    } else {
                        statement.t(19, dataInfo.getPreviewUrl());
                    }
                    statement.t(20, dataInfo.getMimeType());
                    if (dataInfo.getRatio() == null) {
                        statement.j0(21);
                    } else {
                        // The binding method takes the value first and the index second, the
                        // reverse of the string binding calls.
                        statement.f0(dataInfo.getRatio(), 21);
                    }
                } else {
                    ConstantMappers.writeFourInts(statement, 14, 15, 16, 17);
                    ConstantMappers.writeFourInts(statement, 18, 19, 20, 21);
                }
                ActionResponse action = messageResponse.getAction();
                // A null action clears all ten action columns, 22 through 31, so a replaced row
                // keeps no stale action values.
                if (action != null) {
                    statement.t(22, action.getTitle());
                    statement.t(23, action.getType());
                    if (action.getServiceId() == null) {
                        statement.j0(24);
                    } else {
                        statement.C(action.getServiceId().intValue(), 24);
                    }
                    if (action.getCategory() == null) {
                        statement.j0(25);
                    } else {
                        statement.t(25, action.getCategory());
                    }
                    if (action.getDescription() == null) {
                        statement.j0(26);
                    } else {
                        statement.t(26, action.getDescription());
                    }
                    if (action.getImage() == null) {
                        statement.j0(27);
                    } else {
                        statement.t(27, action.getImage());
                    }
                    if (action.getExpertFirstName() == null) {
                        statement.j0(28);
                    } else {
                        statement.t(28, action.getExpertFirstName());
                    }
                    if (action.getExpertLastName() == null) {
                        statement.j0(29);
                    } else {
                        statement.t(29, action.getExpertLastName());
                    }
                    if (action.getPrice() == null) {
                        statement.j0(30);
                    } else {
                        statement.f0(action.getPrice().floatValue(), 30);
                    }
                    Integer paid;
                    // Paid is three-valued: null stays NULL, true becomes 1, false becomes 0, so
                    // the read side can still tell when it is absent.
                    if (action.getPaid() == null) {
                        paid = null;
                    } else {
                        paid = Integer.valueOf(action.getPaid().booleanValue() ? 1 : 0);
                    }
                    if (paid == null) {
                        statement.j0(31);
                    } else {
                        statement.C((long) paid.intValue(), 31);
                    }
                } else {
                    ConstantMappers.writeFourInts(statement, 22, 23, 24, 25);
                    ConstantMappers.writeFourInts(statement, 26, 27, 28, 29);
                    statement.j0(30);
                    statement.j0(31);
                }
                ReplyMessageResponse repliedMessage = messageResponse.getRepliedMessage();
                if (repliedMessage != null) {
                    statement.t(32, repliedMessage.getUuid());
                    statement.t(33, repliedMessage.getCreationDate());
                    if (repliedMessage.getAuthorUuid() == null) {
                        statement.j0(34);
                    } else {
                        statement.t(34, repliedMessage.getAuthorUuid());
                    }
                    if (repliedMessage.getData() == null) {
                        statement.j0(35);
                    } else {
                        statement.t(35, repliedMessage.getData());
                    }
                    statement.t(36, repliedMessage.getType());
                    statement.C((long) (repliedMessage.getDelivered() ? 1 : 0), 37);
                    statement.C((long) (repliedMessage.getRead() ? 1 : 0), 38);
                    statement.C((long) (repliedMessage.getAnswered() ? 1 : 0), 39);
                    statement.t(40, repliedMessage.getChatUuid());
                    if (repliedMessage.getMid() == null) {
                        statement.j0(41);
                    } else {
                        statement.t(41, repliedMessage.getMid());
                    }
                    // The replied message's nested objects are stored as JSON columns
                    GsonHelper dataInfoJsonConverter = getDataInfoConverter(MessageResponseDaoImpl.this);
                    DataInfoResponse repliedDataInfo = repliedMessage.getDataInfo();
                    String json = repliedDataInfo == null ? null : dataInfoJsonConverter.toJson(repliedDataInfo);
                    if (json == null) {
                        statement.j0(42);
                    } else {
                        statement.t(42, json);
                    }
                    GsonHelper actionJsonConverter = getActionConverter(MessageResponseDaoImpl.this);
                    ActionResponse repliedAction = repliedMessage.getAction();
                    String json2 = repliedAction == null ? null : actionJsonConverter.toJson(repliedAction);
                    if (json2 == null) {
                        statement.j0(43);
                    } else {
                        statement.t(43, json2);
                    }
                    statement.t(44, repliedMessage.getStatus());
                    // Returns early so the NULL-filling below runs only when there is no replied
                    // message.
                    return;
                }
                // Without a replied message, all thirteen replied columns, 32 through 44, are set
                // to NULL. The read side then finds every one NULL and leaves repliedMessage null.
                ConstantMappers.writeFourInts(statement, 32, 33, 34, 35);
                ConstantMappers.writeFourInts(statement, 36, 37, 38, 39);
                ConstantMappers.writeFourInts(statement, 40, 41, 42, 43);
                statement.j0(44);
            }
        };
    }

    public static ActionResponseParser getActionConverter(MessageResponseDaoImpl messageResponseDaoImpl) {
        return messageResponseDaoImpl.actionConverter;
    }

    public static DataInfoLookup getDataInfoConverter(MessageResponseDaoImpl messageResponseDaoImpl) {
        return messageResponseDaoImpl.dataInfoConverter;
    }

    public static x_2 getDb(MessageResponseDaoImpl messageResponseDaoImpl) {
        return messageResponseDaoImpl.db;
    }

    public static l_2 getInsertionAdapterOfMessageResponse(MessageResponseDaoImpl messageResponseDaoImpl) {
        return messageResponseDaoImpl.insertionAdapterOfMessageResponse;
    }

    @Override
    public final Object getUser(String uuid, W6.a_2<? super MessageResponse> continuation) {
        // The uuid is bound as a parameter, so its value never becomes part of the SQL text.
        final z_2 statement = z_2.d(1, "SELECT * FROM MessageResponse WHERE uuid = ?");
        statement.t(1, uuid);
        // Runs off the calling thread as a suspending query. The cancellation signal lets the
        // query stop when the coroutine is cancelled.
        return g_2.b(this.db, new CancellationSignal(), new Callable<MessageResponse>() {
            @Override
            public MessageResponse call() throws Exception {
                Cursor cursor = G1.b_2.b(getDb(MessageResponseDaoImpl.this), statement);
                try {
                    int uuidIndex = G1.a_2.a(cursor, "uuid");
                    int creationDateIndex = G1.a_2.a(cursor, "creationDate");
                    int authorUuidIndex = G1.a_2.a(cursor, "authorUuid");
                    int dataIndex = G1.a_2.a(cursor, "data");
                    int typeIndex = G1.a_2.a(cursor, "type");
                    int deliveredIndex = G1.a_2.a(cursor, "delivered");
                    int readIndex = G1.a_2.a(cursor, "read");
                    int answeredIndex = G1.a_2.a(cursor, "answered");
                    int chatUuidIndex = G1.a_2.a(cursor, "chatUuid");
                    int midIndex = G1.a_2.a(cursor, "mid");
                    int statusIndex = G1.a_2.a(cursor, "status");
                    int authorNameIndex = G1.a_2.a(cursor, "authorName");
                    int avatarUrlIndex = G1.a_2.a(cursor, "avatarUrl");
                    int dataUrlIndex = G1.a_2.a(cursor, "dataInfo_dataUrl");
                    int customNameIndex = G1.a_2.a(cursor, "dataInfo_customName");
                    int durationIndex = G1.a_2.a(cursor, "dataInfo_duration");
                    int extensionIndex = G1.a_2.a(cursor, "dataInfo_extension");
                    int sizeIndex = G1.a_2.a(cursor, "dataInfo_size");
                    int previewUrlIndex = G1.a_2.a(cursor, "dataInfo_previewUrl");
                    int mimeTypeIndex = G1.a_2.a(cursor, "dataInfo_mimeType");
                    int ratioIndex = G1.a_2.a(cursor, "dataInfo_ratio");
                    int actionTitleIndex = G1.a_2.a(cursor, "action_title");
                    int actionTypeIndex = G1.a_2.a(cursor, "action_type");
                    int serviceIdIndex = G1.a_2.a(cursor, "action_serviceId");
                    int categoryIndex = G1.a_2.a(cursor, "action_category");
                    int descriptionIndex = G1.a_2.a(cursor, "action_description");
                    int imageIndex = G1.a_2.a(cursor, "action_image");
                    int expertFirstNameIndex = G1.a_2.a(cursor, "action_expertFirstName");
                    int expertLastNameIndex = G1.a_2.a(cursor, "action_expertLastName");
                    int priceIndex = G1.a_2.a(cursor, "action_price");
                    int paidIndex = G1.a_2.a(cursor, "action_paid");
                    int repliedUuidIndex = G1.a_2.a(cursor, "repliedMessage_uuid");
                    int repliedCreationDateIndex = G1.a_2.a(cursor, "repliedMessage_creationDate");
                    int repliedAuthorUuidIndex = G1.a_2.a(cursor, "repliedMessage_authorUuid");
                    int repliedDataIndex = G1.a_2.a(cursor, "repliedMessage_data");
                    int repliedTypeIndex = G1.a_2.a(cursor, "repliedMessage_type");
                    int repliedDeliveredIndex = G1.a_2.a(cursor, "repliedMessage_delivered");
                    int repliedReadIndex = G1.a_2.a(cursor, "repliedMessage_read");
                    int repliedAnsweredIndex = G1.a_2.a(cursor, "repliedMessage_answered");
                    int repliedChatUuidIndex = G1.a_2.a(cursor, "repliedMessage_chatUuid");
                    int repliedMidIndex = G1.a_2.a(cursor, "repliedMessage_mid");
                    int repliedDataInfoIndex = G1.a_2.a(cursor, "repliedMessage_dataInfo");
                    int repliedActionIndex = G1.a_2.a(cursor, "repliedMessage_action");
                    int repliedStatusIndex = G1.a_2.a(cursor, "repliedMessage_status");
                    // Stays null when no row matches, so an unknown uuid resolves to null instead
                    // of throwing.
                    MessageResponse messageResponse = null;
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
                        // A group is rebuilt only if at least one of its columns is non-NULL.
                        // Because of this, a dataInfo whose stored columns are all NULL cannot be
                        // told apart from a missing one.
                        if (cursor.isNull(dataUrlIndex) && cursor.isNull(customNameIndex) && cursor.isNull(durationIndex) && cursor.isNull(extensionIndex) && cursor.isNull(sizeIndex) && cursor.isNull(previewUrlIndex) && cursor.isNull(mimeTypeIndex) && cursor.isNull(ratioIndex)) {
                            dataInfo = null;
                        } else {
                            // Columns bound without a null check on write are read without one
                            // here as well.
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
                            Boolean paid = paidValue == null ? null : Boolean.valueOf(paidValue.intValue() != 0);
                            action = new ActionResponse(title, actionType, serviceId, category, description, image, expertFirstName, expertLastName, price, paid);
                        }
                        ReplyMessageResponse repliedMessage = null;
                        // Any single non-NULL replied column is enough to build a replied message.
                        // The replied fields that were bound without a null check are then read as
                        // present.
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
                            // Receives null when the JSON column is NULL, so the converter decides
                            // how an absent value maps.
                            DataInfoResponse repliedDataInfo = getDataInfoConverter(MessageResponseDaoImpl.this).fromJson(repliedDataInfoJson);
                            String repliedActionJson = cursor.isNull(repliedActionIndex) ? null : cursor.getString(repliedActionIndex);
                            ActionResponse repliedAction = getActionConverter(MessageResponseDaoImpl.this).fromJson(repliedActionJson);
                            String repliedStatus = cursor.getString(repliedStatusIndex);
                            repliedMessage = new ReplyMessageResponse(repliedUuid, repliedCreationDate, repliedAuthorUuid, repliedData, repliedType, repliedDelivered, repliedRead, repliedAnswered, repliedChatUuid, repliedMid, repliedDataInfo, repliedAction, repliedStatus);
                        }
                        // The constructor takes repliedMessage before status, authorName and
                        // avatarUrl, which is a different order from the columns.
                        messageResponse = new MessageResponse(messageUuid, creationDate, authorUuid, data, type, delivered, read, answered, chatUuid, mid, dataInfo, action, repliedMessage, status, authorName, avatarUrl);
                    }
                    return messageResponse;
                } finally {
                    // The cursor is closed and the statement released even if mapping a row
                    // throws.
                    cursor.close();
                    statement.g();
                }
            }
        }, continuation);
    }

    @Override
    public final Object insertUsers(List<MessageResponse> messages, W6.a_2<? super Unit> continuation) {
        return g_2.c(this.db, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                // The whole list goes in one transaction, so either every message is stored or, if
                // any insert fails, none are.
                getDb(MessageResponseDaoImpl.this).c();
                try {
                    getInsertionAdapterOfMessageResponse(MessageResponseDaoImpl.this).g((List) messages);
                    // Marks the transaction successful. If this is skipped because an insert
                    // throws, the call in finally rolls the transaction back instead of
                    // committing.
                    getDb(MessageResponseDaoImpl.this).v();
                    return Unit.INSTANCE;
                } finally {
                    getDb(MessageResponseDaoImpl.this).q();
                }
            }
        }, continuation);
    }

    @Override
    public final Object insertUser(MessageResponse message, W6.a_2<? super Unit> continuation) {
        return g_2.c(this.db, new Callable<Unit>() {
            @Override
            @NonNull
            public Unit call() throws Exception {
                // Even a single insert runs inside its own transaction, so the same commit and
                // rollback rules apply.
                getDb(MessageResponseDaoImpl.this).c();
                try {
                    getInsertionAdapterOfMessageResponse(MessageResponseDaoImpl.this).f(message);
                    getDb(MessageResponseDaoImpl.this).v();
                    return Unit.INSTANCE;
                } finally {
                    getDb(MessageResponseDaoImpl.this).q();
                }
            }
        }, continuation);
    }

    @Override
    public final A_2 observeUser(String chatUuid) {
        z_2 statement = z_2.d(1, "SELECT * FROM MessageResponse WHERE chatUuid = ?");
        statement.t(1, chatUuid);
        // Watches the MessageResponse table, so the result emits again after any change to that
        // table, not only to rows of this chat.
        return g_2.a(this.db, new String[]{"MessageResponse"}, new MessageListCallable(this, statement));
    }
}
