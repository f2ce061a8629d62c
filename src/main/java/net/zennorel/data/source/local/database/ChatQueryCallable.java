/*
 * Reads one chat row from the Room database and rebuilds it as a ChatResponse object tree,
 * packaged as a Callable. call() runs the stored statement against the database reached through
 * the owning ChatResponseDaoImpl and looks up every column index by name. It then maps only the
 * first row into five parts: the chat's own columns, two OpponentProfileResponse objects from the
 * userProfile_ and expertProfile_ column groups, an optional MessageResponse with its own optional
 * data info, action and replied message, and an optional ChatSessionResponse. Each optional object
 * is built only when at least one of its columns is non-null, and the replied message's data info
 * and action are decoded from single text columns by converters held by the DAO. The cursor is
 * closed inside call(), but the statement stays alive until the callable is finalized.
 */
package net.zennorel.data.source.local.database;

import app.chat.model.ChatResponse;
import app.chat.model.ChatSessionResponse;
import app.chat.model.ConversationStatus;
import app.chat.model.OpponentProfileResponse;
import app.chat2.ActionResponse;
import app.chat2.DataInfoResponse;
import app.chat2.MessageResponse;
import app.chat2.ReplyMessageResponse;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

/**
 * Keeps only the DAO and the statement, both fixed at construction; call() changes neither field,
 * so each call queries the database afresh with the same statement.
 */
public final class ChatQueryCallable implements Callable<ChatResponse> {
    /**
     * Owning DAO; call() reaches the database and the data-info and action converters through its
     * static accessors.
     */
    final ChatResponseDaoImpl daoImpl;
    /**
     * Prepared query whose result must contain every column name looked up in call(); it is
     * released only in finalize(), never by call().
     */
    final RoomSQLiteQuery statement;

    /**
     * Stores both references as given; no query runs until call().
     */
    public ChatQueryCallable(ChatResponseDaoImpl daoImpl, RoomSQLiteQuery statement) {
        this.daoImpl = daoImpl;
        this.statement = statement;
    }

    /**
     * Returns the chat built from the first result row, or null when the query yields no row; any
     * rows after the first are ignored.
     */
    @Override
    public final ChatResponse call() throws Exception {
        // The false flag tells DBUtil not to copy the cursor into memory first, and the null
        // argument supplies no cancellation signal, so this read cannot be cancelled from here.
        Cursor query = DBUtil.query(ChatResponseDaoImpl.getDb(this.daoImpl), this.statement, false, null);
        // The try/finally closes the cursor on every path, including a missing column, a failed
        // read or a converter that throws.
        try {
            // Indices are resolved by name, not position, and getColumnIndexOrThrow throws
            // IllegalArgumentException when a name is absent, so a query that drops any of these
            // columns fails here before a single row is read.
            int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(query, "uuid");
            int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(query, "unreadCount");
            int _cursorIndexOfChatLimitType = CursorUtil.getColumnIndexOrThrow(query, "chatLimitType");
            int _cursorIndexOfLastActivityDate = CursorUtil.getColumnIndexOrThrow(query, "lastActivityDate");
            int _cursorIndexOfMessageLengthLimit = CursorUtil.getColumnIndexOrThrow(query, "messageLengthLimit");
            int _cursorIndexOfBlocked = CursorUtil.getColumnIndexOrThrow(query, "blocked");
            int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(query, "hidden");
            int _cursorIndexOfUserCleared = CursorUtil.getColumnIndexOrThrow(query, "userCleared");
            int _cursorIndexOfUserClearDate = CursorUtil.getColumnIndexOrThrow(query, "userClearDate");
            int _cursorIndexOfMute = CursorUtil.getColumnIndexOrThrow(query, "mute");
            // This column is snake_case (conversation_status), unlike the camelCase names around
            // it; the string must match the query's column name exactly.
            int _cursorIndexOfConversationStatus = CursorUtil.getColumnIndexOrThrow(query, "conversation_status");
            // Embedded groups are read through a name prefix (userProfile_, expertProfile_,
            // message_, message_dataInfo_, message_action_, message_repliedMessage_, session_), so
            // renaming a field of an embedded type means changing both the prefixed string here
            // and the mapping below.
            int _cursorIndexOfUserProfileUuid = CursorUtil.getColumnIndexOrThrow(query, "userProfile_profileUuid");
            int _cursorIndexOfUserImageProfileUrl = CursorUtil.getColumnIndexOrThrow(query, "userProfile_imageProfileUrl");
            int _cursorIndexOfUserFirstName = CursorUtil.getColumnIndexOrThrow(query, "userProfile_firstName");
            int _cursorIndexOfUserLastName = CursorUtil.getColumnIndexOrThrow(query, "userProfile_lastName");
            int _cursorIndexOfUserNickname = CursorUtil.getColumnIndexOrThrow(query, "userProfile_nickname");
            int _cursorIndexOfUserOnline = CursorUtil.getColumnIndexOrThrow(query, "userProfile_online");
            int _cursorIndexOfUserInSession = CursorUtil.getColumnIndexOrThrow(query, "userProfile_inSession");
            int _cursorIndexOfUserLimitType = CursorUtil.getColumnIndexOrThrow(query, "userProfile_limitType");
            int _cursorIndexOfUserRemainLimit = CursorUtil.getColumnIndexOrThrow(query, "userProfile_remainLimit");
            int _cursorIndexOfUserLimitBlock = CursorUtil.getColumnIndexOrThrow(query, "userProfile_limitBlock");
            int _cursorIndexOfUserSpammer = CursorUtil.getColumnIndexOrThrow(query, "userProfile_spammer");
            int _cursorIndexOfExpertProfileUuid = CursorUtil.getColumnIndexOrThrow(query, "expertProfile_profileUuid");
            int _cursorIndexOfExpertImageProfileUrl = CursorUtil.getColumnIndexOrThrow(query, "expertProfile_imageProfileUrl");
            int _cursorIndexOfExpertFirstName = CursorUtil.getColumnIndexOrThrow(query, "expertProfile_firstName");
            int _cursorIndexOfExpertLastName = CursorUtil.getColumnIndexOrThrow(query, "expertProfile_lastName");
            int _cursorIndexOfExpertNickname = CursorUtil.getColumnIndexOrThrow(query, "expertProfile_nickname");
            int _cursorIndexOfExpertOnline = CursorUtil.getColumnIndexOrThrow(query, "expertProfile_online");
            int _cursorIndexOfExpertInSession = CursorUtil.getColumnIndexOrThrow(query, "expertProfile_inSession");
            int _cursorIndexOfExpertLimitType = CursorUtil.getColumnIndexOrThrow(query, "expertProfile_limitType");
            int _cursorIndexOfExpertRemainLimit = CursorUtil.getColumnIndexOrThrow(query, "expertProfile_remainLimit");
            int _cursorIndexOfExpertLimitBlock = CursorUtil.getColumnIndexOrThrow(query, "expertProfile_limitBlock");
            int _cursorIndexOfExpertSpammer = CursorUtil.getColumnIndexOrThrow(query, "expertProfile_spammer");
            int _cursorIndexOfMessageUuid = CursorUtil.getColumnIndexOrThrow(query, "message_uuid");
            int _cursorIndexOfMessageCreationDate = CursorUtil.getColumnIndexOrThrow(query, "message_creationDate");
            int _cursorIndexOfMessageAuthorUuid = CursorUtil.getColumnIndexOrThrow(query, "message_authorUuid");
            int _cursorIndexOfMessageData = CursorUtil.getColumnIndexOrThrow(query, "message_data");
            int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(query, "message_type");
            int _cursorIndexOfMessageDelivered = CursorUtil.getColumnIndexOrThrow(query, "message_delivered");
            int _cursorIndexOfMessageRead = CursorUtil.getColumnIndexOrThrow(query, "message_read");
            int _cursorIndexOfMessageAnswered = CursorUtil.getColumnIndexOrThrow(query, "message_answered");
            int _cursorIndexOfMessageChatUuid = CursorUtil.getColumnIndexOrThrow(query, "message_chatUuid");
            int _cursorIndexOfMessageMid = CursorUtil.getColumnIndexOrThrow(query, "message_mid");
            int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(query, "message_status");
            int _cursorIndexOfMessageAuthorName = CursorUtil.getColumnIndexOrThrow(query, "message_authorName");
            int _cursorIndexOfMessageAvatarUrl = CursorUtil.getColumnIndexOrThrow(query, "message_avatarUrl");
            // The top-level message's data info and action are flattened into one column per
            // field, while the replied message keeps each of them in a single column further down.
            int _cursorIndexOfDataUrl = CursorUtil.getColumnIndexOrThrow(query, "message_dataInfo_dataUrl");
            int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(query, "message_dataInfo_customName");
            int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(query, "message_dataInfo_duration");
            int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(query, "message_dataInfo_extension");
            int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(query, "message_dataInfo_size");
            int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(query, "message_dataInfo_previewUrl");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(query, "message_dataInfo_mimeType");
            int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(query, "message_dataInfo_ratio");
            int _cursorIndexOfActionTitle = CursorUtil.getColumnIndexOrThrow(query, "message_action_title");
            int _cursorIndexOfActionType = CursorUtil.getColumnIndexOrThrow(query, "message_action_type");
            int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(query, "message_action_serviceId");
            int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(query, "message_action_category");
            int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(query, "message_action_description");
            int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(query, "message_action_image");
            int _cursorIndexOfActionExpertFirstName = CursorUtil.getColumnIndexOrThrow(query, "message_action_expertFirstName");
            int _cursorIndexOfActionExpertLastName = CursorUtil.getColumnIndexOrThrow(query, "message_action_expertLastName");
            int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(query, "message_action_price");
            int _cursorIndexOfPaid = CursorUtil.getColumnIndexOrThrow(query, "message_action_paid");
            int _cursorIndexOfRepliedUuid = CursorUtil.getColumnIndexOrThrow(query, "message_repliedMessage_uuid");
            int _cursorIndexOfRepliedCreationDate = CursorUtil.getColumnIndexOrThrow(query, "message_repliedMessage_creationDate");
            int _cursorIndexOfRepliedAuthorUuid = CursorUtil.getColumnIndexOrThrow(query, "message_repliedMessage_authorUuid");
            int _cursorIndexOfRepliedData = CursorUtil.getColumnIndexOrThrow(query, "message_repliedMessage_data");
            int _cursorIndexOfRepliedType = CursorUtil.getColumnIndexOrThrow(query, "message_repliedMessage_type");
            int _cursorIndexOfRepliedDelivered = CursorUtil.getColumnIndexOrThrow(query, "message_repliedMessage_delivered");
            int _cursorIndexOfRepliedRead = CursorUtil.getColumnIndexOrThrow(query, "message_repliedMessage_read");
            int _cursorIndexOfRepliedAnswered = CursorUtil.getColumnIndexOrThrow(query, "message_repliedMessage_answered");
            int _cursorIndexOfRepliedChatUuid = CursorUtil.getColumnIndexOrThrow(query, "message_repliedMessage_chatUuid");
            int _cursorIndexOfRepliedMid = CursorUtil.getColumnIndexOrThrow(query, "message_repliedMessage_mid");
            // One column holds the whole data info of the replied message as text; the action
            // below is stored the same way.
            int _cursorIndexOfRepliedDataInfo = CursorUtil.getColumnIndexOrThrow(query, "message_repliedMessage_dataInfo");
            int _cursorIndexOfRepliedAction = CursorUtil.getColumnIndexOrThrow(query, "message_repliedMessage_action");
            int _cursorIndexOfRepliedStatus = CursorUtil.getColumnIndexOrThrow(query, "message_repliedMessage_status");
            // Nine session_ columns; together they decide whether a ChatSessionResponse is built
            // at all.
            int _cursorIndexOfSessionChatUuid = CursorUtil.getColumnIndexOrThrow(query, "session_chatUuid");
            int _cursorIndexOfSessionConversationUuid = CursorUtil.getColumnIndexOrThrow(query, "session_conversationUuid");
            int _cursorIndexOfSessionDuration = CursorUtil.getColumnIndexOrThrow(query, "session_duration");
            int _cursorIndexOfSessionStartDate = CursorUtil.getColumnIndexOrThrow(query, "session_startDate");
            int _cursorIndexOfSessionStatus = CursorUtil.getColumnIndexOrThrow(query, "session_status");
            int _cursorIndexOfSessionStopDate = CursorUtil.getColumnIndexOrThrow(query, "session_stopDate");
            int _cursorIndexOfSessionUuid = CursorUtil.getColumnIndexOrThrow(query, "session_uuid");
            int _cursorIndexOfSessionPricePerMin = CursorUtil.getColumnIndexOrThrow(query, "session_pricePerMin");
            int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(query, "session_type");
            // Stays null when moveToFirst finds no row, and that null is what call() returns for
            // an empty result.
            ChatResponse chatResponse = null;
            if (query.moveToFirst()) {
                String uuid = query.getString(_cursorIndexOfUuid);
                int unreadCount = query.getInt(_cursorIndexOfUnreadCount);
                // Nullable text columns are tested with isNull first so a SQL NULL becomes a Java
                // null explicitly; columns read without that test, like uuid and lastActivityDate,
                // are treated as always present.
                String chatLimitType = query.isNull(_cursorIndexOfChatLimitType) ? null : query.getString(_cursorIndexOfChatLimitType);
                String lastActivityDate = query.getString(_cursorIndexOfLastActivityDate);
                int messageLengthLimit = query.getInt(_cursorIndexOfMessageLengthLimit);
                // Flags are stored as integers: any non-zero value is true, so 1 and 5 both give
                // true and only 0 gives false.
                boolean blocked = query.getInt(_cursorIndexOfBlocked) != 0;
                boolean hidden = query.getInt(_cursorIndexOfHidden) != 0;
                boolean userCleared = query.getInt(_cursorIndexOfUserCleared) != 0;
                String userClearDate = query.isNull(_cursorIndexOfUserClearDate) ? null : query.getString(_cursorIndexOfUserClearDate);
                boolean mute = query.getInt(_cursorIndexOfMute) != 0;
                String conversationStatusValue = query.getString(_cursorIndexOfConversationStatus);
                // The raw status string is passed straight to the ConversationStatus constructor
                // with no null test.
                ConversationStatus conversationStatus = new ConversationStatus(conversationStatusValue);

                String userProfileUuid = query.getString(_cursorIndexOfUserProfileUuid);
                String userImageProfileUrl = query.isNull(_cursorIndexOfUserImageProfileUrl) ? null : query.getString(_cursorIndexOfUserImageProfileUrl);
                String userFirstName = query.isNull(_cursorIndexOfUserFirstName) ? null : query.getString(_cursorIndexOfUserFirstName);
                String userLastName = query.isNull(_cursorIndexOfUserLastName) ? null : query.getString(_cursorIndexOfUserLastName);
                String userNickname = query.isNull(_cursorIndexOfUserNickname) ? null : query.getString(_cursorIndexOfUserNickname);
                boolean userOnline = query.getInt(_cursorIndexOfUserOnline) != 0;
                boolean userInSession = query.getInt(_cursorIndexOfUserInSession) != 0;
                String userLimitType = query.isNull(_cursorIndexOfUserLimitType) ? null : query.getString(_cursorIndexOfUserLimitType);
                // The remaining limit is boxed so NULL stays distinct from zero: a stored 3 gives
                // Integer 3, a NULL gives null rather than 0.
                Integer userRemainLimit = query.isNull(_cursorIndexOfUserRemainLimit) ? null : Integer.valueOf(query.getInt(_cursorIndexOfUserRemainLimit));
                String userLimitBlock = query.isNull(_cursorIndexOfUserLimitBlock) ? null : query.getString(_cursorIndexOfUserLimitBlock);
                boolean userSpammer = query.getInt(_cursorIndexOfUserSpammer) != 0;
                // Argument order must follow the OpponentProfileResponse constructor; the expert
                // profile below repeats exactly the same order.
                OpponentProfileResponse opponentProfileResponse = new OpponentProfileResponse(userProfileUuid, userImageProfileUrl, userFirstName, userLastName, userNickname, userOnline, userInSession, userLimitType, userRemainLimit, userLimitBlock, userSpammer);

                String expertProfileUuid = query.getString(_cursorIndexOfExpertProfileUuid);
                String expertImageProfileUrl = query.isNull(_cursorIndexOfExpertImageProfileUrl) ? null : query.getString(_cursorIndexOfExpertImageProfileUrl);
                String expertFirstName = query.isNull(_cursorIndexOfExpertFirstName) ? null : query.getString(_cursorIndexOfExpertFirstName);
                String expertLastName = query.isNull(_cursorIndexOfExpertLastName) ? null : query.getString(_cursorIndexOfExpertLastName);
                String expertNickname = query.isNull(_cursorIndexOfExpertNickname) ? null : query.getString(_cursorIndexOfExpertNickname);
                boolean expertOnlineFlag = query.getInt(_cursorIndexOfExpertOnline) != 0;
                boolean expertInSession = query.getInt(_cursorIndexOfExpertInSession) != 0;
                String expertLimitType = query.isNull(_cursorIndexOfExpertLimitType) ? null : query.getString(_cursorIndexOfExpertLimitType);
                Integer expertRemainLimit = query.isNull(_cursorIndexOfExpertRemainLimit) ? null : Integer.valueOf(query.getInt(_cursorIndexOfExpertRemainLimit));
                String expertLimitBlock = query.isNull(_cursorIndexOfExpertLimitBlock) ? null : query.getString(_cursorIndexOfExpertLimitBlock);
                boolean expertSpammer = query.getInt(_cursorIndexOfExpertSpammer) != 0;
                // Passed to ChatResponse as the fourth argument, right after the userProfile_
                // profile; neither profile has an all-null test, so both are built for every row.
                OpponentProfileResponse opponentProfileResponse2 = new OpponentProfileResponse(expertProfileUuid, expertImageProfileUrl, expertFirstName, expertLastName, expertNickname, expertOnlineFlag, expertInSession, expertLimitType, expertRemainLimit, expertLimitBlock, expertSpammer);

                // An embedded object is absent when every one of its columns is null
                MessageResponse messageResponse;
                // The test spans all 44 message-level columns, including those of the nested data
                // info, action and replied message, so a row whose only non-null message column
                // is, say, message_action_title still produces a MessageResponse.
                if (query.isNull(_cursorIndexOfMessageUuid) && query.isNull(_cursorIndexOfMessageCreationDate) && query.isNull(_cursorIndexOfMessageAuthorUuid) && query.isNull(_cursorIndexOfMessageData) && query.isNull(_cursorIndexOfMessageType) && query.isNull(_cursorIndexOfMessageDelivered) && query.isNull(_cursorIndexOfMessageRead) && query.isNull(_cursorIndexOfMessageAnswered) && query.isNull(_cursorIndexOfMessageChatUuid) && query.isNull(_cursorIndexOfMessageMid) && query.isNull(_cursorIndexOfMessageStatus) && query.isNull(_cursorIndexOfMessageAuthorName) && query.isNull(_cursorIndexOfMessageAvatarUrl) && query.isNull(_cursorIndexOfDataUrl) && query.isNull(_cursorIndexOfCustomName) && query.isNull(_cursorIndexOfDuration) && query.isNull(_cursorIndexOfExtension) && query.isNull(_cursorIndexOfSize) && query.isNull(_cursorIndexOfPreviewUrl) && query.isNull(_cursorIndexOfMimeType) && query.isNull(_cursorIndexOfRatio) && query.isNull(_cursorIndexOfActionTitle) && query.isNull(_cursorIndexOfActionType) && query.isNull(_cursorIndexOfServiceId) && query.isNull(_cursorIndexOfCategory) && query.isNull(_cursorIndexOfDescription) && query.isNull(_cursorIndexOfImage) && query.isNull(_cursorIndexOfActionExpertFirstName) && query.isNull(_cursorIndexOfActionExpertLastName) && query.isNull(_cursorIndexOfPrice) && query.isNull(_cursorIndexOfPaid) && query.isNull(_cursorIndexOfRepliedUuid) && query.isNull(_cursorIndexOfRepliedCreationDate) && query.isNull(_cursorIndexOfRepliedAuthorUuid) && query.isNull(_cursorIndexOfRepliedData) && query.isNull(_cursorIndexOfRepliedType) && query.isNull(_cursorIndexOfRepliedDelivered) && query.isNull(_cursorIndexOfRepliedRead) && query.isNull(_cursorIndexOfRepliedAnswered) && query.isNull(_cursorIndexOfRepliedChatUuid) && query.isNull(_cursorIndexOfRepliedMid) && query.isNull(_cursorIndexOfRepliedDataInfo) && query.isNull(_cursorIndexOfRepliedAction) && query.isNull(_cursorIndexOfRepliedStatus)) {
                    messageResponse = null;
                } else {
                    // Uuid, creation date, type, chat uuid and status are read without a null
                    // test, unlike the optional fields around them.
                    String messageUuid = query.getString(_cursorIndexOfMessageUuid);
                    String creationDate = query.getString(_cursorIndexOfMessageCreationDate);
                    String authorUuid = query.isNull(_cursorIndexOfMessageAuthorUuid) ? null : query.getString(_cursorIndexOfMessageAuthorUuid);
                    String data = query.isNull(_cursorIndexOfMessageData) ? null : query.getString(_cursorIndexOfMessageData);
                    String type = query.getString(_cursorIndexOfMessageType);
                    boolean delivered = query.getInt(_cursorIndexOfMessageDelivered) != 0;
                    boolean read = query.getInt(_cursorIndexOfMessageRead) != 0;
                    boolean answered = query.getInt(_cursorIndexOfMessageAnswered) != 0;
                    String chatUuid = query.getString(_cursorIndexOfMessageChatUuid);
                    String mid = query.isNull(_cursorIndexOfMessageMid) ? null : query.getString(_cursorIndexOfMessageMid);
                    String messageStatus = query.getString(_cursorIndexOfMessageStatus);
                    String authorName = query.isNull(_cursorIndexOfMessageAuthorName) ? null : query.getString(_cursorIndexOfMessageAuthorName);
                    String avatarUrl = query.isNull(_cursorIndexOfMessageAvatarUrl) ? null : query.getString(_cursorIndexOfMessageAvatarUrl);

                    DataInfoResponse dataInfoResponse;
                    // Same all-null rule scoped to the eight message_dataInfo_ columns; when all
                    // of them are NULL the message is kept but its data info is null.
                    if (query.isNull(_cursorIndexOfDataUrl) && query.isNull(_cursorIndexOfCustomName) && query.isNull(_cursorIndexOfDuration) && query.isNull(_cursorIndexOfExtension) && query.isNull(_cursorIndexOfSize) && query.isNull(_cursorIndexOfPreviewUrl) && query.isNull(_cursorIndexOfMimeType) && query.isNull(_cursorIndexOfRatio)) {
                        dataInfoResponse = null;
                    } else {
                        String dataUrl = query.getString(_cursorIndexOfDataUrl);
                        String customName = query.getString(_cursorIndexOfCustomName);
                        // Duration and size are read as primitives (int, long), so they carry no
                        // null state into DataInfoResponse; only extension, preview URL and ratio
                        // can come through as null.
                        int duration = query.getInt(_cursorIndexOfDuration);
                        String extension = query.isNull(_cursorIndexOfExtension) ? null : query.getString(_cursorIndexOfExtension);
                        long size = query.getLong(_cursorIndexOfSize);
                        String previewUrl = query.isNull(_cursorIndexOfPreviewUrl) ? null : query.getString(_cursorIndexOfPreviewUrl);
                        String mimeType = query.getString(_cursorIndexOfMimeType);
                        Double ratio = query.isNull(_cursorIndexOfRatio) ? null : Double.valueOf(query.getDouble(_cursorIndexOfRatio));
                        dataInfoResponse = new DataInfoResponse(dataUrl, customName, duration, extension, size, previewUrl, mimeType, ratio);
                    }

                    ActionResponse actionResponse;
                    // Same rule over the ten message_action_ columns; the action is null only when
                    // all ten are NULL.
                    if (query.isNull(_cursorIndexOfActionTitle) && query.isNull(_cursorIndexOfActionType) && query.isNull(_cursorIndexOfServiceId) && query.isNull(_cursorIndexOfCategory) && query.isNull(_cursorIndexOfDescription) && query.isNull(_cursorIndexOfImage) && query.isNull(_cursorIndexOfActionExpertFirstName) && query.isNull(_cursorIndexOfActionExpertLastName) && query.isNull(_cursorIndexOfPrice) && query.isNull(_cursorIndexOfPaid)) {
                        actionResponse = null;
                    } else {
                        String title = query.getString(_cursorIndexOfActionTitle);
                        String actionType = query.getString(_cursorIndexOfActionType);
                        // Service id is boxed so a NULL column stays null instead of becoming 0.
                        Integer serviceId = query.isNull(_cursorIndexOfServiceId) ? null : Integer.valueOf(query.getInt(_cursorIndexOfServiceId));
                        String category = query.isNull(_cursorIndexOfCategory) ? null : query.getString(_cursorIndexOfCategory);
                        String description = query.isNull(_cursorIndexOfDescription) ? null : query.getString(_cursorIndexOfDescription);
                        String image = query.isNull(_cursorIndexOfImage) ? null : query.getString(_cursorIndexOfImage);
                        String actionExpertFirstName = query.isNull(_cursorIndexOfActionExpertFirstName) ? null : query.getString(_cursorIndexOfActionExpertFirstName);
                        String actionExpertLastName = query.isNull(_cursorIndexOfActionExpertLastName) ? null : query.getString(_cursorIndexOfActionExpertLastName);
                        // Price is boxed for the same reason: NULL gives null, a stored 9.5 gives
                        // Float 9.5.
                        Float price = query.isNull(_cursorIndexOfPrice) ? null : Float.valueOf(query.getFloat(_cursorIndexOfPrice));
                        // Paid goes through a nullable integer and then becomes a three-state
                        // Boolean: NULL stays null, 0 gives false, and any other value such as 1
                        // gives true.
                        Integer paidValue;
                        if (query.isNull(_cursorIndexOfPaid)) {
                            paidValue = null;
                        } else {
                            paidValue = Integer.valueOf(query.getInt(_cursorIndexOfPaid));
                        }
                        Boolean paid = paidValue == null ? null : Boolean.valueOf(paidValue.intValue() != 0);
                        actionResponse = new ActionResponse(title, actionType, serviceId, category, description, image, actionExpertFirstName, actionExpertLastName, price, paid);
                    }

                    ReplyMessageResponse replyMessageResponse;
                    // Same rule over the 13 message_repliedMessage_ columns, so a message without
                    // a reply gets a null replyMessageResponse.
                    if (query.isNull(_cursorIndexOfRepliedUuid) && query.isNull(_cursorIndexOfRepliedCreationDate) && query.isNull(_cursorIndexOfRepliedAuthorUuid) && query.isNull(_cursorIndexOfRepliedData) && query.isNull(_cursorIndexOfRepliedType) && query.isNull(_cursorIndexOfRepliedDelivered) && query.isNull(_cursorIndexOfRepliedRead) && query.isNull(_cursorIndexOfRepliedAnswered) && query.isNull(_cursorIndexOfRepliedChatUuid) && query.isNull(_cursorIndexOfRepliedMid) && query.isNull(_cursorIndexOfRepliedDataInfo) && query.isNull(_cursorIndexOfRepliedAction) && query.isNull(_cursorIndexOfRepliedStatus)) {
                        replyMessageResponse = null;
                    } else {
                        String uuid2 = query.getString(_cursorIndexOfRepliedUuid);
                        String creationDate2 = query.getString(_cursorIndexOfRepliedCreationDate);
                        String authorUuid2 = query.isNull(_cursorIndexOfRepliedAuthorUuid) ? null : query.getString(_cursorIndexOfRepliedAuthorUuid);
                        String data2 = query.isNull(_cursorIndexOfRepliedData) ? null : query.getString(_cursorIndexOfRepliedData);
                        String type2 = query.getString(_cursorIndexOfRepliedType);
                        boolean delivered2 = query.getInt(_cursorIndexOfRepliedDelivered) != 0;
                        boolean read2 = query.getInt(_cursorIndexOfRepliedRead) != 0;
                        boolean answered2 = query.getInt(_cursorIndexOfRepliedAnswered) != 0;
                        String chatUuid2 = query.getString(_cursorIndexOfRepliedChatUuid);
                        String mid2 = query.isNull(_cursorIndexOfRepliedMid) ? null : query.getString(_cursorIndexOfRepliedMid);
                        // Nested data info and action of the replied message are stored as single converted columns
                        String dataInfoValue = query.isNull(_cursorIndexOfRepliedDataInfo) ? null : query.getString(_cursorIndexOfRepliedDataInfo);
                        // Decoding is delegated to the converter held by the DAO; the text passed
                        // in is null whenever the column is NULL.
                        DataInfoResponse convert = ChatResponseDaoImpl.getDataInfoConverter(this.daoImpl).findDataInfo(dataInfoValue);
                        String actionValue = query.isNull(_cursorIndexOfRepliedAction) ? null : query.getString(_cursorIndexOfRepliedAction);
                        // The action of the replied message is decoded the same way, through the
                        // DAO's action converter.
                        ActionResponse convert2 = ChatResponseDaoImpl.getActionConverter(this.daoImpl).parseActionResponse(actionValue);
                        String status2 = query.getString(_cursorIndexOfRepliedStatus);
                        // The replied message takes no author name or avatar URL, unlike the
                        // MessageResponse built below.
                        replyMessageResponse = new ReplyMessageResponse(uuid2, creationDate2, authorUuid2, data2, type2, delivered2, read2, answered2, chatUuid2, mid2, convert, convert2, status2);
                    }
                    // Message status is passed after the reply, not next to mid where it was read;
                    // this order must match the MessageResponse constructor.
                    messageResponse = new MessageResponse(messageUuid, creationDate, authorUuid, data, type, delivered, read, answered, chatUuid, mid, dataInfoResponse, actionResponse, replyMessageResponse, messageStatus, authorName, avatarUrl);
                }

                ChatSessionResponse chatSessionResponse = null;
                // Written as "any column not null", which is the same all-null rule used for the
                // message in inverted form; with all nine session_ columns NULL the session stays
                // null.
                if (!query.isNull(_cursorIndexOfSessionChatUuid) || !query.isNull(_cursorIndexOfSessionConversationUuid) || !query.isNull(_cursorIndexOfSessionDuration) || !query.isNull(_cursorIndexOfSessionStartDate) || !query.isNull(_cursorIndexOfSessionStatus) || !query.isNull(_cursorIndexOfSessionStopDate) || !query.isNull(_cursorIndexOfSessionUuid) || !query.isNull(_cursorIndexOfSessionPricePerMin) || !query.isNull(_cursorIndexOfSessionType)) {
                    String sessionChatUuid = query.getString(_cursorIndexOfSessionChatUuid);
                    String conversationUuid = query.getString(_cursorIndexOfSessionConversationUuid);
                    // Session duration is a primitive int, so it has no null state, unlike
                    // pricePerMin below.
                    int sessionDuration = query.getInt(_cursorIndexOfSessionDuration);
                    String startDate = query.getString(_cursorIndexOfSessionStartDate);
                    String sessionStatus = query.getString(_cursorIndexOfSessionStatus);
                    String stopDate = query.getString(_cursorIndexOfSessionStopDate);
                    String sessionUuid = query.getString(_cursorIndexOfSessionUuid);
                    Float pricePerMin;
                    // Price per minute is boxed so a NULL column stays null: NULL gives null, a
                    // stored 1.5 gives Float 1.5.
                    if (query.isNull(_cursorIndexOfSessionPricePerMin)) {
                        pricePerMin = null;
                    } else {
                        pricePerMin = Float.valueOf(query.getFloat(_cursorIndexOfSessionPricePerMin));
                    }
                    String sessionType = query.getString(_cursorIndexOfSessionType);
                    chatSessionResponse = new ChatSessionResponse(sessionChatUuid, conversationUuid, sessionDuration, startDate, sessionStatus, stopDate, sessionUuid, pricePerMin, sessionType);
                }
                // The message and session may be null here, while both profiles are always
                // present; the argument order must match the ChatResponse constructor.
                chatResponse = new ChatResponse(uuid, conversationStatus, opponentProfileResponse, opponentProfileResponse2, messageResponse, unreadCount, chatSessionResponse, chatLimitType, lastActivityDate, messageLengthLimit, blocked, hidden, userCleared, userClearDate, mute);
            }
            return chatResponse;
        } finally {
            // Only the cursor is freed here; the statement is left for finalize().
            query.close();
        }
    }

    /**
     * Returns the statement to Room when the garbage collector finalizes this object, so the
     * release depends on collection timing rather than on call() finishing.
     */
    @Override
    public final void finalize() {
        this.statement.release();
    }
}
