/*
 * Turns the rows of one Room query into a list of ChatResponse objects, one per row and in cursor
 * order. The call method resolves every needed column index first. For each row it then reads the
 * conversation's own columns and two OpponentProfileResponse blocks, one for the user and one for
 * the expert. It also reads an optional MessageResponse with its own optional DataInfoResponse,
 * ActionResponse and ReplyMessageResponse, and an optional ChatSessionResponse. Each optional
 * block is null only when every one of its columns is NULL. The dao supplies the database and the
 * two converters used for the replied message's stored dataInfo and action text.
 */
package net.zennorel.data.source.local.database;

import app.chat2.ActionResponse;
import app.chat2.DataInfoResponse;
import app.chat2.MessageResponse;
import app.chat2.ReplyMessageResponse;

import app.chat.model.ChatResponse;
import app.chat.model.ChatSessionResponse;
import app.chat.model.ConversationStatus;
import app.chat.model.OpponentProfileResponse;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The query runs only when call() is invoked, on whatever thread invokes it. Each invocation
 * queries the database again and builds a fresh list.
 */
public final class ConversationQueryCallable implements Callable<List<ChatResponse>> {
  /**
   * Reached only through ChatResponseDaoImpl's static accessors. It is used once per call for the
   * database, and once per replied message for each of the two converters.
   */
  final ChatResponseDaoImpl dao;

  /**
   * The prepared query whose result set must contain every column name looked up in call(). A
   * missing name makes call() throw before any row is mapped. call() uses this query but does not
   * release it.
   */
  final RoomSQLiteQuery statement;

  /**
   * Stores both references as given; nothing touches the database until call().
   */
  public ConversationQueryCallable(ChatResponseDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  /**
   * Returns a raw ArrayList, which the unchecked suppression lets stand in for the interface's
   * List<ChatResponse>. The list holds one ChatResponse per row and is empty when the query
   * matches nothing.
   */
  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  public ArrayList call() throws Exception {
    // Runs the query on the dao's database. The false argument asks for no in-memory copy of the
    // cursor. The null argument passes no cancellation signal, so this read cannot be cancelled
    // through one.
    final Cursor _cursor = DBUtil.query(ChatResponseDaoImpl.getDb(dao), statement, false, null);
    try {
      // Every index is resolved once, before the loop, so each row reads by position only.
      // getColumnIndexOrThrow raises an exception when the result lacks the named column, so a
      // mismatch between query and mapping shows up at once rather than as wrong data.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
      final int _cursorIndexOfChatLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatLimitType");
      final int _cursorIndexOfLastActivityDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActivityDate");
      final int _cursorIndexOfMessageLengthLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "messageLengthLimit");
      final int _cursorIndexOfBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfUserCleared = CursorUtil.getColumnIndexOrThrow(_cursor, "userCleared");
      final int _cursorIndexOfUserClearDate = CursorUtil.getColumnIndexOrThrow(_cursor, "userClearDate");
      final int _cursorIndexOfMute = CursorUtil.getColumnIndexOrThrow(_cursor, "mute");
      final int _cursorIndexOfConversationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_status");
      // The user profile's eleven fields carry the userProfile_ prefix. The expert profile below
      // has the same eleven fields under expertProfile_, and its index variables add a _1 suffix
      // to keep the two sets apart.
      final int _cursorIndexOfProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_profileUuid");
      final int _cursorIndexOfImageProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_imageProfileUrl");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_lastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_nickname");
      final int _cursorIndexOfOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_online");
      final int _cursorIndexOfInSession = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_inSession");
      final int _cursorIndexOfLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_limitType");
      final int _cursorIndexOfRemainLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_remainLimit");
      final int _cursorIndexOfLimitBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_limitBlock");
      final int _cursorIndexOfSpammer = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_spammer");
      final int _cursorIndexOfProfileUuid_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_profileUuid");
      final int _cursorIndexOfImageProfileUrl_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_imageProfileUrl");
      final int _cursorIndexOfFirstName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_firstName");
      final int _cursorIndexOfLastName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_lastName");
      final int _cursorIndexOfNickname_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_nickname");
      final int _cursorIndexOfOnline_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_online");
      final int _cursorIndexOfInSession_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_inSession");
      final int _cursorIndexOfLimitType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_limitType");
      final int _cursorIndexOfRemainLimit_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_remainLimit");
      final int _cursorIndexOfLimitBlock_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_limitBlock");
      final int _cursorIndexOfSpammer_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_spammer");
      // The message starts here with 13 direct message_ columns. Then come eight
      // message_dataInfo_, ten message_action_ and thirteen message_repliedMessage_ columns, 44 in
      // all, and the null test in the loop checks all of them together.
      final int _cursorIndexOfUuid_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_uuid");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "message_creationDate");
      final int _cursorIndexOfAuthorUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_authorUuid");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "message_data");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "message_delivered");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "message_read");
      final int _cursorIndexOfAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "message_answered");
      final int _cursorIndexOfChatUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_chatUuid");
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mid");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_authorName");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_avatarUrl");
      // The message's dataInfo is spread over these eight flattened columns rather than stored as
      // one value.
      final int _cursorIndexOfDataUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_dataUrl");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_customName");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_duration");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_extension");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_size");
      final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_previewUrl");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_mimeType");
      final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_ratio");
      // The message's action is likewise flattened into ten columns.
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_title");
      final int _cursorIndexOfType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_type");
      final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_serviceId");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_category");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_description");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_image");
      final int _cursorIndexOfExpertFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_expertFirstName");
      final int _cursorIndexOfExpertLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_expertLastName");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_price");
      final int _cursorIndexOfPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_paid");
      // Unlike the outer message, the replied message keeps dataInfo and action as one column
      // each. Those two are decoded by the dao's converters instead of being read field by field.
      final int _cursorIndexOfUuid_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_uuid");
      final int _cursorIndexOfCreationDate_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_creationDate");
      final int _cursorIndexOfAuthorUuid_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_authorUuid");
      final int _cursorIndexOfData_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_data");
      final int _cursorIndexOfType_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_type");
      final int _cursorIndexOfDelivered_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_delivered");
      final int _cursorIndexOfRead_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_read");
      final int _cursorIndexOfAnswered_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_answered");
      final int _cursorIndexOfChatUuid_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_chatUuid");
      final int _cursorIndexOfMid_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_mid");
      final int _cursorIndexOfDataInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_dataInfo");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_action");
      final int _cursorIndexOfStatus_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_status");
      // The nine session_ columns. Their index variables take suffixes such as _2, _3 and _Col
      // only so they do not clash with the message indices of the same field name.
      final int _cursorIndexOfChatUuid_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "session_chatUuid");
      final int _cursorIndexOfConversationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_conversationUuid");
      final int _cursorIndexOfDuration_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "session_duration");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "session_startDate");
      final int _cursorIndexOfStatus_Col = CursorUtil.getColumnIndexOrThrow(_cursor, "session_status");
      final int _cursorIndexOfStopDate = CursorUtil.getColumnIndexOrThrow(_cursor, "session_stopDate");
      final int _cursorIndexOfUuid_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "session_uuid");
      final int _cursorIndexOfPricePerMin = CursorUtil.getColumnIndexOrThrow(_cursor, "session_pricePerMin");
      final int _cursorIndexOfType_3 = CursorUtil.getColumnIndexOrThrow(_cursor, "session_type");
      // Presized to the row count, so adding items never has to grow the backing array.
      final ArrayList<ChatResponse> _result = new ArrayList<ChatResponse>(_cursor.getCount());
      // moveToNext starts before the first row and returns false once past the last, so an empty
      // result skips the loop and yields an empty list.
      while (_cursor.moveToNext()) {
        final ChatResponse _item;
        final String _tmpUuid;
        // Some columns are read without an isNull check: uuid, unreadCount, lastActivityDate,
        // messageLengthLimit, the four boolean flags and conversation_status. Nullable columns
        // such as chatLimitType below do get that check.
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        final String _tmpChatLimitType;
        // Nullable text follows one pattern throughout: an explicit isNull test gives Java null,
        // otherwise the stored string is read.
        if (_cursor.isNull(_cursorIndexOfChatLimitType)) {
          _tmpChatLimitType = null;
        } else {
          _tmpChatLimitType = _cursor.getString(_cursorIndexOfChatLimitType);
        }
        final String _tmpLastActivityDate;
        _tmpLastActivityDate = _cursor.getString(_cursorIndexOfLastActivityDate);
        final int _tmpMessageLengthLimit;
        _tmpMessageLengthLimit = _cursor.getInt(_cursorIndexOfMessageLengthLimit);
        final boolean _tmpBlocked;
        final int _tmp;
        // Booleans are stored as integers and any non-zero value counts as true. For example, 1
        // gives true, 0 gives false, and a stored 2 would also give true.
        _tmp = _cursor.getInt(_cursorIndexOfBlocked);
        _tmpBlocked = _tmp != 0;
        final boolean _tmpHidden;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHidden);
        _tmpHidden = _tmp_1 != 0;
        final boolean _tmpUserCleared;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUserCleared);
        _tmpUserCleared = _tmp_2 != 0;
        final String _tmpUserClearDate;
        if (_cursor.isNull(_cursorIndexOfUserClearDate)) {
          _tmpUserClearDate = null;
        } else {
          _tmpUserClearDate = _cursor.getString(_cursorIndexOfUserClearDate);
        }
        final boolean _tmpMute;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfMute);
        _tmpMute = _tmp_3 != 0;
        final ConversationStatus _tmpConversationStatus;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfConversationStatus);
        // The status text is wrapped in a new ConversationStatus on every row, with no null guard
        // on the column.
        _tmpConversationStatus = new ConversationStatus(_tmp_4);
        // The user profile is built on every row with no all-null test, so the resulting
        // ChatResponse always receives a constructed user profile object.
        final OpponentProfileResponse _tmpUserProfile;
        final String _tmpProfileUuid;
        // profileUuid is the one profile text column read without a null check. The other text
        // fields of the profile are guarded.
        _tmpProfileUuid = _cursor.getString(_cursorIndexOfProfileUuid);
        final String _tmpImageProfileUrl;
        if (_cursor.isNull(_cursorIndexOfImageProfileUrl)) {
          _tmpImageProfileUrl = null;
        } else {
          _tmpImageProfileUrl = _cursor.getString(_cursorIndexOfImageProfileUrl);
        }
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        final String _tmpLastName;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        final String _tmpNickname;
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        final boolean _tmpOnline;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfOnline);
        _tmpOnline = _tmp_5 != 0;
        final boolean _tmpInSession;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfInSession);
        _tmpInSession = _tmp_6 != 0;
        final String _tmpLimitType;
        if (_cursor.isNull(_cursorIndexOfLimitType)) {
          _tmpLimitType = null;
        } else {
          _tmpLimitType = _cursor.getString(_cursorIndexOfLimitType);
        }
        // remainLimit is boxed so that a NULL column stays null instead of turning into a number.
        // A stored 5 becomes Integer 5.
        final Integer _tmpRemainLimit;
        if (_cursor.isNull(_cursorIndexOfRemainLimit)) {
          _tmpRemainLimit = null;
        } else {
          _tmpRemainLimit = _cursor.getInt(_cursorIndexOfRemainLimit);
        }
        final String _tmpLimitBlock;
        if (_cursor.isNull(_cursorIndexOfLimitBlock)) {
          _tmpLimitBlock = null;
        } else {
          _tmpLimitBlock = _cursor.getString(_cursorIndexOfLimitBlock);
        }
        final boolean _tmpSpammer;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfSpammer);
        _tmpSpammer = _tmp_7 != 0;
        _tmpUserProfile = new OpponentProfileResponse(_tmpProfileUuid,_tmpImageProfileUrl,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpOnline,_tmpInSession,_tmpLimitType,_tmpRemainLimit,_tmpLimitBlock,_tmpSpammer);
        // Same mapping as the user profile but through the expertProfile_ indices; this object is
        // likewise never null.
        final OpponentProfileResponse _tmpExpertProfile;
        final String _tmpProfileUuid_1;
        _tmpProfileUuid_1 = _cursor.getString(_cursorIndexOfProfileUuid_1);
        final String _tmpImageProfileUrl_1;
        if (_cursor.isNull(_cursorIndexOfImageProfileUrl_1)) {
          _tmpImageProfileUrl_1 = null;
        } else {
          _tmpImageProfileUrl_1 = _cursor.getString(_cursorIndexOfImageProfileUrl_1);
        }
        final String _tmpFirstName_1;
        if (_cursor.isNull(_cursorIndexOfFirstName_1)) {
          _tmpFirstName_1 = null;
        } else {
          _tmpFirstName_1 = _cursor.getString(_cursorIndexOfFirstName_1);
        }
        final String _tmpLastName_1;
        if (_cursor.isNull(_cursorIndexOfLastName_1)) {
          _tmpLastName_1 = null;
        } else {
          _tmpLastName_1 = _cursor.getString(_cursorIndexOfLastName_1);
        }
        final String _tmpNickname_1;
        if (_cursor.isNull(_cursorIndexOfNickname_1)) {
          _tmpNickname_1 = null;
        } else {
          _tmpNickname_1 = _cursor.getString(_cursorIndexOfNickname_1);
        }
        final boolean _tmpOnline_1;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfOnline_1);
        _tmpOnline_1 = _tmp_8 != 0;
        final boolean _tmpInSession_1;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfInSession_1);
        _tmpInSession_1 = _tmp_9 != 0;
        final String _tmpLimitType_1;
        if (_cursor.isNull(_cursorIndexOfLimitType_1)) {
          _tmpLimitType_1 = null;
        } else {
          _tmpLimitType_1 = _cursor.getString(_cursorIndexOfLimitType_1);
        }
        final Integer _tmpRemainLimit_1;
        if (_cursor.isNull(_cursorIndexOfRemainLimit_1)) {
          _tmpRemainLimit_1 = null;
        } else {
          _tmpRemainLimit_1 = _cursor.getInt(_cursorIndexOfRemainLimit_1);
        }
        final String _tmpLimitBlock_1;
        if (_cursor.isNull(_cursorIndexOfLimitBlock_1)) {
          _tmpLimitBlock_1 = null;
        } else {
          _tmpLimitBlock_1 = _cursor.getString(_cursorIndexOfLimitBlock_1);
        }
        final boolean _tmpSpammer_1;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfSpammer_1);
        _tmpSpammer_1 = _tmp_10 != 0;
        _tmpExpertProfile = new OpponentProfileResponse(_tmpProfileUuid_1,_tmpImageProfileUrl_1,_tmpFirstName_1,_tmpLastName_1,_tmpNickname_1,_tmpOnline_1,_tmpInSession_1,_tmpLimitType_1,_tmpRemainLimit_1,_tmpLimitBlock_1,_tmpSpammer_1);
        final MessageResponse _tmpMessage;
        // The message is null only when all 44 message columns are NULL, including those of its
        // nested dataInfo, action and repliedMessage. A single non-null column is enough to take
        // the else branch. For example, a row with only message_mid set still yields a
        // MessageResponse rather than null.
        if (_cursor.isNull(_cursorIndexOfUuid_1) && _cursor.isNull(_cursorIndexOfCreationDate) && _cursor.isNull(_cursorIndexOfAuthorUuid) && _cursor.isNull(_cursorIndexOfData) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfDelivered) && _cursor.isNull(_cursorIndexOfRead) && _cursor.isNull(_cursorIndexOfAnswered) && _cursor.isNull(_cursorIndexOfChatUuid) && _cursor.isNull(_cursorIndexOfMid) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfAuthorName) && _cursor.isNull(_cursorIndexOfAvatarUrl) && _cursor.isNull(_cursorIndexOfDataUrl) && _cursor.isNull(_cursorIndexOfCustomName) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfExtension) && _cursor.isNull(_cursorIndexOfSize) && _cursor.isNull(_cursorIndexOfPreviewUrl) && _cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfRatio) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType_1) && _cursor.isNull(_cursorIndexOfServiceId) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfExpertFirstName) && _cursor.isNull(_cursorIndexOfExpertLastName) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfPaid) && _cursor.isNull(_cursorIndexOfUuid_2) && _cursor.isNull(_cursorIndexOfCreationDate_1) && _cursor.isNull(_cursorIndexOfAuthorUuid_1) && _cursor.isNull(_cursorIndexOfData_1) && _cursor.isNull(_cursorIndexOfType_2) && _cursor.isNull(_cursorIndexOfDelivered_1) && _cursor.isNull(_cursorIndexOfRead_1) && _cursor.isNull(_cursorIndexOfAnswered_1) && _cursor.isNull(_cursorIndexOfChatUuid_1) && _cursor.isNull(_cursorIndexOfMid_1) && _cursor.isNull(_cursorIndexOfDataInfo) && _cursor.isNull(_cursorIndexOfAction) && _cursor.isNull(_cursorIndexOfStatus_1)) {
          _tmpMessage = null;
        } else {
          final String _tmpUuid_1;
          // Inside a present message, uuid, creationDate, type, chatUuid and status are read
          // without a null check. authorUuid, data, mid, authorName and avatarUrl may come back
          // null.
          _tmpUuid_1 = _cursor.getString(_cursorIndexOfUuid_1);
          final String _tmpCreationDate;
          _tmpCreationDate = _cursor.getString(_cursorIndexOfCreationDate);
          final String _tmpAuthorUuid;
          if (_cursor.isNull(_cursorIndexOfAuthorUuid)) {
            _tmpAuthorUuid = null;
          } else {
            _tmpAuthorUuid = _cursor.getString(_cursorIndexOfAuthorUuid);
          }
          final String _tmpData;
          if (_cursor.isNull(_cursorIndexOfData)) {
            _tmpData = null;
          } else {
            _tmpData = _cursor.getString(_cursorIndexOfData);
          }
          final String _tmpType;
          _tmpType = _cursor.getString(_cursorIndexOfType);
          final boolean _tmpDelivered;
          final int _tmp_11;
          _tmp_11 = _cursor.getInt(_cursorIndexOfDelivered);
          _tmpDelivered = _tmp_11 != 0;
          final boolean _tmpRead;
          final int _tmp_12;
          _tmp_12 = _cursor.getInt(_cursorIndexOfRead);
          _tmpRead = _tmp_12 != 0;
          final boolean _tmpAnswered;
          final int _tmp_13;
          _tmp_13 = _cursor.getInt(_cursorIndexOfAnswered);
          _tmpAnswered = _tmp_13 != 0;
          final String _tmpChatUuid;
          _tmpChatUuid = _cursor.getString(_cursorIndexOfChatUuid);
          final String _tmpMid;
          if (_cursor.isNull(_cursorIndexOfMid)) {
            _tmpMid = null;
          } else {
            _tmpMid = _cursor.getString(_cursorIndexOfMid);
          }
          final String _tmpStatus;
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
          final String _tmpAuthorName;
          if (_cursor.isNull(_cursorIndexOfAuthorName)) {
            _tmpAuthorName = null;
          } else {
            _tmpAuthorName = _cursor.getString(_cursorIndexOfAuthorName);
          }
          final String _tmpAvatarUrl;
          if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null;
          } else {
            _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
          }
          final DataInfoResponse _tmpDataInfo;
          // The same all-or-nothing rule applies to the eight dataInfo columns. A row with only
          // message_dataInfo_size set still produces a DataInfoResponse.
          if (_cursor.isNull(_cursorIndexOfDataUrl) && _cursor.isNull(_cursorIndexOfCustomName) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfExtension) && _cursor.isNull(_cursorIndexOfSize) && _cursor.isNull(_cursorIndexOfPreviewUrl) && _cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfRatio)) {
            _tmpDataInfo = null;
          } else {
            final String _tmpDataUrl;
            _tmpDataUrl = _cursor.getString(_cursorIndexOfDataUrl);
            final String _tmpCustomName;
            _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
            // duration is read as an int and size as a long, so sizes beyond the int range are
            // kept. Neither column has a null guard.
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final String _tmpExtension;
            if (_cursor.isNull(_cursorIndexOfExtension)) {
              _tmpExtension = null;
            } else {
              _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
            }
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final String _tmpPreviewUrl;
            if (_cursor.isNull(_cursorIndexOfPreviewUrl)) {
              _tmpPreviewUrl = null;
            } else {
              _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
            }
            final String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            // ratio is a boxed Double, so a missing ratio stays null and does not become 0.0.
            final Double _tmpRatio;
            if (_cursor.isNull(_cursorIndexOfRatio)) {
              _tmpRatio = null;
            } else {
              _tmpRatio = _cursor.getDouble(_cursorIndexOfRatio);
            }
            _tmpDataInfo = new DataInfoResponse(_tmpDataUrl,_tmpCustomName,_tmpDuration,_tmpExtension,_tmpSize,_tmpPreviewUrl,_tmpMimeType,_tmpRatio);
          }
          final ActionResponse _tmpAction;
          // The action is null only if all ten action columns are NULL. serviceId, price and paid
          // are boxed so each can be missing on its own.
          if (_cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfType_1) && _cursor.isNull(_cursorIndexOfServiceId) && _cursor.isNull(_cursorIndexOfCategory) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfImage) && _cursor.isNull(_cursorIndexOfExpertFirstName) && _cursor.isNull(_cursorIndexOfExpertLastName) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfPaid)) {
            _tmpAction = null;
          } else {
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpType_1;
            _tmpType_1 = _cursor.getString(_cursorIndexOfType_1);
            final Integer _tmpServiceId;
            if (_cursor.isNull(_cursorIndexOfServiceId)) {
              _tmpServiceId = null;
            } else {
              _tmpServiceId = _cursor.getInt(_cursorIndexOfServiceId);
            }
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final String _tmpExpertFirstName;
            if (_cursor.isNull(_cursorIndexOfExpertFirstName)) {
              _tmpExpertFirstName = null;
            } else {
              _tmpExpertFirstName = _cursor.getString(_cursorIndexOfExpertFirstName);
            }
            final String _tmpExpertLastName;
            if (_cursor.isNull(_cursorIndexOfExpertLastName)) {
              _tmpExpertLastName = null;
            } else {
              _tmpExpertLastName = _cursor.getString(_cursorIndexOfExpertLastName);
            }
            // price is a boxed Float read with getFloat, so a NULL price stays null instead of
            // becoming 0.
            final Float _tmpPrice;
            if (_cursor.isNull(_cursorIndexOfPrice)) {
              _tmpPrice = null;
            } else {
              _tmpPrice = _cursor.getFloat(_cursorIndexOfPrice);
            }
            final Boolean _tmpPaid;
            // paid passes through a boxed Integer to keep three states. NULL gives null, 0 gives
            // false, and any other value, such as 1, gives true.
            final Integer _tmp_14;
            if (_cursor.isNull(_cursorIndexOfPaid)) {
              _tmp_14 = null;
            } else {
              _tmp_14 = _cursor.getInt(_cursorIndexOfPaid);
            }
            _tmpPaid = _tmp_14 == null ? null : _tmp_14 != 0;
            _tmpAction = new ActionResponse(_tmpTitle,_tmpType_1,_tmpServiceId,_tmpCategory,_tmpDescription,_tmpImage,_tmpExpertFirstName,_tmpExpertLastName,_tmpPrice,_tmpPaid);
          }
          final ReplyMessageResponse _tmpRepliedMessage;
          // The replied message is null only if all thirteen of its columns are NULL. Its three
          // flags are plain booleans, without the three-state handling used for paid.
          if (_cursor.isNull(_cursorIndexOfUuid_2) && _cursor.isNull(_cursorIndexOfCreationDate_1) && _cursor.isNull(_cursorIndexOfAuthorUuid_1) && _cursor.isNull(_cursorIndexOfData_1) && _cursor.isNull(_cursorIndexOfType_2) && _cursor.isNull(_cursorIndexOfDelivered_1) && _cursor.isNull(_cursorIndexOfRead_1) && _cursor.isNull(_cursorIndexOfAnswered_1) && _cursor.isNull(_cursorIndexOfChatUuid_1) && _cursor.isNull(_cursorIndexOfMid_1) && _cursor.isNull(_cursorIndexOfDataInfo) && _cursor.isNull(_cursorIndexOfAction) && _cursor.isNull(_cursorIndexOfStatus_1)) {
            _tmpRepliedMessage = null;
          } else {
            final String _tmpUuid_2;
            _tmpUuid_2 = _cursor.getString(_cursorIndexOfUuid_2);
            final String _tmpCreationDate_1;
            _tmpCreationDate_1 = _cursor.getString(_cursorIndexOfCreationDate_1);
            final String _tmpAuthorUuid_1;
            if (_cursor.isNull(_cursorIndexOfAuthorUuid_1)) {
              _tmpAuthorUuid_1 = null;
            } else {
              _tmpAuthorUuid_1 = _cursor.getString(_cursorIndexOfAuthorUuid_1);
            }
            final String _tmpData_1;
            if (_cursor.isNull(_cursorIndexOfData_1)) {
              _tmpData_1 = null;
            } else {
              _tmpData_1 = _cursor.getString(_cursorIndexOfData_1);
            }
            final String _tmpType_2;
            _tmpType_2 = _cursor.getString(_cursorIndexOfType_2);
            final boolean _tmpDelivered_1;
            final int _tmp_15;
            _tmp_15 = _cursor.getInt(_cursorIndexOfDelivered_1);
            _tmpDelivered_1 = _tmp_15 != 0;
            final boolean _tmpRead_1;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfRead_1);
            _tmpRead_1 = _tmp_16 != 0;
            final boolean _tmpAnswered_1;
            final int _tmp_17;
            _tmp_17 = _cursor.getInt(_cursorIndexOfAnswered_1);
            _tmpAnswered_1 = _tmp_17 != 0;
            final String _tmpChatUuid_1;
            _tmpChatUuid_1 = _cursor.getString(_cursorIndexOfChatUuid_1);
            final String _tmpMid_1;
            if (_cursor.isNull(_cursorIndexOfMid_1)) {
              _tmpMid_1 = null;
            } else {
              _tmpMid_1 = _cursor.getString(_cursorIndexOfMid_1);
            }
            final DataInfoResponse _tmpDataInfo_1;
            final String _tmp_18;
            if (_cursor.isNull(_cursorIndexOfDataInfo)) {
              _tmp_18 = null;
            } else {
              _tmp_18 = _cursor.getString(_cursorIndexOfDataInfo);
            }
            // The stored dataInfo text goes to the dao's data-info converter. When the column is
            // NULL, null is what gets passed.
            _tmpDataInfo_1 = ChatResponseDaoImpl.getDataInfoConverter(dao).findDataInfo(_tmp_18);
            final ActionResponse _tmpAction_1;
            final String _tmp_19;
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _tmp_19 = null;
            } else {
              _tmp_19 = _cursor.getString(_cursorIndexOfAction);
            }
            // The stored action text goes through the dao's action converter in the same way, also
            // receiving null for a NULL column.
            _tmpAction_1 = ChatResponseDaoImpl.getActionConverter(dao).parseActionResponse(_tmp_19);
            final String _tmpStatus_1;
            _tmpStatus_1 = _cursor.getString(_cursorIndexOfStatus_1);
            _tmpRepliedMessage = new ReplyMessageResponse(_tmpUuid_2,_tmpCreationDate_1,_tmpAuthorUuid_1,_tmpData_1,_tmpType_2,_tmpDelivered_1,_tmpRead_1,_tmpAnswered_1,_tmpChatUuid_1,_tmpMid_1,_tmpDataInfo_1,_tmpAction_1,_tmpStatus_1);
          }
          // MessageResponse takes its arguments by position, in an order unlike the reading order:
          // repliedMessage comes before status, authorName and avatarUrl. Many of these parameters
          // are Strings, so a reordering mistake would still compile and would silently swap
          // fields.
          _tmpMessage = new MessageResponse(_tmpUuid_1,_tmpCreationDate,_tmpAuthorUuid,_tmpData,_tmpType,_tmpDelivered,_tmpRead,_tmpAnswered,_tmpChatUuid,_tmpMid,_tmpDataInfo,_tmpAction,_tmpRepliedMessage,_tmpStatus,_tmpAuthorName,_tmpAvatarUrl);
        }
        final ChatSessionResponse _tmpSession;
        // The session is null only when all nine session_ columns are NULL. Otherwise only
        // pricePerMin may be null, and every other session column is read without a guard.
        if (_cursor.isNull(_cursorIndexOfChatUuid_2) && _cursor.isNull(_cursorIndexOfConversationUuid) && _cursor.isNull(_cursorIndexOfDuration_1) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfStatus_Col) && _cursor.isNull(_cursorIndexOfStopDate) && _cursor.isNull(_cursorIndexOfUuid_3) && _cursor.isNull(_cursorIndexOfPricePerMin) && _cursor.isNull(_cursorIndexOfType_3)) {
          _tmpSession = null;
        } else {
          final String _tmpChatUuid_2;
          _tmpChatUuid_2 = _cursor.getString(_cursorIndexOfChatUuid_2);
          final String _tmpConversationUuid;
          _tmpConversationUuid = _cursor.getString(_cursorIndexOfConversationUuid);
          final int _tmpDuration_1;
          _tmpDuration_1 = _cursor.getInt(_cursorIndexOfDuration_1);
          final String _tmpStartDate;
          _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
          final String _tmpStatus_2;
          _tmpStatus_2 = _cursor.getString(_cursorIndexOfStatus_Col);
          final String _tmpStopDate;
          _tmpStopDate = _cursor.getString(_cursorIndexOfStopDate);
          final String _tmpUuid_3;
          _tmpUuid_3 = _cursor.getString(_cursorIndexOfUuid_3);
          final Float _tmpPricePerMin;
          if (_cursor.isNull(_cursorIndexOfPricePerMin)) {
            _tmpPricePerMin = null;
          } else {
            _tmpPricePerMin = _cursor.getFloat(_cursorIndexOfPricePerMin);
          }
          final String _tmpType_3;
          _tmpType_3 = _cursor.getString(_cursorIndexOfType_3);
          _tmpSession = new ChatSessionResponse(_tmpChatUuid_2,_tmpConversationUuid,_tmpDuration_1,_tmpStartDate,_tmpStatus_2,_tmpStopDate,_tmpUuid_3,_tmpPricePerMin,_tmpType_3);
        }
        // ChatResponse also takes positional arguments in an order unlike the column order. For
        // example, unreadCount is sixth, after message. The flags must stay in the sequence
        // blocked, hidden, userCleared, with userClearDate before mute, because a swap would still
        // compile.
        _item = new ChatResponse(_tmpUuid,_tmpConversationStatus,_tmpUserProfile,_tmpExpertProfile,_tmpMessage,_tmpUnreadCount,_tmpSession,_tmpChatLimitType,_tmpLastActivityDate,_tmpMessageLengthLimit,_tmpBlocked,_tmpHidden,_tmpUserCleared,_tmpUserClearDate,_tmpMute);
        _result.add(_item);
      }
      // The caller owns the returned list; nothing here keeps a reference to it.
      return _result;
    } finally {
      // Closing in finally frees the cursor whether mapping finishes or throws partway through a
      // row.
      _cursor.close();
    }
  }

  /**
   * call() never releases the query. It goes back to Room's query pool only here, when the garbage
   * collector finalizes this object.
   */
  @Override
  public final void finalize() {
    statement.release();
  }
}
