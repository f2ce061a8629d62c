/*
 * Stores chat records in one flat SQLite table named ChatResponse and rebuilds them as nested
 * objects. Each chat holds two profiles, an optional last message and an optional session, all
 * flattened into prefixed columns; the message itself can hold optional attachment info, an
 * optional action and an optional replied message. Writes go through one INSERT OR REPLACE adapter
 * that binds all 86 columns, and through five shared UPDATE statements that each rewrite one group
 * of columns for a single uuid. Reads either run once on a coroutine (getDream, getAllDreams) or
 * become Flows that are re-run when the table changes. The Flow reads hand decoding to separate
 * callables, which reach this object's database and converters through static accessors. The
 * update methods bind their arguments first, then open a transaction, and release their shared
 * statement in a finally block.
 */
package net.zennorel.data.source.local.database;

import binding.StatementHelper;
import app.chat.model.ChatResponse;
import app.chat.model.ChatSessionResponse;
import app.chat.model.ConversationStatus;
import app.chat.model.OpponentProfileResponse;
import app.chat2.ActionResponse;
import app.chat2.ActionResponseParser;
import app.chat2.DataInfoLookup;
import app.chat2.DataInfoResponse;
import app.chat2.MessageResponse;
import app.chat2.ReplyMessageResponse;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements DreamDao on a single table. Each nested part of ChatResponse maps to a column prefix:
 * userProfile_, expertProfile_, message_, message_dataInfo_, message_action_,
 * message_repliedMessage_ and session_. The insert binder, the update statements and both readers
 * must agree on these column names and on the order of placeholders. Renaming or reordering a
 * column in one place without the others shifts values into the wrong columns or makes a read
 * throw.
 */
@SuppressWarnings("unchecked")
public final class ChatResponseDaoImpl implements DreamDao {
  /**
   * The database every operation runs against. It is also the object whose beginTransaction,
   * setTransactionSuccessful and endTransaction wrap each write, and the one CoroutinesRoom uses
   * to schedule work and build Flows.
   */
  private final RoomDatabase __db;

  /**
   * Owns the 86-column INSERT OR REPLACE statement and the bind logic that flattens a ChatResponse
   * into it. Both insertDreams and insertDream reuse this one adapter, so its bind method defines
   * the column layout that every reader here expects.
   */
  private final EntityInsertionAdapter<ChatResponse> __insertionAdapterOfChatResponse;

  /**
   * Turns a replied message's attachment info into one text column and back again. This one
   * instance serves bind, through toJson, and both one-shot readers, through findDataInfo. Values
   * written and read therefore pass through the same converter.
   */
  private final DataInfoLookup __dataInfoConverter = new DataInfoLookup();

  /**
   * Does for the replied message's action what the data info converter does for attachment info.
   * It is used through toJson when writing and through parseActionResponse when reading.
   */
  private final ActionResponseParser __actionConverter = new ActionResponseParser();

  /**
   * Shared statement that rewrites userProfile_limitBlock and userProfile_remainLimit for one chat
   * uuid. Only updateDreamField uses it, binding three placeholders.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLimit;

  /**
   * Shared statement that sets chatLimitType and userProfile_limitType together in one UPDATE, so
   * the two columns change in the same step. Only updateDreamInfo uses it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLimitType;

  /**
   * Rewrites the flattened message columns of one chat and leaves unreadCount untouched.
   * upsertDream binds it with 43 column values followed by the uuid filter at position 44.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessage;

  /**
   * Same message columns as the plain message statement, with unreadCount added as the first SET
   * column. This gives 45 placeholders, and updateDreamDetails binds it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageUnread;

  /**
   * Sets expertProfile_inSession plus the nine session_ columns of one chat. updateDreamStatus
   * binds it with 11 placeholders, the last one being the uuid filter.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSession;

  /**
   * Builds the insertion adapter and the five shared update statements once, when the DAO is
   * created. Their SQL strings are fixed text, so the bind code in each method must follow the
   * column order written in them rather than the order of the Java parameters.
   */
  public ChatResponseDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter: createQuery supplies the SQL and bind fills one row. Insert calls bind
    // once for each entity on the same compiled statement, so a list of ten chats means ten
    // bind-and-execute rounds.
    this.__insertionAdapterOfChatResponse = new EntityInsertionAdapter<ChatResponse>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The column list fixes the placeholder numbers. uuid is 1 and conversation_status is 11;
        // userProfile_ takes 12–22, expertProfile_ 23–33, message_ 34–46, message_dataInfo_ 47–54,
        // message_action_ 55–64, message_repliedMessage_ 65–77 and session_ 78–86. With OR
        // REPLACE, a new row that collides with an existing one on a unique or primary key
        // replaces it completely, so no column of the old row is kept or merged.
        return "INSERT OR REPLACE INTO `ChatResponse` (`uuid`,`unreadCount`,`chatLimitType`,`lastActivityDate`,`messageLengthLimit`,`blocked`,`hidden`,`userCleared`,`userClearDate`,`mute`,`conversation_status`,`userProfile_profileUuid`,`userProfile_imageProfileUrl`,`userProfile_firstName`,`userProfile_lastName`,`userProfile_nickname`,`userProfile_online`,`userProfile_inSession`,`userProfile_limitType`,`userProfile_remainLimit`,`userProfile_limitBlock`,`userProfile_spammer`,`expertProfile_profileUuid`,`expertProfile_imageProfileUrl`,`expertProfile_firstName`,`expertProfile_lastName`,`expertProfile_nickname`,`expertProfile_online`,`expertProfile_inSession`,`expertProfile_limitType`,`expertProfile_remainLimit`,`expertProfile_limitBlock`,`expertProfile_spammer`,`message_uuid`,`message_creationDate`,`message_authorUuid`,`message_data`,`message_type`,`message_delivered`,`message_read`,`message_answered`,`message_chatUuid`,`message_mid`,`message_status`,`message_authorName`,`message_avatarUrl`,`message_dataInfo_dataUrl`,`message_dataInfo_customName`,`message_dataInfo_duration`,`message_dataInfo_extension`,`message_dataInfo_size`,`message_dataInfo_previewUrl`,`message_dataInfo_mimeType`,`message_dataInfo_ratio`,`message_action_title`,`message_action_type`,`message_action_serviceId`,`message_action_category`,`message_action_description`,`message_action_image`,`message_action_expertFirstName`,`message_action_expertLastName`,`message_action_price`,`message_action_paid`,`message_repliedMessage_uuid`,`message_repliedMessage_creationDate`,`message_repliedMessage_authorUuid`,`message_repliedMessage_data`,`message_repliedMessage_type`,`message_repliedMessage_delivered`,`message_repliedMessage_read`,`message_repliedMessage_answered`,`message_repliedMessage_chatUuid`,`message_repliedMessage_mid`,`message_repliedMessage_dataInfo`,`message_repliedMessage_action`,`message_repliedMessage_status`,`session_chatUuid`,`session_conversationUuid`,`session_duration`,`session_startDate`,`session_status`,`session_stopDate`,`session_uuid`,`session_pricePerMin`,`session_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, final ChatResponse entity) {
        // Placeholder 1 is the chat uuid. It is also the value every UPDATE statement in this
        // class filters on, so a row stored here can later be found by updateDreamInfo,
        // updateDreamField, updateDreamDetails, updateDreamStatus and upsertDream.
        statement.bindString(1, entity.getUuid());
        // The unread count is an int widened to long for bindLong and stored as INTEGER; both
        // readers get it back with getInt.
        statement.bindLong(2, entity.getUnreadCount());
        // A null chatLimitType becomes SQL NULL. The readers check isNull before getString and
        // turn that NULL back into a Java null rather than reading it as text.
        if (entity.getChatLimitType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getChatLimitType());
        }
        // The last activity date is bound with no null check, and the readers also read it without
        // isNull. The date text is stored and returned exactly as given.
        statement.bindString(4, entity.getLastActivityDate());
        statement.bindLong(5, entity.getMessageLengthLimit());
        // Booleans are stored as integers: blocked set to true binds 1 and false binds 0. The
        // readers compare the stored value with zero, so the round trip gives back the same flag.
        final int _tmp = entity.isBlocked() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1 = entity.isHidden() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        final int _tmp_2 = entity.isUserCleared() ? 1 : 0;
        statement.bindLong(8, _tmp_2);
        if (entity.getUserClearDate() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getUserClearDate());
        }
        final int _tmp_3 = entity.isMute() ? 1 : 0;
        statement.bindLong(10, _tmp_3);
        // The conversation status object is stored only as its status string. Reading rebuilds it
        // with new ConversationStatus built from that string, so nothing else the object holds
        // survives a round trip.
        statement.bindString(11, entity.getConversation().getStatus());
        // The user profile is dereferenced with no null check before its fields are bound. An
        // inserted ChatResponse therefore has to carry a profile object here.
        final OpponentProfileResponse _tmpUserProfile = entity.getUserProfile();
        // The profile uuid goes to placeholder 12 with no null check. The other text fields of the
        // profile each get a null branch.
        statement.bindString(12, _tmpUserProfile.getProfileUuid());
        if (_tmpUserProfile.getImageProfileUrl() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmpUserProfile.getImageProfileUrl());
        }
        if (_tmpUserProfile.getFirstName() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmpUserProfile.getFirstName());
        }
        if (_tmpUserProfile.getLastName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmpUserProfile.getLastName());
        }
        if (_tmpUserProfile.getNickname() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, _tmpUserProfile.getNickname());
        }
        // online and inSession are primitive flags, so they always get 1 or 0 and never NULL. The
        // readers likewise never produce null for them.
        final int _tmp_4 = _tmpUserProfile.isOnline() ? 1 : 0;
        statement.bindLong(17, _tmp_4);
        final int _tmp_5 = _tmpUserProfile.isInSession() ? 1 : 0;
        statement.bindLong(18, _tmp_5);
        // limitType and limitBlock are nullable strings. The updateDreamInfo and updateDreamField
        // methods later overwrite these same columns in place without rewriting the rest of the
        // row.
        if (_tmpUserProfile.getLimitType() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, _tmpUserProfile.getLimitType());
        }
        // remainLimit is an Integer: null binds NULL, while a value such as 3 binds 3. The readers
        // restore the difference between null and a number through isNull, so a stored 0 comes
        // back as 0, not null.
        if (_tmpUserProfile.getRemainLimit() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, _tmpUserProfile.getRemainLimit());
        }
        if (_tmpUserProfile.getLimitBlock() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmpUserProfile.getLimitBlock());
        }
        // The spammer flag closes the user profile at placeholder 22; the expert profile's block
        // starts at 23 right after it.
        final int _tmp_6 = _tmpUserProfile.isSpammer() ? 1 : 0;
        statement.bindLong(22, _tmp_6);
        // The expert profile uses the same eleven-field layout as the user profile, shifted by
        // eleven to placeholders 23–33, and is likewise dereferenced with no null check.
        final OpponentProfileResponse _tmpExpertProfile = entity.getExpertProfile();
        statement.bindString(23, _tmpExpertProfile.getProfileUuid());
        if (_tmpExpertProfile.getImageProfileUrl() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, _tmpExpertProfile.getImageProfileUrl());
        }
        if (_tmpExpertProfile.getFirstName() == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, _tmpExpertProfile.getFirstName());
        }
        if (_tmpExpertProfile.getLastName() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, _tmpExpertProfile.getLastName());
        }
        if (_tmpExpertProfile.getNickname() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, _tmpExpertProfile.getNickname());
        }
        final int _tmp_7 = _tmpExpertProfile.isOnline() ? 1 : 0;
        statement.bindLong(28, _tmp_7);
        // The expert's inSession flag at placeholder 29 is the column that updateDreamStatus
        // rewrites together with the session columns.
        final int _tmp_8 = _tmpExpertProfile.isInSession() ? 1 : 0;
        statement.bindLong(29, _tmp_8);
        if (_tmpExpertProfile.getLimitType() == null) {
          statement.bindNull(30);
        } else {
          statement.bindString(30, _tmpExpertProfile.getLimitType());
        }
        if (_tmpExpertProfile.getRemainLimit() == null) {
          statement.bindNull(31);
        } else {
          statement.bindLong(31, _tmpExpertProfile.getRemainLimit());
        }
        if (_tmpExpertProfile.getLimitBlock() == null) {
          statement.bindNull(32);
        } else {
          statement.bindString(32, _tmpExpertProfile.getLimitBlock());
        }
        final int _tmp_9 = _tmpExpertProfile.isSpammer() ? 1 : 0;
        statement.bindLong(33, _tmp_9);
        // If the message is null, placeholders 34–77 still have to be handled. The else branch at
        // the end of this block passes that whole range on in groups of four.
        final MessageResponse _tmpMessage = entity.getMessage();
        if (_tmpMessage != null) {
          // Message uuid, creation date, type, chat uuid and status are bound with no null check.
          // Author uuid, data, mid, author name and avatar URL are bound with one.
          statement.bindString(34, _tmpMessage.getUuid());
          statement.bindString(35, _tmpMessage.getCreationDate());
          if (_tmpMessage.getAuthorUuid() == null) {
            statement.bindNull(36);
          } else {
            statement.bindString(36, _tmpMessage.getAuthorUuid());
          }
          if (_tmpMessage.getData() == null) {
            statement.bindNull(37);
          } else {
            statement.bindString(37, _tmpMessage.getData());
          }
          statement.bindString(38, _tmpMessage.getType());
          final int _tmp_10 = _tmpMessage.isDelivered() ? 1 : 0;
          statement.bindLong(39, _tmp_10);
          final int _tmp_11 = _tmpMessage.isRead() ? 1 : 0;
          statement.bindLong(40, _tmp_11);
          final int _tmp_12 = _tmpMessage.isAnswered() ? 1 : 0;
          statement.bindLong(41, _tmp_12);
          statement.bindString(42, _tmpMessage.getChatUuid());
          if (_tmpMessage.getMid() == null) {
            statement.bindNull(43);
          } else {
            statement.bindString(43, _tmpMessage.getMid());
          }
          // Status sits at placeholder 44, after mid. That matches its place in the column list,
          // even though the MessageResponse constructor takes it later.
          statement.bindString(44, _tmpMessage.getStatus());
          if (_tmpMessage.getAuthorName() == null) {
            statement.bindNull(45);
          } else {
            statement.bindString(45, _tmpMessage.getAuthorName());
          }
          if (_tmpMessage.getAvatarUrl() == null) {
            statement.bindNull(46);
          } else {
            statement.bindString(46, _tmpMessage.getAvatarUrl());
          }
          // Attachment info is flattened into placeholders 47–54. dataUrl, customName and mimeType
          // are bound with no null check; extension, previewUrl and ratio may be null.
          final DataInfoResponse _tmpDataInfo = _tmpMessage.getDataInfo();
          if (_tmpDataInfo != null) {
            statement.bindString(47, _tmpDataInfo.getDataUrl());
            statement.bindString(48, _tmpDataInfo.getCustomName());
            // The duration is stored through bindLong and read back with getInt. The size is
            // stored through bindLong and read back with getLong, so a size above the int range
            // survives, for example 3000000000 bytes.
            statement.bindLong(49, _tmpDataInfo.getDuration());
            if (_tmpDataInfo.getExtension() == null) {
              statement.bindNull(50);
            } else {
              statement.bindString(50, _tmpDataInfo.getExtension());
            }
            statement.bindLong(51, _tmpDataInfo.getSize());
            if (_tmpDataInfo.getPreviewUrl() == null) {
              statement.bindNull(52);
            } else {
              statement.bindString(52, _tmpDataInfo.getPreviewUrl());
            }
            statement.bindString(53, _tmpDataInfo.getMimeType());
            // ratio is a Double: null binds NULL, and a value such as 1.5 binds 1.5 as a REAL.
            if (_tmpDataInfo.getRatio() == null) {
              statement.bindNull(54);
            } else {
              statement.bindDouble(54, _tmpDataInfo.getRatio());
            }
          } else {
            // No attachment: the indices 47–54 are passed to StatementHelper.writeFourInts in two
            // groups of four. Together they cover every data info placeholder that the non-null
            // branch would have bound.
            StatementHelper.writeFourInts(statement, 47, 48, 49, 50);
            StatementHelper.writeFourInts(statement, 51, 52, 53, 54);
          }
          // The action occupies placeholders 55–64. title and type are bound with no null check;
          // serviceId, category, description, image, the expert names, price and paid may each be
          // null.
          final ActionResponse _tmpAction = _tmpMessage.getAction();
          if (_tmpAction != null) {
            statement.bindString(55, _tmpAction.getTitle());
            statement.bindString(56, _tmpAction.getType());
            if (_tmpAction.getServiceId() == null) {
              statement.bindNull(57);
            } else {
              // serviceId is an Integer bound as a long, for example 42 binds 42. The readers get
              // it back with getInt into an Integer.
              statement.bindLong(57, _tmpAction.getServiceId());
            }
            if (_tmpAction.getCategory() == null) {
              statement.bindNull(58);
            } else {
              statement.bindString(58, _tmpAction.getCategory());
            }
            if (_tmpAction.getDescription() == null) {
              statement.bindNull(59);
            } else {
              statement.bindString(59, _tmpAction.getDescription());
            }
            if (_tmpAction.getImage() == null) {
              statement.bindNull(60);
            } else {
              statement.bindString(60, _tmpAction.getImage());
            }
            if (_tmpAction.getExpertFirstName() == null) {
              statement.bindNull(61);
            } else {
              statement.bindString(61, _tmpAction.getExpertFirstName());
            }
            if (_tmpAction.getExpertLastName() == null) {
              statement.bindNull(62);
            } else {
              statement.bindString(62, _tmpAction.getExpertLastName());
            }
            // price is a Float widened to double for bindDouble. For example 9.99f is stored as
            // 9.989999771118164, and getFloat on read narrows it back to 9.99f.
            if (_tmpAction.getPrice() == null) {
              statement.bindNull(63);
            } else {
              statement.bindDouble(63, _tmpAction.getPrice());
            }
            // paid is a nullable Boolean turned into a nullable Integer first, giving three stored
            // states: true as 1, false as 0 and null as NULL. The readers map these back to true,
            // false and null.
            final Integer _tmp_13;
            if (_tmpAction.getPaid() == null) {
              _tmp_13 = null;
            } else {
              _tmp_13 = _tmpAction.getPaid() ? 1 : 0;
            }
            if (_tmp_13 == null) {
              statement.bindNull(64);
            } else {
              statement.bindLong(64, _tmp_13);
            }
          } else {
            // No action: placeholders 55–62 go through two writeFourInts calls and 63–64 get
            // bindNull. That is ten placeholders in all, matching the ten action columns.
            StatementHelper.writeFourInts(statement, 55, 56, 57, 58);
            StatementHelper.writeFourInts(statement, 59, 60, 61, 62);
            statement.bindNull(63);
            statement.bindNull(64);
          }
          // The replied message occupies placeholders 65–77: ten plain columns, two text columns
          // produced by the converters at 75 and 76, then status at 77.
          final ReplyMessageResponse _tmpRepliedMessage = _tmpMessage.getRepliedMessage();
          if (_tmpRepliedMessage != null) {
            // The replied message's uuid, creation date, type and chat uuid are bound with no null
            // check, like the same fields on the outer message.
            statement.bindString(65, _tmpRepliedMessage.getUuid());
            statement.bindString(66, _tmpRepliedMessage.getCreationDate());
            if (_tmpRepliedMessage.getAuthorUuid() == null) {
              statement.bindNull(67);
            } else {
              statement.bindString(67, _tmpRepliedMessage.getAuthorUuid());
            }
            if (_tmpRepliedMessage.getData() == null) {
              statement.bindNull(68);
            } else {
              statement.bindString(68, _tmpRepliedMessage.getData());
            }
            statement.bindString(69, _tmpRepliedMessage.getType());
            // The replied message's delivered, read and answered flags are primitive here and bind
            // 1 or 0. The update methods instead take them as Boolean, so those methods can write
            // NULL.
            final int _tmp_14 = _tmpRepliedMessage.isDelivered() ? 1 : 0;
            statement.bindLong(70, _tmp_14);
            final int _tmp_15 = _tmpRepliedMessage.isRead() ? 1 : 0;
            statement.bindLong(71, _tmp_15);
            final int _tmp_16 = _tmpRepliedMessage.isAnswered() ? 1 : 0;
            statement.bindLong(72, _tmp_16);
            statement.bindString(73, _tmpRepliedMessage.getChatUuid());
            if (_tmpRepliedMessage.getMid() == null) {
              statement.bindNull(74);
            } else {
              statement.bindString(74, _tmpRepliedMessage.getMid());
            }
            // The replied message keeps its data info and action as converted strings
            final DataInfoResponse _tmpRepliedDataInfo = _tmpRepliedMessage.getDataInfo();
            final String _tmp_17;
            if (_tmpRepliedDataInfo == null) {
              _tmp_17 = null;
            } else {
              // toJson runs only when the data info is non-null. A null data info binds NULL at
              // placeholder 75 without calling the converter at all.
              _tmp_17 = __dataInfoConverter.toJson(_tmpRepliedDataInfo);
            }
            if (_tmp_17 == null) {
              statement.bindNull(75);
            } else {
              statement.bindString(75, _tmp_17);
            }
            final ActionResponse _tmpRepliedAction = _tmpRepliedMessage.getAction();
            final String _tmp_18;
            if (_tmpRepliedAction == null) {
              _tmp_18 = null;
            } else {
              // The action is handled the same way: toJson runs only for a non-null action, and
              // placeholder 76 gets NULL otherwise.
              _tmp_18 = __actionConverter.toJson(_tmpRepliedAction);
            }
            if (_tmp_18 == null) {
              statement.bindNull(76);
            } else {
              statement.bindString(76, _tmp_18);
            }
            // Status is bound last at 77, after the two converted columns, because that is where
            // it sits in the column list.
            statement.bindString(77, _tmpRepliedMessage.getStatus());
          } else {
            // No replied message: placeholders 65–76 go through three groups of four and 77 gets
            // bindNull, covering all thirteen replied-message columns.
            StatementHelper.writeFourInts(statement, 65, 66, 67, 68);
            StatementHelper.writeFourInts(statement, 69, 70, 71, 72);
            StatementHelper.writeFourInts(statement, 73, 74, 75, 76);
            statement.bindNull(77);
          }
        } else {
          // No message at all: eleven groups of four cover 34 through 77, which is 44
          // placeholders. In one sweep they span the message, data info, action and
          // replied-message ranges that the non-null branch handles part by part.
          StatementHelper.writeFourInts(statement, 34, 35, 36, 37);
          StatementHelper.writeFourInts(statement, 38, 39, 40, 41);
          StatementHelper.writeFourInts(statement, 42, 43, 44, 45);
          StatementHelper.writeFourInts(statement, 46, 47, 48, 49);
          StatementHelper.writeFourInts(statement, 50, 51, 52, 53);
          StatementHelper.writeFourInts(statement, 54, 55, 56, 57);
          StatementHelper.writeFourInts(statement, 58, 59, 60, 61);
          StatementHelper.writeFourInts(statement, 62, 63, 64, 65);
          StatementHelper.writeFourInts(statement, 66, 67, 68, 69);
          StatementHelper.writeFourInts(statement, 70, 71, 72, 73);
          StatementHelper.writeFourInts(statement, 74, 75, 76, 77);
        }
        // The session occupies placeholders 78–86. Chat uuid, conversation uuid, start date,
        // status, stop date, uuid and type are bound with no null check; only pricePerMin may be
        // null.
        final ChatSessionResponse _tmpSession = entity.getSession();
        if (_tmpSession != null) {
          statement.bindString(78, _tmpSession.getChatUuid());
          statement.bindString(79, _tmpSession.getConversationUuid());
          // The session duration is an int stored through bindLong and read back with getInt.
          statement.bindLong(80, _tmpSession.getDuration());
          statement.bindString(81, _tmpSession.getStartDate());
          statement.bindString(82, _tmpSession.getStatus());
          statement.bindString(83, _tmpSession.getStopDate());
          statement.bindString(84, _tmpSession.getUuid());
          // pricePerMin is a Float widened for bindDouble, the same way as the action price. The
          // readers narrow it back with getFloat.
          if (_tmpSession.getPricePerMin() == null) {
            statement.bindNull(85);
          } else {
            statement.bindDouble(85, _tmpSession.getPricePerMin());
          }
          statement.bindString(86, _tmpSession.getType());
        } else {
          // No session: 78–85 go through two groups of four and 86 gets bindNull, covering the
          // nine session placeholders.
          StatementHelper.writeFourInts(statement, 78, 79, 80, 81);
          StatementHelper.writeFourInts(statement, 82, 83, 84, 85);
          statement.bindNull(86);
        }
      }
    };
    // Limit statement: placeholder 1 is limitBlock, 2 is remainLimit and 3 is the chat uuid. Rows
    // with other uuids are untouched, and an unknown uuid changes no row.
    this.__preparedStmtOfUpdateLimit = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE ChatResponse SET userProfile_limitBlock = ?, userProfile_remainLimit = ? WHERE uuid =?";
      }
    };
    // Limit-type statement: placeholder 1 is the chat-level limit type, 2 is the user profile's
    // limit type and 3 is the uuid filter.
    this.__preparedStmtOfUpdateLimitType = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE ChatResponse SET chatLimitType = ?, userProfile_limitType = ? WHERE uuid =?";
      }
    };
    // Message statement: 43 SET placeholders, in the exact order the message columns appear here,
    // then the uuid at 44. upsertDream binds by position, so moving a column in this text shifts
    // every later index there.
    this.__preparedStmtOfUpdateMessage = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE ChatResponse SET message_uuid = ?, message_creationDate = ?, message_authorUuid = ?, message_data = ?, message_type = ?, message_delivered = ?, message_read = ?, message_answered = ?,  message_chatUuid = ?, message_mid = ?, message_status = ?, message_authorName = ?, message_avatarUrl = ?, message_dataInfo_dataUrl = ?, message_dataInfo_customName = ?, message_dataInfo_duration = ?, message_dataInfo_extension= ?, message_dataInfo_size= ?, message_dataInfo_previewUrl = ?,  message_dataInfo_mimeType = ?, message_action_title = ?, message_action_type = ?, message_action_serviceId = ?,  message_action_category = ?, message_action_description = ?, message_action_image = ?, message_action_expertFirstName = ?, message_action_expertLastName = ?, message_action_price =?, message_action_paid = ?, message_repliedMessage_uuid = ?, message_repliedMessage_creationDate = ?, message_repliedMessage_authorUuid = ?, message_repliedMessage_data = ?, message_repliedMessage_type = ?, message_repliedMessage_delivered = ?, message_repliedMessage_read = ?, message_repliedMessage_answered= ?, message_repliedMessage_chatUuid = ?, message_repliedMessage_mid = ?, message_repliedMessage_dataInfo = ?, message_repliedMessage_action = ?, message_repliedMessage_status = ? WHERE uuid =?";
      }
    };
    // Same column list as the message statement with unreadCount in front. Each message column
    // therefore sits one index higher: message_uuid at 2, message_status at 12, and the uuid
    // filter at 45.
    this.__preparedStmtOfUpdateMessageUnread = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE ChatResponse SET unreadCount = ?, message_uuid = ?, message_creationDate = ?, message_authorUuid = ?, message_data = ?, message_type = ?, message_delivered = ?, message_read = ?, message_answered = ?,  message_chatUuid = ?, message_mid = ?, message_status = ?, message_authorName = ?, message_avatarUrl = ?, message_dataInfo_dataUrl = ?, message_dataInfo_customName = ?, message_dataInfo_duration = ?, message_dataInfo_extension= ?, message_dataInfo_size= ?, message_dataInfo_previewUrl = ?,  message_dataInfo_mimeType = ?, message_action_title = ?, message_action_type = ?, message_action_serviceId = ?,  message_action_category = ?, message_action_description = ?, message_action_image = ?, message_action_expertFirstName = ?, message_action_expertLastName = ?, message_action_price =?, message_action_paid = ?, message_repliedMessage_uuid = ?, message_repliedMessage_creationDate = ?, message_repliedMessage_authorUuid = ?, message_repliedMessage_data = ?, message_repliedMessage_type = ?, message_repliedMessage_delivered = ?, message_repliedMessage_read = ?, message_repliedMessage_answered= ?, message_repliedMessage_chatUuid = ?, message_repliedMessage_mid = ?, message_repliedMessage_dataInfo = ?, message_repliedMessage_action = ?, message_repliedMessage_status = ? WHERE uuid =?";
      }
    };
    // Session statement: expertProfile_inSession at 1, the nine session_ columns at 2–10 and the
    // uuid filter at 11. It does not touch userProfile_inSession.
    this.__preparedStmtOfUpdateSession = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE ChatResponse SET expertProfile_inSession = ?, session_chatUuid = ?, session_conversationUuid = ?, session_duration = ?, session_startDate = ?, session_status = ?, session_stopDate = ?, session_uuid = ?, session_pricePerMin = ?, session_type = ? WHERE uuid =?";
      }
    };
  }

  // Accessors used by the query callables of this package.
  public static RoomDatabase getDb(ChatResponseDaoImpl dao) {
    return dao.__db;
  }

  /**
   * Passes out the DAO's own converter, so code outside this class can turn the replied-message
   * data info column into an object with the same instance used here.
   */
  public static DataInfoLookup getDataInfoConverter(ChatResponseDaoImpl dao) {
    return dao.__dataInfoConverter;
  }

  /**
   * Passes out the DAO's own action converter, paired with the data info accessor above.
   */
  public static ActionResponseParser getActionConverter(ChatResponseDaoImpl dao) {
    return dao.__actionConverter;
  }

  /**
   * Runs on Room's coroutine path with inTransaction set to true, and the explicit begin,
   * setSuccessful and end wrap the whole list. If binding any row throws, for example a null uuid
   * in the third of five chats, endTransaction runs without success and the first two rows are
   * rolled back as well.
   */
  @Override
  public Object insertDreams(final List<ChatResponse> chats,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only after insert returns. The finally block's
        // endTransaction then commits, or rolls back if an exception skipped the success mark.
        __db.beginTransaction();
        try {
          __insertionAdapterOfChatResponse.insert(chats);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Single-chat form of insertDreams with the same transaction pattern. A chat whose key matches
   * an existing row replaces that row whole.
   */
  @Override
  public Object insertDream(final ChatResponse chat,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfChatResponse.insert(chat);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Builds a query with one argument, bound to the given uuid, and returns a Flow that Room
   * re-runs whenever the ChatResponse table is invalidated. The bound statement is handed to
   * ChatQueryCallable together with this DAO; this method neither runs the query nor releases the
   * statement.
   */
  @Override
  public Flow<ChatResponse> observeDream(final String uuid) {
    // acquire takes the SQL and the argument count 1, matching the single placeholder bound on the
    // next line.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ChatResponse WHERE uuid =?", 1);
    _statement.bindString(1, uuid);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"ChatResponse"}, new ChatQueryCallable(this, _statement));
  }

  /**
   * The same kind of Flow over the whole table, with no arguments, decoded by
   * ConversationQueryCallable. Only invalidation of the ChatResponse table triggers a new
   * emission.
   */
  @Override
  public Flow<List<ChatResponse>> observeDreams() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ChatResponse", 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"ChatResponse"}, new ConversationQueryCallable(this, _statement));
  }

  /**
   * Runs once with inTransaction set to false. It returns the first row whose uuid matches as a
   * ChatResponse, or null when no row has that uuid.
   */
  @Override
  public Object getDream(final String uuid, final Continuation<? super ChatResponse> continuation) {
    // The statement is acquired and bound outside the callable and released in the callable's
    // finally block. The callable is therefore the last user of the statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ChatResponse WHERE uuid =?", 1);
    _statement.bindString(1, uuid);
    // A fresh cancellation signal is created for each call and handed to CoroutinesRoom.execute
    // together with the callable.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChatResponse>() {
      @Override
      public ChatResponse call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up by name once, before any row is read.
          // getColumnIndexOrThrow throws when the table lacks a name, so renaming a column in the
          // insert SQL without renaming it here breaks this read.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfChatLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatLimitType");
          final int _cursorIndexOfLastActivityDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActivityDate");
          final int _cursorIndexOfMessageLengthLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "messageLengthLimit");
          final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked");
          final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfIsUserCleared = CursorUtil.getColumnIndexOrThrow(_cursor, "userCleared");
          final int _cursorIndexOfUserClearDate = CursorUtil.getColumnIndexOrThrow(_cursor, "userClearDate");
          final int _cursorIndexOfIsMute = CursorUtil.getColumnIndexOrThrow(_cursor, "mute");
          // conversation_status feeds the ConversationStatus that is built from its string below.
          final int _cursorIndexOfConversation = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_status");
          final int _cursorIndexOfUserProfileProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_profileUuid");
          final int _cursorIndexOfUserProfileImageProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_imageProfileUrl");
          final int _cursorIndexOfUserProfileFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_firstName");
          final int _cursorIndexOfUserProfileLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_lastName");
          final int _cursorIndexOfUserProfileNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_nickname");
          final int _cursorIndexOfUserProfileOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_online");
          final int _cursorIndexOfUserProfileInSession = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_inSession");
          final int _cursorIndexOfUserProfileLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_limitType");
          final int _cursorIndexOfUserProfileRemainLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_remainLimit");
          final int _cursorIndexOfUserProfileLimitBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_limitBlock");
          final int _cursorIndexOfUserProfileSpammer = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_spammer");
          final int _cursorIndexOfExpertProfileProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_profileUuid");
          final int _cursorIndexOfExpertProfileImageProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_imageProfileUrl");
          final int _cursorIndexOfExpertProfileFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_firstName");
          final int _cursorIndexOfExpertProfileLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_lastName");
          final int _cursorIndexOfExpertProfileNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_nickname");
          final int _cursorIndexOfExpertProfileOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_online");
          final int _cursorIndexOfExpertProfileInSession = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_inSession");
          final int _cursorIndexOfExpertProfileLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_limitType");
          final int _cursorIndexOfExpertProfileRemainLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_remainLimit");
          final int _cursorIndexOfExpertProfileLimitBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_limitBlock");
          final int _cursorIndexOfExpertProfileSpammer = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_spammer");
          // These 44 indices, from message_uuid through message_repliedMessage_status, feed the
          // all-NULL test that decides whether a message object exists for the row.
          final int _cursorIndexOfMessageUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_uuid");
          final int _cursorIndexOfMessageCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "message_creationDate");
          final int _cursorIndexOfMessageAuthorUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_authorUuid");
          final int _cursorIndexOfMessageData = CursorUtil.getColumnIndexOrThrow(_cursor, "message_data");
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
          final int _cursorIndexOfMessageIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "message_delivered");
          final int _cursorIndexOfMessageIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "message_read");
          final int _cursorIndexOfMessageIsAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "message_answered");
          final int _cursorIndexOfMessageChatUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_chatUuid");
          final int _cursorIndexOfMessageMid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mid");
          final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
          final int _cursorIndexOfMessageAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_authorName");
          final int _cursorIndexOfMessageAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_avatarUrl");
          final int _cursorIndexOfMessageDataInfoDataUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_dataUrl");
          final int _cursorIndexOfMessageDataInfoCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_customName");
          final int _cursorIndexOfMessageDataInfoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_duration");
          final int _cursorIndexOfMessageDataInfoExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_extension");
          final int _cursorIndexOfMessageDataInfoSize = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_size");
          final int _cursorIndexOfMessageDataInfoPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_previewUrl");
          final int _cursorIndexOfMessageDataInfoMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_mimeType");
          // The ratio index is part of the data info null test and is read with getDouble. The
          // UPDATE statements here do not list this column.
          final int _cursorIndexOfMessageDataInfoRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_ratio");
          final int _cursorIndexOfMessageActionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_title");
          final int _cursorIndexOfMessageActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_type");
          final int _cursorIndexOfMessageActionServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_serviceId");
          final int _cursorIndexOfMessageActionCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_category");
          final int _cursorIndexOfMessageActionDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_description");
          final int _cursorIndexOfMessageActionImage = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_image");
          final int _cursorIndexOfMessageActionExpertFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_expertFirstName");
          final int _cursorIndexOfMessageActionExpertLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_expertLastName");
          final int _cursorIndexOfMessageActionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_price");
          final int _cursorIndexOfMessageActionIsPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_paid");
          final int _cursorIndexOfMessageRepliedMessageUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_uuid");
          final int _cursorIndexOfMessageRepliedMessageCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_creationDate");
          final int _cursorIndexOfMessageRepliedMessageAuthorUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_authorUuid");
          final int _cursorIndexOfMessageRepliedMessageData = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_data");
          final int _cursorIndexOfMessageRepliedMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_type");
          final int _cursorIndexOfMessageRepliedMessageIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_delivered");
          final int _cursorIndexOfMessageRepliedMessageIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_read");
          final int _cursorIndexOfMessageRepliedMessageIsAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_answered");
          final int _cursorIndexOfMessageRepliedMessageChatUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_chatUuid");
          final int _cursorIndexOfMessageRepliedMessageMid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_mid");
          final int _cursorIndexOfMessageRepliedMessageDataInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_dataInfo");
          final int _cursorIndexOfMessageRepliedMessageAction = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_action");
          final int _cursorIndexOfMessageRepliedMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_status");
          // The nine session indices feed the all-NULL test for the session and its decoding.
          final int _cursorIndexOfSessionChatUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_chatUuid");
          final int _cursorIndexOfSessionConversationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_conversationUuid");
          final int _cursorIndexOfSessionDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "session_duration");
          final int _cursorIndexOfSessionStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "session_startDate");
          final int _cursorIndexOfSessionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "session_status");
          final int _cursorIndexOfSessionStopDate = CursorUtil.getColumnIndexOrThrow(_cursor, "session_stopDate");
          final int _cursorIndexOfSessionUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_uuid");
          final int _cursorIndexOfSessionPricePerMin = CursorUtil.getColumnIndexOrThrow(_cursor, "session_pricePerMin");
          final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "session_type");
          final ChatResponse _result;
          // moveToFirst returns false on an empty result, which leads to the null result. Only the
          // first row is decoded, even if several rows were returned.
          if (_cursor.moveToFirst()) {
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            final String _tmpChatLimitType;
            if (_cursor.isNull(_cursorIndexOfChatLimitType)) {
              _tmpChatLimitType = null;
            } else {
              _tmpChatLimitType = _cursor.getString(_cursorIndexOfChatLimitType);
            }
            final String _tmpLastActivityDate;
            _tmpLastActivityDate = _cursor.getString(_cursorIndexOfLastActivityDate);
            final int _tmpMessageLengthLimit;
            _tmpMessageLengthLimit = _cursor.getInt(_cursorIndexOfMessageLengthLimit);
            // Booleans come back through getInt compared with zero. So 1 reads as true, 0 as
            // false, and any other non-zero value, such as 2, also as true.
            final boolean _tmpIsBlocked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsBlocked);
            _tmpIsBlocked = _tmp != 0;
            final boolean _tmpIsHidden;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
            _tmpIsHidden = _tmp_1 != 0;
            final boolean _tmpIsUserCleared;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsUserCleared);
            _tmpIsUserCleared = _tmp_2 != 0;
            final String _tmpUserClearDate;
            if (_cursor.isNull(_cursorIndexOfUserClearDate)) {
              _tmpUserClearDate = null;
            } else {
              _tmpUserClearDate = _cursor.getString(_cursorIndexOfUserClearDate);
            }
            final boolean _tmpMute;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsMute);
            _tmpMute = _tmp_3 != 0;
            // The conversation object is rebuilt from the status text alone; getString is called
            // with no isNull check.
            final ConversationStatus _tmpConversation;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfConversation);
            _tmpConversation = new ConversationStatus(_tmp_4);
            // The user profile is always constructed: no all-NULL check guards it, so even a row
            // whose profile columns are all NULL yields an OpponentProfileResponse object.
            final OpponentProfileResponse _tmpUserProfile;
            final String _tmpProfileUuid;
            _tmpProfileUuid = _cursor.getString(_cursorIndexOfUserProfileProfileUuid);
            final String _tmpImageProfileUrl;
            if (_cursor.isNull(_cursorIndexOfUserProfileImageProfileUrl)) {
              _tmpImageProfileUrl = null;
            } else {
              _tmpImageProfileUrl = _cursor.getString(_cursorIndexOfUserProfileImageProfileUrl);
            }
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfUserProfileFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfUserProfileFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfUserProfileLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfUserProfileLastName);
            }
            final String _tmpNickname;
            if (_cursor.isNull(_cursorIndexOfUserProfileNickname)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfUserProfileNickname);
            }
            final boolean _tmpIsOnline;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfUserProfileOnline);
            _tmpIsOnline = _tmp_5 != 0;
            final boolean _tmpIsInSession;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfUserProfileInSession);
            _tmpIsInSession = _tmp_6 != 0;
            final String _tmpLimitType;
            if (_cursor.isNull(_cursorIndexOfUserProfileLimitType)) {
              _tmpLimitType = null;
            } else {
              _tmpLimitType = _cursor.getString(_cursorIndexOfUserProfileLimitType);
            }
            // remainLimit reads as a null Integer when the column is NULL, and otherwise as the
            // boxed getInt value. This keeps a missing limit distinct from a limit of 0.
            final Integer _tmpRemainLimit;
            if (_cursor.isNull(_cursorIndexOfUserProfileRemainLimit)) {
              _tmpRemainLimit = null;
            } else {
              _tmpRemainLimit = _cursor.getInt(_cursorIndexOfUserProfileRemainLimit);
            }
            final String _tmpLimitBlock;
            if (_cursor.isNull(_cursorIndexOfUserProfileLimitBlock)) {
              _tmpLimitBlock = null;
            } else {
              _tmpLimitBlock = _cursor.getString(_cursorIndexOfUserProfileLimitBlock);
            }
            final boolean _tmpIsSpammer;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfUserProfileSpammer);
            _tmpIsSpammer = _tmp_7 != 0;
            // The constructor order is uuid, image URL, first name, last name, nickname, online,
            // inSession, limit type, remaining limit, limit block, spammer, which is the same as
            // the column order 12–22.
            _tmpUserProfile = new OpponentProfileResponse(_tmpProfileUuid,_tmpImageProfileUrl,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpIsOnline,_tmpIsInSession,_tmpLimitType,_tmpRemainLimit,_tmpLimitBlock,_tmpIsSpammer);
            final OpponentProfileResponse _tmpExpertProfile;
            final String _tmpProfileUuid_1;
            _tmpProfileUuid_1 = _cursor.getString(_cursorIndexOfExpertProfileProfileUuid);
            final String _tmpImageProfileUrl_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileImageProfileUrl)) {
              _tmpImageProfileUrl_1 = null;
            } else {
              _tmpImageProfileUrl_1 = _cursor.getString(_cursorIndexOfExpertProfileImageProfileUrl);
            }
            final String _tmpFirstName_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileFirstName)) {
              _tmpFirstName_1 = null;
            } else {
              _tmpFirstName_1 = _cursor.getString(_cursorIndexOfExpertProfileFirstName);
            }
            final String _tmpLastName_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileLastName)) {
              _tmpLastName_1 = null;
            } else {
              _tmpLastName_1 = _cursor.getString(_cursorIndexOfExpertProfileLastName);
            }
            final String _tmpNickname_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileNickname)) {
              _tmpNickname_1 = null;
            } else {
              _tmpNickname_1 = _cursor.getString(_cursorIndexOfExpertProfileNickname);
            }
            final boolean _tmpIsOnline_1;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfExpertProfileOnline);
            _tmpIsOnline_1 = _tmp_8 != 0;
            final boolean _tmpIsInSession_1;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfExpertProfileInSession);
            _tmpIsInSession_1 = _tmp_9 != 0;
            final String _tmpLimitType_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileLimitType)) {
              _tmpLimitType_1 = null;
            } else {
              _tmpLimitType_1 = _cursor.getString(_cursorIndexOfExpertProfileLimitType);
            }
            final Integer _tmpRemainLimit_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileRemainLimit)) {
              _tmpRemainLimit_1 = null;
            } else {
              _tmpRemainLimit_1 = _cursor.getInt(_cursorIndexOfExpertProfileRemainLimit);
            }
            final String _tmpLimitBlock_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileLimitBlock)) {
              _tmpLimitBlock_1 = null;
            } else {
              _tmpLimitBlock_1 = _cursor.getString(_cursorIndexOfExpertProfileLimitBlock);
            }
            final boolean _tmpIsSpammer_1;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfExpertProfileSpammer);
            _tmpIsSpammer_1 = _tmp_10 != 0;
            // The expert profile is built from columns 23–33 in the same argument order as the
            // user profile, and likewise with no null guard around the object.
            _tmpExpertProfile = new OpponentProfileResponse(_tmpProfileUuid_1,_tmpImageProfileUrl_1,_tmpFirstName_1,_tmpLastName_1,_tmpNickname_1,_tmpIsOnline_1,_tmpIsInSession_1,_tmpLimitType_1,_tmpRemainLimit_1,_tmpLimitBlock_1,_tmpIsSpammer_1);
            final MessageResponse _tmpMessage;
            // The message is absent only when all 44 message-related columns are NULL. A single
            // non-NULL value anywhere in that range, even inside the replied-message columns,
            // makes the code build a MessageResponse, and then fields such as uuid are read with
            // plain getString.
            if (_cursor.isNull(_cursorIndexOfMessageUuid) && _cursor.isNull(_cursorIndexOfMessageCreationDate) && _cursor.isNull(_cursorIndexOfMessageAuthorUuid) && _cursor.isNull(_cursorIndexOfMessageData) && _cursor.isNull(_cursorIndexOfMessageType) && _cursor.isNull(_cursorIndexOfMessageIsDelivered) && _cursor.isNull(_cursorIndexOfMessageIsRead) && _cursor.isNull(_cursorIndexOfMessageIsAnswered) && _cursor.isNull(_cursorIndexOfMessageChatUuid) && _cursor.isNull(_cursorIndexOfMessageMid) && _cursor.isNull(_cursorIndexOfMessageStatus) && _cursor.isNull(_cursorIndexOfMessageAuthorName) && _cursor.isNull(_cursorIndexOfMessageAvatarUrl) && _cursor.isNull(_cursorIndexOfMessageDataInfoDataUrl) && _cursor.isNull(_cursorIndexOfMessageDataInfoCustomName) && _cursor.isNull(_cursorIndexOfMessageDataInfoDuration) && _cursor.isNull(_cursorIndexOfMessageDataInfoExtension) && _cursor.isNull(_cursorIndexOfMessageDataInfoSize) && _cursor.isNull(_cursorIndexOfMessageDataInfoPreviewUrl) && _cursor.isNull(_cursorIndexOfMessageDataInfoMimeType) && _cursor.isNull(_cursorIndexOfMessageDataInfoRatio) && _cursor.isNull(_cursorIndexOfMessageActionTitle) && _cursor.isNull(_cursorIndexOfMessageActionType) && _cursor.isNull(_cursorIndexOfMessageActionServiceId) && _cursor.isNull(_cursorIndexOfMessageActionCategory) && _cursor.isNull(_cursorIndexOfMessageActionDescription) && _cursor.isNull(_cursorIndexOfMessageActionImage) && _cursor.isNull(_cursorIndexOfMessageActionExpertFirstName) && _cursor.isNull(_cursorIndexOfMessageActionExpertLastName) && _cursor.isNull(_cursorIndexOfMessageActionPrice) && _cursor.isNull(_cursorIndexOfMessageActionIsPaid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageUuid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageCreationDate) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageAuthorUuid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageData) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageType) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageIsDelivered) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageIsRead) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageIsAnswered) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageChatUuid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageMid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageDataInfo) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageAction) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageStatus)) {
              _tmpMessage = null;
            } else {
              final String _tmpUuid_1;
              _tmpUuid_1 = _cursor.getString(_cursorIndexOfMessageUuid);
              final String _tmpCreationDate;
              _tmpCreationDate = _cursor.getString(_cursorIndexOfMessageCreationDate);
              final String _tmpAuthorUuid;
              if (_cursor.isNull(_cursorIndexOfMessageAuthorUuid)) {
                _tmpAuthorUuid = null;
              } else {
                _tmpAuthorUuid = _cursor.getString(_cursorIndexOfMessageAuthorUuid);
              }
              final String _tmpData;
              if (_cursor.isNull(_cursorIndexOfMessageData)) {
                _tmpData = null;
              } else {
                _tmpData = _cursor.getString(_cursorIndexOfMessageData);
              }
              final String _tmpType;
              _tmpType = _cursor.getString(_cursorIndexOfMessageType);
              final boolean _tmpIsDelivered;
              final int _tmp_11;
              _tmp_11 = _cursor.getInt(_cursorIndexOfMessageIsDelivered);
              _tmpIsDelivered = _tmp_11 != 0;
              final boolean _tmpIsRead;
              final int _tmp_12;
              _tmp_12 = _cursor.getInt(_cursorIndexOfMessageIsRead);
              _tmpIsRead = _tmp_12 != 0;
              final boolean _tmpIsAnswered;
              final int _tmp_13;
              _tmp_13 = _cursor.getInt(_cursorIndexOfMessageIsAnswered);
              _tmpIsAnswered = _tmp_13 != 0;
              final String _tmpChatUuid;
              _tmpChatUuid = _cursor.getString(_cursorIndexOfMessageChatUuid);
              final String _tmpMid;
              if (_cursor.isNull(_cursorIndexOfMessageMid)) {
                _tmpMid = null;
              } else {
                _tmpMid = _cursor.getString(_cursorIndexOfMessageMid);
              }
              final String _tmpStatus;
              _tmpStatus = _cursor.getString(_cursorIndexOfMessageStatus);
              final String _tmpAuthorName;
              if (_cursor.isNull(_cursorIndexOfMessageAuthorName)) {
                _tmpAuthorName = null;
              } else {
                _tmpAuthorName = _cursor.getString(_cursorIndexOfMessageAuthorName);
              }
              final String _tmpAvatarUrl;
              if (_cursor.isNull(_cursorIndexOfMessageAvatarUrl)) {
                _tmpAvatarUrl = null;
              } else {
                _tmpAvatarUrl = _cursor.getString(_cursorIndexOfMessageAvatarUrl);
              }
              final DataInfoResponse _tmpDataInfo;
              // The attachment info is null only when all eight message_dataInfo_ columns are
              // NULL. Otherwise all eight are read, with extension, previewUrl and ratio checked
              // through isNull.
              if (_cursor.isNull(_cursorIndexOfMessageDataInfoDataUrl) && _cursor.isNull(_cursorIndexOfMessageDataInfoCustomName) && _cursor.isNull(_cursorIndexOfMessageDataInfoDuration) && _cursor.isNull(_cursorIndexOfMessageDataInfoExtension) && _cursor.isNull(_cursorIndexOfMessageDataInfoSize) && _cursor.isNull(_cursorIndexOfMessageDataInfoPreviewUrl) && _cursor.isNull(_cursorIndexOfMessageDataInfoMimeType) && _cursor.isNull(_cursorIndexOfMessageDataInfoRatio)) {
                _tmpDataInfo = null;
              } else {
                final String _tmpDataUrl;
                _tmpDataUrl = _cursor.getString(_cursorIndexOfMessageDataInfoDataUrl);
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfMessageDataInfoCustomName);
                final int _tmpDuration;
                // duration is read with getInt into an int and size with getLong into a long,
                // matching the widths used when they were bound.
                _tmpDuration = _cursor.getInt(_cursorIndexOfMessageDataInfoDuration);
                final String _tmpExtension;
                if (_cursor.isNull(_cursorIndexOfMessageDataInfoExtension)) {
                  _tmpExtension = null;
                } else {
                  _tmpExtension = _cursor.getString(_cursorIndexOfMessageDataInfoExtension);
                }
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfMessageDataInfoSize);
                final String _tmpPreviewUrl;
                if (_cursor.isNull(_cursorIndexOfMessageDataInfoPreviewUrl)) {
                  _tmpPreviewUrl = null;
                } else {
                  _tmpPreviewUrl = _cursor.getString(_cursorIndexOfMessageDataInfoPreviewUrl);
                }
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMessageDataInfoMimeType);
                final Double _tmpRatio;
                if (_cursor.isNull(_cursorIndexOfMessageDataInfoRatio)) {
                  _tmpRatio = null;
                } else {
                  _tmpRatio = _cursor.getDouble(_cursorIndexOfMessageDataInfoRatio);
                }
                // The DataInfoResponse arguments follow the column order: dataUrl, customName,
                // duration, extension, size, previewUrl, mimeType, ratio.
                _tmpDataInfo = new DataInfoResponse(_tmpDataUrl,_tmpCustomName,_tmpDuration,_tmpExtension,_tmpSize,_tmpPreviewUrl,_tmpMimeType,_tmpRatio);
              }
              final ActionResponse _tmpAction;
              // The action is null only when all ten message_action_ columns are NULL; title and
              // type are then read with no isNull check.
              if (_cursor.isNull(_cursorIndexOfMessageActionTitle) && _cursor.isNull(_cursorIndexOfMessageActionType) && _cursor.isNull(_cursorIndexOfMessageActionServiceId) && _cursor.isNull(_cursorIndexOfMessageActionCategory) && _cursor.isNull(_cursorIndexOfMessageActionDescription) && _cursor.isNull(_cursorIndexOfMessageActionImage) && _cursor.isNull(_cursorIndexOfMessageActionExpertFirstName) && _cursor.isNull(_cursorIndexOfMessageActionExpertLastName) && _cursor.isNull(_cursorIndexOfMessageActionPrice) && _cursor.isNull(_cursorIndexOfMessageActionIsPaid)) {
                _tmpAction = null;
              } else {
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfMessageActionTitle);
                final String _tmpType_1;
                _tmpType_1 = _cursor.getString(_cursorIndexOfMessageActionType);
                final Integer _tmpServiceId;
                if (_cursor.isNull(_cursorIndexOfMessageActionServiceId)) {
                  _tmpServiceId = null;
                } else {
                  _tmpServiceId = _cursor.getInt(_cursorIndexOfMessageActionServiceId);
                }
                final String _tmpCategory;
                if (_cursor.isNull(_cursorIndexOfMessageActionCategory)) {
                  _tmpCategory = null;
                } else {
                  _tmpCategory = _cursor.getString(_cursorIndexOfMessageActionCategory);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfMessageActionDescription)) {
                  _tmpDescription = null;
                } else {
                  _tmpDescription = _cursor.getString(_cursorIndexOfMessageActionDescription);
                }
                final String _tmpImage;
                if (_cursor.isNull(_cursorIndexOfMessageActionImage)) {
                  _tmpImage = null;
                } else {
                  _tmpImage = _cursor.getString(_cursorIndexOfMessageActionImage);
                }
                final String _tmpExpertFirstName;
                if (_cursor.isNull(_cursorIndexOfMessageActionExpertFirstName)) {
                  _tmpExpertFirstName = null;
                } else {
                  _tmpExpertFirstName = _cursor.getString(_cursorIndexOfMessageActionExpertFirstName);
                }
                final String _tmpExpertLastName;
                if (_cursor.isNull(_cursorIndexOfMessageActionExpertLastName)) {
                  _tmpExpertLastName = null;
                } else {
                  _tmpExpertLastName = _cursor.getString(_cursorIndexOfMessageActionExpertLastName);
                }
                // price is read with getFloat into a Float, the reverse of the bindDouble used on
                // write.
                final Float _tmpPrice;
                if (_cursor.isNull(_cursorIndexOfMessageActionPrice)) {
                  _tmpPrice = null;
                } else {
                  _tmpPrice = _cursor.getFloat(_cursorIndexOfMessageActionPrice);
                }
                // paid goes through a nullable Integer: NULL stays null, 0 becomes false and 1
                // becomes true, so all three written states come back as they were.
                final Boolean _tmpIsPaid;
                final Integer _tmp_14;
                if (_cursor.isNull(_cursorIndexOfMessageActionIsPaid)) {
                  _tmp_14 = null;
                } else {
                  _tmp_14 = _cursor.getInt(_cursorIndexOfMessageActionIsPaid);
                }
                if (_tmp_14 == null) {
                  _tmpIsPaid = null;
                } else {
                  _tmpIsPaid = _tmp_14 != 0;
                }
                // The ActionResponse arguments follow the action column order, from title through
                // paid.
                _tmpAction = new ActionResponse(_tmpTitle,_tmpType_1,_tmpServiceId,_tmpCategory,_tmpDescription,_tmpImage,_tmpExpertFirstName,_tmpExpertLastName,_tmpPrice,_tmpIsPaid);
              }
              final ReplyMessageResponse _tmpRepliedMessage;
              // The replied message is null only when all thirteen message_repliedMessage_ columns
              // are NULL, including the two converted text columns.
              if (_cursor.isNull(_cursorIndexOfMessageRepliedMessageUuid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageCreationDate) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageAuthorUuid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageData) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageType) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageIsDelivered) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageIsRead) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageIsAnswered) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageChatUuid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageMid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageDataInfo) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageAction) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageStatus)) {
                _tmpRepliedMessage = null;
              } else {
                final String _tmpUuid_2;
                _tmpUuid_2 = _cursor.getString(_cursorIndexOfMessageRepliedMessageUuid);
                final String _tmpCreationDate_1;
                _tmpCreationDate_1 = _cursor.getString(_cursorIndexOfMessageRepliedMessageCreationDate);
                final String _tmpAuthorUuid_1;
                if (_cursor.isNull(_cursorIndexOfMessageRepliedMessageAuthorUuid)) {
                  _tmpAuthorUuid_1 = null;
                } else {
                  _tmpAuthorUuid_1 = _cursor.getString(_cursorIndexOfMessageRepliedMessageAuthorUuid);
                }
                final String _tmpData_1;
                if (_cursor.isNull(_cursorIndexOfMessageRepliedMessageData)) {
                  _tmpData_1 = null;
                } else {
                  _tmpData_1 = _cursor.getString(_cursorIndexOfMessageRepliedMessageData);
                }
                final String _tmpType_2;
                _tmpType_2 = _cursor.getString(_cursorIndexOfMessageRepliedMessageType);
                final boolean _tmpIsDelivered_1;
                final int _tmp_15;
                _tmp_15 = _cursor.getInt(_cursorIndexOfMessageRepliedMessageIsDelivered);
                _tmpIsDelivered_1 = _tmp_15 != 0;
                final boolean _tmpIsRead_1;
                final int _tmp_16;
                _tmp_16 = _cursor.getInt(_cursorIndexOfMessageRepliedMessageIsRead);
                _tmpIsRead_1 = _tmp_16 != 0;
                final boolean _tmpIsAnswered_1;
                final int _tmp_17;
                _tmp_17 = _cursor.getInt(_cursorIndexOfMessageRepliedMessageIsAnswered);
                _tmpIsAnswered_1 = _tmp_17 != 0;
                final String _tmpChatUuid_1;
                _tmpChatUuid_1 = _cursor.getString(_cursorIndexOfMessageRepliedMessageChatUuid);
                final String _tmpMid_1;
                if (_cursor.isNull(_cursorIndexOfMessageRepliedMessageMid)) {
                  _tmpMid_1 = null;
                } else {
                  _tmpMid_1 = _cursor.getString(_cursorIndexOfMessageRepliedMessageMid);
                }
                // The stored data info text is read as a nullable string. It is passed to
                // findDataInfo with no null guard, so what a NULL column turns into is decided by
                // that converter.
                final String _tmp_18;
                if (_cursor.isNull(_cursorIndexOfMessageRepliedMessageDataInfo)) {
                  _tmp_18 = null;
                } else {
                  _tmp_18 = _cursor.getString(_cursorIndexOfMessageRepliedMessageDataInfo);
                }
                final DataInfoResponse _tmpDataInfo_1;
                _tmpDataInfo_1 = __dataInfoConverter.findDataInfo(_tmp_18);
                final String _tmp_19;
                if (_cursor.isNull(_cursorIndexOfMessageRepliedMessageAction)) {
                  _tmp_19 = null;
                } else {
                  _tmp_19 = _cursor.getString(_cursorIndexOfMessageRepliedMessageAction);
                }
                final ActionResponse _tmpAction_1;
                // The action text is passed to parseActionResponse in the same way, whether or not
                // it is null.
                _tmpAction_1 = __actionConverter.parseActionResponse(_tmp_19);
                final String _tmpStatus_1;
                _tmpStatus_1 = _cursor.getString(_cursorIndexOfMessageRepliedMessageStatus);
                // The ReplyMessageResponse arguments follow the replied column order: status comes
                // last, after the converted data info and action.
                _tmpRepliedMessage = new ReplyMessageResponse(_tmpUuid_2,_tmpCreationDate_1,_tmpAuthorUuid_1,_tmpData_1,_tmpType_2,_tmpIsDelivered_1,_tmpIsRead_1,_tmpIsAnswered_1,_tmpChatUuid_1,_tmpMid_1,_tmpDataInfo_1,_tmpAction_1,_tmpStatus_1);
              }
              // MessageResponse takes dataInfo, action and repliedMessage before status,
              // authorName and avatarUrl, unlike the column order, where status follows mid. The
              // constructor's order, not the column order, decides each argument's place.
              _tmpMessage = new MessageResponse(_tmpUuid_1,_tmpCreationDate,_tmpAuthorUuid,_tmpData,_tmpType,_tmpIsDelivered,_tmpIsRead,_tmpIsAnswered,_tmpChatUuid,_tmpMid,_tmpDataInfo,_tmpAction,_tmpRepliedMessage,_tmpStatus,_tmpAuthorName,_tmpAvatarUrl);
            }
            final ChatSessionResponse _tmpSession;
            // The session is null only when all nine session_ columns are NULL. updateDreamStatus
            // can write NULL to eight of them, but it always binds a string for type, so a session
            // that update has touched keeps a non-NULL type.
            if (_cursor.isNull(_cursorIndexOfSessionChatUuid) && _cursor.isNull(_cursorIndexOfSessionConversationUuid) && _cursor.isNull(_cursorIndexOfSessionDuration) && _cursor.isNull(_cursorIndexOfSessionStartDate) && _cursor.isNull(_cursorIndexOfSessionStatus) && _cursor.isNull(_cursorIndexOfSessionStopDate) && _cursor.isNull(_cursorIndexOfSessionUuid) && _cursor.isNull(_cursorIndexOfSessionPricePerMin) && _cursor.isNull(_cursorIndexOfSessionType)) {
              _tmpSession = null;
            } else {
              final String _tmpChatUuid_2;
              _tmpChatUuid_2 = _cursor.getString(_cursorIndexOfSessionChatUuid);
              final String _tmpConversationUuid;
              _tmpConversationUuid = _cursor.getString(_cursorIndexOfSessionConversationUuid);
              final int _tmpDuration_1;
              _tmpDuration_1 = _cursor.getInt(_cursorIndexOfSessionDuration);
              final String _tmpStartDate;
              _tmpStartDate = _cursor.getString(_cursorIndexOfSessionStartDate);
              final String _tmpStatus_2;
              _tmpStatus_2 = _cursor.getString(_cursorIndexOfSessionStatus);
              final String _tmpStopDate;
              _tmpStopDate = _cursor.getString(_cursorIndexOfSessionStopDate);
              final String _tmpUuid_3;
              _tmpUuid_3 = _cursor.getString(_cursorIndexOfSessionUuid);
              final Float _tmpPricePerMin;
              if (_cursor.isNull(_cursorIndexOfSessionPricePerMin)) {
                _tmpPricePerMin = null;
              } else {
                // pricePerMin comes back as a Float through getFloat, the same way as the action
                // price.
                _tmpPricePerMin = _cursor.getFloat(_cursorIndexOfSessionPricePerMin);
              }
              final String _tmpType_3;
              _tmpType_3 = _cursor.getString(_cursorIndexOfSessionType);
              _tmpSession = new ChatSessionResponse(_tmpChatUuid_2,_tmpConversationUuid,_tmpDuration_1,_tmpStartDate,_tmpStatus_2,_tmpStopDate,_tmpUuid_3,_tmpPricePerMin,_tmpType_3);
            }
            // The ChatResponse arguments run uuid, conversation, user profile, expert profile,
            // message, unreadCount, session, then the scalar chat fields from chatLimitType to
            // mute.
            _result = new ChatResponse(_tmpUuid,_tmpConversation,_tmpUserProfile,_tmpExpertProfile,_tmpMessage,_tmpUnreadCount,_tmpSession,_tmpChatLimitType,_tmpLastActivityDate,_tmpMessageLengthLimit,_tmpIsBlocked,_tmpIsHidden,_tmpIsUserCleared,_tmpUserClearDate,_tmpMute);
          } else {
            // No matching row gives null, which the caller receives through the continuation.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the statement released in the finally block, so both happen
          // whether decoding returns or throws. After release the RoomSQLiteQuery goes back to
          // Room's pool and is not touched again.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Reads every row once into a list, decoding each row the way getDream does. An empty table
   * yields an empty list, never null.
   */
  @Override
  public Object getAllDreams(final Continuation<? super List<ChatResponse>> continuation) {
    // No arguments are bound, so the argument count passed to acquire is 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ChatResponse", 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ChatResponse>>() {
      @Override
      @NonNull
      public List<ChatResponse> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The indices are looked up once, outside the row loop, and reused for every row.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfChatLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatLimitType");
          final int _cursorIndexOfLastActivityDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastActivityDate");
          final int _cursorIndexOfMessageLengthLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "messageLengthLimit");
          final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked");
          final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
          final int _cursorIndexOfIsUserCleared = CursorUtil.getColumnIndexOrThrow(_cursor, "userCleared");
          final int _cursorIndexOfUserClearDate = CursorUtil.getColumnIndexOrThrow(_cursor, "userClearDate");
          final int _cursorIndexOfIsMute = CursorUtil.getColumnIndexOrThrow(_cursor, "mute");
          final int _cursorIndexOfConversation = CursorUtil.getColumnIndexOrThrow(_cursor, "conversation_status");
          final int _cursorIndexOfUserProfileProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_profileUuid");
          final int _cursorIndexOfUserProfileImageProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_imageProfileUrl");
          final int _cursorIndexOfUserProfileFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_firstName");
          final int _cursorIndexOfUserProfileLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_lastName");
          final int _cursorIndexOfUserProfileNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_nickname");
          final int _cursorIndexOfUserProfileOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_online");
          final int _cursorIndexOfUserProfileInSession = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_inSession");
          final int _cursorIndexOfUserProfileLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_limitType");
          final int _cursorIndexOfUserProfileRemainLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_remainLimit");
          final int _cursorIndexOfUserProfileLimitBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_limitBlock");
          final int _cursorIndexOfUserProfileSpammer = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfile_spammer");
          final int _cursorIndexOfExpertProfileProfileUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_profileUuid");
          final int _cursorIndexOfExpertProfileImageProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_imageProfileUrl");
          final int _cursorIndexOfExpertProfileFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_firstName");
          final int _cursorIndexOfExpertProfileLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_lastName");
          final int _cursorIndexOfExpertProfileNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_nickname");
          final int _cursorIndexOfExpertProfileOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_online");
          final int _cursorIndexOfExpertProfileInSession = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_inSession");
          final int _cursorIndexOfExpertProfileLimitType = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_limitType");
          final int _cursorIndexOfExpertProfileRemainLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_remainLimit");
          final int _cursorIndexOfExpertProfileLimitBlock = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_limitBlock");
          final int _cursorIndexOfExpertProfileSpammer = CursorUtil.getColumnIndexOrThrow(_cursor, "expertProfile_spammer");
          final int _cursorIndexOfMessageUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_uuid");
          final int _cursorIndexOfMessageCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "message_creationDate");
          final int _cursorIndexOfMessageAuthorUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_authorUuid");
          final int _cursorIndexOfMessageData = CursorUtil.getColumnIndexOrThrow(_cursor, "message_data");
          final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
          final int _cursorIndexOfMessageIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "message_delivered");
          final int _cursorIndexOfMessageIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "message_read");
          final int _cursorIndexOfMessageIsAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "message_answered");
          final int _cursorIndexOfMessageChatUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_chatUuid");
          final int _cursorIndexOfMessageMid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_mid");
          final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
          final int _cursorIndexOfMessageAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_authorName");
          final int _cursorIndexOfMessageAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_avatarUrl");
          final int _cursorIndexOfMessageDataInfoDataUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_dataUrl");
          final int _cursorIndexOfMessageDataInfoCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_customName");
          final int _cursorIndexOfMessageDataInfoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_duration");
          final int _cursorIndexOfMessageDataInfoExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_extension");
          final int _cursorIndexOfMessageDataInfoSize = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_size");
          final int _cursorIndexOfMessageDataInfoPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_previewUrl");
          final int _cursorIndexOfMessageDataInfoMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_mimeType");
          final int _cursorIndexOfMessageDataInfoRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "message_dataInfo_ratio");
          final int _cursorIndexOfMessageActionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_title");
          final int _cursorIndexOfMessageActionType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_type");
          final int _cursorIndexOfMessageActionServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_serviceId");
          final int _cursorIndexOfMessageActionCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_category");
          final int _cursorIndexOfMessageActionDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_description");
          final int _cursorIndexOfMessageActionImage = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_image");
          final int _cursorIndexOfMessageActionExpertFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_expertFirstName");
          final int _cursorIndexOfMessageActionExpertLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_expertLastName");
          final int _cursorIndexOfMessageActionPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_price");
          final int _cursorIndexOfMessageActionIsPaid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_action_paid");
          final int _cursorIndexOfMessageRepliedMessageUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_uuid");
          final int _cursorIndexOfMessageRepliedMessageCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_creationDate");
          final int _cursorIndexOfMessageRepliedMessageAuthorUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_authorUuid");
          final int _cursorIndexOfMessageRepliedMessageData = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_data");
          final int _cursorIndexOfMessageRepliedMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_type");
          final int _cursorIndexOfMessageRepliedMessageIsDelivered = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_delivered");
          final int _cursorIndexOfMessageRepliedMessageIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_read");
          final int _cursorIndexOfMessageRepliedMessageIsAnswered = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_answered");
          final int _cursorIndexOfMessageRepliedMessageChatUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_chatUuid");
          final int _cursorIndexOfMessageRepliedMessageMid = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_mid");
          final int _cursorIndexOfMessageRepliedMessageDataInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_dataInfo");
          final int _cursorIndexOfMessageRepliedMessageAction = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_action");
          final int _cursorIndexOfMessageRepliedMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_repliedMessage_status");
          final int _cursorIndexOfSessionChatUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_chatUuid");
          final int _cursorIndexOfSessionConversationUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_conversationUuid");
          final int _cursorIndexOfSessionDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "session_duration");
          final int _cursorIndexOfSessionStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "session_startDate");
          final int _cursorIndexOfSessionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "session_status");
          final int _cursorIndexOfSessionStopDate = CursorUtil.getColumnIndexOrThrow(_cursor, "session_stopDate");
          final int _cursorIndexOfSessionUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_uuid");
          final int _cursorIndexOfSessionPricePerMin = CursorUtil.getColumnIndexOrThrow(_cursor, "session_pricePerMin");
          final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "session_type");
          // The list is sized with getCount up front. For 40 rows it starts with capacity 40, so
          // adding them does not grow the backing array.
          final List<ChatResponse> _result = new ArrayList<ChatResponse>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row once and does
          // nothing on an empty cursor.
          while (_cursor.moveToNext()) {
            final ChatResponse _item;
            final String _tmpUuid;
            // The per-row decoding below matches getDream's. A change to the column layout must be
            // made in both readers, and in the two Flow callables, which get the same statements.
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            final String _tmpChatLimitType;
            if (_cursor.isNull(_cursorIndexOfChatLimitType)) {
              _tmpChatLimitType = null;
            } else {
              _tmpChatLimitType = _cursor.getString(_cursorIndexOfChatLimitType);
            }
            final String _tmpLastActivityDate;
            _tmpLastActivityDate = _cursor.getString(_cursorIndexOfLastActivityDate);
            final int _tmpMessageLengthLimit;
            _tmpMessageLengthLimit = _cursor.getInt(_cursorIndexOfMessageLengthLimit);
            final boolean _tmpIsBlocked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsBlocked);
            _tmpIsBlocked = _tmp != 0;
            final boolean _tmpIsHidden;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
            _tmpIsHidden = _tmp_1 != 0;
            final boolean _tmpIsUserCleared;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsUserCleared);
            _tmpIsUserCleared = _tmp_2 != 0;
            final String _tmpUserClearDate;
            if (_cursor.isNull(_cursorIndexOfUserClearDate)) {
              _tmpUserClearDate = null;
            } else {
              _tmpUserClearDate = _cursor.getString(_cursorIndexOfUserClearDate);
            }
            final boolean _tmpMute;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsMute);
            _tmpMute = _tmp_3 != 0;
            final ConversationStatus _tmpConversation;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfConversation);
            _tmpConversation = new ConversationStatus(_tmp_4);
            final OpponentProfileResponse _tmpUserProfile;
            final String _tmpProfileUuid;
            _tmpProfileUuid = _cursor.getString(_cursorIndexOfUserProfileProfileUuid);
            final String _tmpImageProfileUrl;
            if (_cursor.isNull(_cursorIndexOfUserProfileImageProfileUrl)) {
              _tmpImageProfileUrl = null;
            } else {
              _tmpImageProfileUrl = _cursor.getString(_cursorIndexOfUserProfileImageProfileUrl);
            }
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfUserProfileFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfUserProfileFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfUserProfileLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfUserProfileLastName);
            }
            final String _tmpNickname;
            if (_cursor.isNull(_cursorIndexOfUserProfileNickname)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfUserProfileNickname);
            }
            final boolean _tmpIsOnline;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfUserProfileOnline);
            _tmpIsOnline = _tmp_5 != 0;
            final boolean _tmpIsInSession;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfUserProfileInSession);
            _tmpIsInSession = _tmp_6 != 0;
            final String _tmpLimitType;
            if (_cursor.isNull(_cursorIndexOfUserProfileLimitType)) {
              _tmpLimitType = null;
            } else {
              _tmpLimitType = _cursor.getString(_cursorIndexOfUserProfileLimitType);
            }
            final Integer _tmpRemainLimit;
            if (_cursor.isNull(_cursorIndexOfUserProfileRemainLimit)) {
              _tmpRemainLimit = null;
            } else {
              _tmpRemainLimit = _cursor.getInt(_cursorIndexOfUserProfileRemainLimit);
            }
            final String _tmpLimitBlock;
            if (_cursor.isNull(_cursorIndexOfUserProfileLimitBlock)) {
              _tmpLimitBlock = null;
            } else {
              _tmpLimitBlock = _cursor.getString(_cursorIndexOfUserProfileLimitBlock);
            }
            final boolean _tmpIsSpammer;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfUserProfileSpammer);
            _tmpIsSpammer = _tmp_7 != 0;
            _tmpUserProfile = new OpponentProfileResponse(_tmpProfileUuid,_tmpImageProfileUrl,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpIsOnline,_tmpIsInSession,_tmpLimitType,_tmpRemainLimit,_tmpLimitBlock,_tmpIsSpammer);
            final OpponentProfileResponse _tmpExpertProfile;
            final String _tmpProfileUuid_1;
            _tmpProfileUuid_1 = _cursor.getString(_cursorIndexOfExpertProfileProfileUuid);
            final String _tmpImageProfileUrl_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileImageProfileUrl)) {
              _tmpImageProfileUrl_1 = null;
            } else {
              _tmpImageProfileUrl_1 = _cursor.getString(_cursorIndexOfExpertProfileImageProfileUrl);
            }
            final String _tmpFirstName_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileFirstName)) {
              _tmpFirstName_1 = null;
            } else {
              _tmpFirstName_1 = _cursor.getString(_cursorIndexOfExpertProfileFirstName);
            }
            final String _tmpLastName_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileLastName)) {
              _tmpLastName_1 = null;
            } else {
              _tmpLastName_1 = _cursor.getString(_cursorIndexOfExpertProfileLastName);
            }
            final String _tmpNickname_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileNickname)) {
              _tmpNickname_1 = null;
            } else {
              _tmpNickname_1 = _cursor.getString(_cursorIndexOfExpertProfileNickname);
            }
            final boolean _tmpIsOnline_1;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfExpertProfileOnline);
            _tmpIsOnline_1 = _tmp_8 != 0;
            final boolean _tmpIsInSession_1;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfExpertProfileInSession);
            _tmpIsInSession_1 = _tmp_9 != 0;
            final String _tmpLimitType_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileLimitType)) {
              _tmpLimitType_1 = null;
            } else {
              _tmpLimitType_1 = _cursor.getString(_cursorIndexOfExpertProfileLimitType);
            }
            final Integer _tmpRemainLimit_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileRemainLimit)) {
              _tmpRemainLimit_1 = null;
            } else {
              _tmpRemainLimit_1 = _cursor.getInt(_cursorIndexOfExpertProfileRemainLimit);
            }
            final String _tmpLimitBlock_1;
            if (_cursor.isNull(_cursorIndexOfExpertProfileLimitBlock)) {
              _tmpLimitBlock_1 = null;
            } else {
              _tmpLimitBlock_1 = _cursor.getString(_cursorIndexOfExpertProfileLimitBlock);
            }
            final boolean _tmpIsSpammer_1;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfExpertProfileSpammer);
            _tmpIsSpammer_1 = _tmp_10 != 0;
            _tmpExpertProfile = new OpponentProfileResponse(_tmpProfileUuid_1,_tmpImageProfileUrl_1,_tmpFirstName_1,_tmpLastName_1,_tmpNickname_1,_tmpIsOnline_1,_tmpIsInSession_1,_tmpLimitType_1,_tmpRemainLimit_1,_tmpLimitBlock_1,_tmpIsSpammer_1);
            final MessageResponse _tmpMessage;
            // The same 44-column all-NULL test as in getDream: a chat with no stored message gets
            // a null message in this list as well.
            if (_cursor.isNull(_cursorIndexOfMessageUuid) && _cursor.isNull(_cursorIndexOfMessageCreationDate) && _cursor.isNull(_cursorIndexOfMessageAuthorUuid) && _cursor.isNull(_cursorIndexOfMessageData) && _cursor.isNull(_cursorIndexOfMessageType) && _cursor.isNull(_cursorIndexOfMessageIsDelivered) && _cursor.isNull(_cursorIndexOfMessageIsRead) && _cursor.isNull(_cursorIndexOfMessageIsAnswered) && _cursor.isNull(_cursorIndexOfMessageChatUuid) && _cursor.isNull(_cursorIndexOfMessageMid) && _cursor.isNull(_cursorIndexOfMessageStatus) && _cursor.isNull(_cursorIndexOfMessageAuthorName) && _cursor.isNull(_cursorIndexOfMessageAvatarUrl) && _cursor.isNull(_cursorIndexOfMessageDataInfoDataUrl) && _cursor.isNull(_cursorIndexOfMessageDataInfoCustomName) && _cursor.isNull(_cursorIndexOfMessageDataInfoDuration) && _cursor.isNull(_cursorIndexOfMessageDataInfoExtension) && _cursor.isNull(_cursorIndexOfMessageDataInfoSize) && _cursor.isNull(_cursorIndexOfMessageDataInfoPreviewUrl) && _cursor.isNull(_cursorIndexOfMessageDataInfoMimeType) && _cursor.isNull(_cursorIndexOfMessageDataInfoRatio) && _cursor.isNull(_cursorIndexOfMessageActionTitle) && _cursor.isNull(_cursorIndexOfMessageActionType) && _cursor.isNull(_cursorIndexOfMessageActionServiceId) && _cursor.isNull(_cursorIndexOfMessageActionCategory) && _cursor.isNull(_cursorIndexOfMessageActionDescription) && _cursor.isNull(_cursorIndexOfMessageActionImage) && _cursor.isNull(_cursorIndexOfMessageActionExpertFirstName) && _cursor.isNull(_cursorIndexOfMessageActionExpertLastName) && _cursor.isNull(_cursorIndexOfMessageActionPrice) && _cursor.isNull(_cursorIndexOfMessageActionIsPaid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageUuid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageCreationDate) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageAuthorUuid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageData) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageType) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageIsDelivered) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageIsRead) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageIsAnswered) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageChatUuid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageMid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageDataInfo) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageAction) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageStatus)) {
              _tmpMessage = null;
            } else {
              final String _tmpUuid_1;
              _tmpUuid_1 = _cursor.getString(_cursorIndexOfMessageUuid);
              final String _tmpCreationDate;
              _tmpCreationDate = _cursor.getString(_cursorIndexOfMessageCreationDate);
              final String _tmpAuthorUuid;
              if (_cursor.isNull(_cursorIndexOfMessageAuthorUuid)) {
                _tmpAuthorUuid = null;
              } else {
                _tmpAuthorUuid = _cursor.getString(_cursorIndexOfMessageAuthorUuid);
              }
              final String _tmpData;
              if (_cursor.isNull(_cursorIndexOfMessageData)) {
                _tmpData = null;
              } else {
                _tmpData = _cursor.getString(_cursorIndexOfMessageData);
              }
              final String _tmpType;
              _tmpType = _cursor.getString(_cursorIndexOfMessageType);
              final boolean _tmpIsDelivered;
              final int _tmp_11;
              _tmp_11 = _cursor.getInt(_cursorIndexOfMessageIsDelivered);
              _tmpIsDelivered = _tmp_11 != 0;
              final boolean _tmpIsRead;
              final int _tmp_12;
              _tmp_12 = _cursor.getInt(_cursorIndexOfMessageIsRead);
              _tmpIsRead = _tmp_12 != 0;
              final boolean _tmpIsAnswered;
              final int _tmp_13;
              _tmp_13 = _cursor.getInt(_cursorIndexOfMessageIsAnswered);
              _tmpIsAnswered = _tmp_13 != 0;
              final String _tmpChatUuid;
              _tmpChatUuid = _cursor.getString(_cursorIndexOfMessageChatUuid);
              final String _tmpMid;
              if (_cursor.isNull(_cursorIndexOfMessageMid)) {
                _tmpMid = null;
              } else {
                _tmpMid = _cursor.getString(_cursorIndexOfMessageMid);
              }
              final String _tmpStatus;
              _tmpStatus = _cursor.getString(_cursorIndexOfMessageStatus);
              final String _tmpAuthorName;
              if (_cursor.isNull(_cursorIndexOfMessageAuthorName)) {
                _tmpAuthorName = null;
              } else {
                _tmpAuthorName = _cursor.getString(_cursorIndexOfMessageAuthorName);
              }
              final String _tmpAvatarUrl;
              if (_cursor.isNull(_cursorIndexOfMessageAvatarUrl)) {
                _tmpAvatarUrl = null;
              } else {
                _tmpAvatarUrl = _cursor.getString(_cursorIndexOfMessageAvatarUrl);
              }
              final DataInfoResponse _tmpDataInfo;
              // The eight-column all-NULL test for attachment info, repeated for each row.
              if (_cursor.isNull(_cursorIndexOfMessageDataInfoDataUrl) && _cursor.isNull(_cursorIndexOfMessageDataInfoCustomName) && _cursor.isNull(_cursorIndexOfMessageDataInfoDuration) && _cursor.isNull(_cursorIndexOfMessageDataInfoExtension) && _cursor.isNull(_cursorIndexOfMessageDataInfoSize) && _cursor.isNull(_cursorIndexOfMessageDataInfoPreviewUrl) && _cursor.isNull(_cursorIndexOfMessageDataInfoMimeType) && _cursor.isNull(_cursorIndexOfMessageDataInfoRatio)) {
                _tmpDataInfo = null;
              } else {
                final String _tmpDataUrl;
                _tmpDataUrl = _cursor.getString(_cursorIndexOfMessageDataInfoDataUrl);
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfMessageDataInfoCustomName);
                final int _tmpDuration;
                _tmpDuration = _cursor.getInt(_cursorIndexOfMessageDataInfoDuration);
                final String _tmpExtension;
                if (_cursor.isNull(_cursorIndexOfMessageDataInfoExtension)) {
                  _tmpExtension = null;
                } else {
                  _tmpExtension = _cursor.getString(_cursorIndexOfMessageDataInfoExtension);
                }
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfMessageDataInfoSize);
                final String _tmpPreviewUrl;
                if (_cursor.isNull(_cursorIndexOfMessageDataInfoPreviewUrl)) {
                  _tmpPreviewUrl = null;
                } else {
                  _tmpPreviewUrl = _cursor.getString(_cursorIndexOfMessageDataInfoPreviewUrl);
                }
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMessageDataInfoMimeType);
                final Double _tmpRatio;
                if (_cursor.isNull(_cursorIndexOfMessageDataInfoRatio)) {
                  _tmpRatio = null;
                } else {
                  _tmpRatio = _cursor.getDouble(_cursorIndexOfMessageDataInfoRatio);
                }
                _tmpDataInfo = new DataInfoResponse(_tmpDataUrl,_tmpCustomName,_tmpDuration,_tmpExtension,_tmpSize,_tmpPreviewUrl,_tmpMimeType,_tmpRatio);
              }
              final ActionResponse _tmpAction;
              // The ten-column all-NULL test for the action, repeated for each row; a row with
              // only, say, price set still yields an ActionResponse.
              if (_cursor.isNull(_cursorIndexOfMessageActionTitle) && _cursor.isNull(_cursorIndexOfMessageActionType) && _cursor.isNull(_cursorIndexOfMessageActionServiceId) && _cursor.isNull(_cursorIndexOfMessageActionCategory) && _cursor.isNull(_cursorIndexOfMessageActionDescription) && _cursor.isNull(_cursorIndexOfMessageActionImage) && _cursor.isNull(_cursorIndexOfMessageActionExpertFirstName) && _cursor.isNull(_cursorIndexOfMessageActionExpertLastName) && _cursor.isNull(_cursorIndexOfMessageActionPrice) && _cursor.isNull(_cursorIndexOfMessageActionIsPaid)) {
                _tmpAction = null;
              } else {
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfMessageActionTitle);
                final String _tmpType_1;
                _tmpType_1 = _cursor.getString(_cursorIndexOfMessageActionType);
                final Integer _tmpServiceId;
                if (_cursor.isNull(_cursorIndexOfMessageActionServiceId)) {
                  _tmpServiceId = null;
                } else {
                  _tmpServiceId = _cursor.getInt(_cursorIndexOfMessageActionServiceId);
                }
                final String _tmpCategory;
                if (_cursor.isNull(_cursorIndexOfMessageActionCategory)) {
                  _tmpCategory = null;
                } else {
                  _tmpCategory = _cursor.getString(_cursorIndexOfMessageActionCategory);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfMessageActionDescription)) {
                  _tmpDescription = null;
                } else {
                  _tmpDescription = _cursor.getString(_cursorIndexOfMessageActionDescription);
                }
                final String _tmpImage;
                if (_cursor.isNull(_cursorIndexOfMessageActionImage)) {
                  _tmpImage = null;
                } else {
                  _tmpImage = _cursor.getString(_cursorIndexOfMessageActionImage);
                }
                final String _tmpExpertFirstName;
                if (_cursor.isNull(_cursorIndexOfMessageActionExpertFirstName)) {
                  _tmpExpertFirstName = null;
                } else {
                  _tmpExpertFirstName = _cursor.getString(_cursorIndexOfMessageActionExpertFirstName);
                }
                final String _tmpExpertLastName;
                if (_cursor.isNull(_cursorIndexOfMessageActionExpertLastName)) {
                  _tmpExpertLastName = null;
                } else {
                  _tmpExpertLastName = _cursor.getString(_cursorIndexOfMessageActionExpertLastName);
                }
                final Float _tmpPrice;
                if (_cursor.isNull(_cursorIndexOfMessageActionPrice)) {
                  _tmpPrice = null;
                } else {
                  _tmpPrice = _cursor.getFloat(_cursorIndexOfMessageActionPrice);
                }
                final Boolean _tmpIsPaid;
                final Integer _tmp_14;
                if (_cursor.isNull(_cursorIndexOfMessageActionIsPaid)) {
                  _tmp_14 = null;
                } else {
                  _tmp_14 = _cursor.getInt(_cursorIndexOfMessageActionIsPaid);
                }
                if (_tmp_14 == null) {
                  _tmpIsPaid = null;
                } else {
                  _tmpIsPaid = _tmp_14 != 0;
                }
                _tmpAction = new ActionResponse(_tmpTitle,_tmpType_1,_tmpServiceId,_tmpCategory,_tmpDescription,_tmpImage,_tmpExpertFirstName,_tmpExpertLastName,_tmpPrice,_tmpIsPaid);
              }
              final ReplyMessageResponse _tmpRepliedMessage;
              // The thirteen-column test for the replied message, including the two converted text
              // columns.
              if (_cursor.isNull(_cursorIndexOfMessageRepliedMessageUuid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageCreationDate) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageAuthorUuid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageData) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageType) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageIsDelivered) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageIsRead) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageIsAnswered) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageChatUuid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageMid) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageDataInfo) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageAction) && _cursor.isNull(_cursorIndexOfMessageRepliedMessageStatus)) {
                _tmpRepliedMessage = null;
              } else {
                final String _tmpUuid_2;
                _tmpUuid_2 = _cursor.getString(_cursorIndexOfMessageRepliedMessageUuid);
                final String _tmpCreationDate_1;
                _tmpCreationDate_1 = _cursor.getString(_cursorIndexOfMessageRepliedMessageCreationDate);
                final String _tmpAuthorUuid_1;
                if (_cursor.isNull(_cursorIndexOfMessageRepliedMessageAuthorUuid)) {
                  _tmpAuthorUuid_1 = null;
                } else {
                  _tmpAuthorUuid_1 = _cursor.getString(_cursorIndexOfMessageRepliedMessageAuthorUuid);
                }
                final String _tmpData_1;
                if (_cursor.isNull(_cursorIndexOfMessageRepliedMessageData)) {
                  _tmpData_1 = null;
                } else {
                  _tmpData_1 = _cursor.getString(_cursorIndexOfMessageRepliedMessageData);
                }
                final String _tmpType_2;
                _tmpType_2 = _cursor.getString(_cursorIndexOfMessageRepliedMessageType);
                final boolean _tmpIsDelivered_1;
                final int _tmp_15;
                _tmp_15 = _cursor.getInt(_cursorIndexOfMessageRepliedMessageIsDelivered);
                _tmpIsDelivered_1 = _tmp_15 != 0;
                final boolean _tmpIsRead_1;
                final int _tmp_16;
                _tmp_16 = _cursor.getInt(_cursorIndexOfMessageRepliedMessageIsRead);
                _tmpIsRead_1 = _tmp_16 != 0;
                final boolean _tmpIsAnswered_1;
                final int _tmp_17;
                _tmp_17 = _cursor.getInt(_cursorIndexOfMessageRepliedMessageIsAnswered);
                _tmpIsAnswered_1 = _tmp_17 != 0;
                final String _tmpChatUuid_1;
                _tmpChatUuid_1 = _cursor.getString(_cursorIndexOfMessageRepliedMessageChatUuid);
                final String _tmpMid_1;
                if (_cursor.isNull(_cursorIndexOfMessageRepliedMessageMid)) {
                  _tmpMid_1 = null;
                } else {
                  _tmpMid_1 = _cursor.getString(_cursorIndexOfMessageRepliedMessageMid);
                }
                final String _tmp_18;
                if (_cursor.isNull(_cursorIndexOfMessageRepliedMessageDataInfo)) {
                  _tmp_18 = null;
                } else {
                  _tmp_18 = _cursor.getString(_cursorIndexOfMessageRepliedMessageDataInfo);
                }
                final DataInfoResponse _tmpDataInfo_1;
                // Each row calls the shared converter separately, so a list of 40 chats with
                // replies makes 40 findDataInfo calls.
                _tmpDataInfo_1 = __dataInfoConverter.findDataInfo(_tmp_18);
                final String _tmp_19;
                if (_cursor.isNull(_cursorIndexOfMessageRepliedMessageAction)) {
                  _tmp_19 = null;
                } else {
                  _tmp_19 = _cursor.getString(_cursorIndexOfMessageRepliedMessageAction);
                }
                final ActionResponse _tmpAction_1;
                // Action text from each row goes through parseActionResponse in the same way, NULL
                // included.
                _tmpAction_1 = __actionConverter.parseActionResponse(_tmp_19);
                final String _tmpStatus_1;
                _tmpStatus_1 = _cursor.getString(_cursorIndexOfMessageRepliedMessageStatus);
                _tmpRepliedMessage = new ReplyMessageResponse(_tmpUuid_2,_tmpCreationDate_1,_tmpAuthorUuid_1,_tmpData_1,_tmpType_2,_tmpIsDelivered_1,_tmpIsRead_1,_tmpIsAnswered_1,_tmpChatUuid_1,_tmpMid_1,_tmpDataInfo_1,_tmpAction_1,_tmpStatus_1);
              }
              _tmpMessage = new MessageResponse(_tmpUuid_1,_tmpCreationDate,_tmpAuthorUuid,_tmpData,_tmpType,_tmpIsDelivered,_tmpIsRead,_tmpIsAnswered,_tmpChatUuid,_tmpMid,_tmpDataInfo,_tmpAction,_tmpRepliedMessage,_tmpStatus,_tmpAuthorName,_tmpAvatarUrl);
            }
            final ChatSessionResponse _tmpSession;
            // The nine-column session test, repeated for each row.
            if (_cursor.isNull(_cursorIndexOfSessionChatUuid) && _cursor.isNull(_cursorIndexOfSessionConversationUuid) && _cursor.isNull(_cursorIndexOfSessionDuration) && _cursor.isNull(_cursorIndexOfSessionStartDate) && _cursor.isNull(_cursorIndexOfSessionStatus) && _cursor.isNull(_cursorIndexOfSessionStopDate) && _cursor.isNull(_cursorIndexOfSessionUuid) && _cursor.isNull(_cursorIndexOfSessionPricePerMin) && _cursor.isNull(_cursorIndexOfSessionType)) {
              _tmpSession = null;
            } else {
              final String _tmpChatUuid_2;
              _tmpChatUuid_2 = _cursor.getString(_cursorIndexOfSessionChatUuid);
              final String _tmpConversationUuid;
              _tmpConversationUuid = _cursor.getString(_cursorIndexOfSessionConversationUuid);
              final int _tmpDuration_1;
              _tmpDuration_1 = _cursor.getInt(_cursorIndexOfSessionDuration);
              final String _tmpStartDate;
              _tmpStartDate = _cursor.getString(_cursorIndexOfSessionStartDate);
              final String _tmpStatus_2;
              _tmpStatus_2 = _cursor.getString(_cursorIndexOfSessionStatus);
              final String _tmpStopDate;
              _tmpStopDate = _cursor.getString(_cursorIndexOfSessionStopDate);
              final String _tmpUuid_3;
              _tmpUuid_3 = _cursor.getString(_cursorIndexOfSessionUuid);
              final Float _tmpPricePerMin;
              if (_cursor.isNull(_cursorIndexOfSessionPricePerMin)) {
                _tmpPricePerMin = null;
              } else {
                _tmpPricePerMin = _cursor.getFloat(_cursorIndexOfSessionPricePerMin);
              }
              final String _tmpType_3;
              _tmpType_3 = _cursor.getString(_cursorIndexOfSessionType);
              _tmpSession = new ChatSessionResponse(_tmpChatUuid_2,_tmpConversationUuid,_tmpDuration_1,_tmpStartDate,_tmpStatus_2,_tmpStopDate,_tmpUuid_3,_tmpPricePerMin,_tmpType_3);
            }
            // The ChatResponse is assembled in the same argument order as getDream and then added
            // to the list in cursor order.
            _item = new ChatResponse(_tmpUuid,_tmpConversation,_tmpUserProfile,_tmpExpertProfile,_tmpMessage,_tmpUnreadCount,_tmpSession,_tmpChatLimitType,_tmpLastActivityDate,_tmpMessageLengthLimit,_tmpIsBlocked,_tmpIsHidden,_tmpIsUserCleared,_tmpUserClearDate,_tmpMute);
            _result.add(_item);
          }
          // The filled list is returned before the finally block closes the cursor and releases
          // the statement.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Sets chatLimitType and userProfile_limitType for the chat whose uuid is chatUuid. Either value
   * may be null and is then written as NULL; chatUuid is bound with bindString and no null check.
   */
  @Override
  public Object updateDreamInfo(final String chatUuid, final String chatLimitType,
      final String userLimitType, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement. It is released in the outer finally
        // block, even when binding or the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLimitType.acquire();
        if (chatLimitType == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, chatLimitType);
        }
        if (userLimitType == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, userLimitType);
        }
        _stmt.bindString(3, chatUuid);
        // Binding happens before the transaction opens. The update then runs between begin and
        // end, so it commits only if executeUpdateDelete returns normally.
        try {
          __db.beginTransaction();
          try {
            // The number of changed rows is discarded: an unknown chatUuid leaves the table as it
            // was and the call returns normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateLimitType.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * limitDate goes to userProfile_limitBlock and remainLimit to userProfile_remainLimit. For
   * example, remainLimit 5 binds 5 and null binds NULL; the other columns of the row are kept.
   */
  @Override
  public Object updateDreamField(final String chatUuid, final String limitDate,
      final Integer remainLimit, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared limit statement is acquired before binding and released in the outer finally
        // block.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLimit.acquire();
        if (limitDate == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, limitDate);
        }
        if (remainLimit == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindLong(2, remainLimit);
        }
        _stmt.bindString(3, chatUuid);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateLimit.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Rewrites unreadCount and the whole flattened last message of one chat in a single UPDATE. The
   * replied message arrives as separate rm_ values, with its data info and action already as
   * strings; these are bound as given, without the converters. Passing null for every argument of
   * a nested part writes NULL to all of its columns.
   */
  @Override
  public Object updateDreamDetails(final String chatUuid, final int unreadCount,
      final String messageUuid, final String creationDate, final String authorUuid, final String data,
      final String type, final boolean delivered, final boolean read, final boolean answered,
      final String messageChatUuid, final String mid, final String authorName, final String avatarUrl,
      final String status, final String di_dataUrl, final String di_customName, final Integer di_duration,
      final String di_extension, final Long di_size, final String di_previewUrl, final String di_mimeType,
      final String action_title, final String action_type, final Integer action_serviceId, final String action_category,
      final String action_description, final String action_image, final String action_expertFirstName,
      final String action_expertLastName, final Float action_price, final Boolean action_paid, final String rm_uuid,
      final String rm_creationDate, final String rm_authorUuid, final String rm_data,
      final String rm_type, final Boolean rm_delivered, final Boolean rm_read,
      final Boolean rm_answered, final String rm_chatUuid, final String rm_mid,
      final String rm_dataInfo, final String rm_action, final String rm_status,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Uses the statement that has unreadCount in front, so every message index is one higher
        // than in upsertDream.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageUnread.acquire();
        // _argIndex follows the SET column order of the statement, not the parameter order. status
        // goes in at 12 right after mid at 11, although it is declared after avatarUrl.
        int _argIndex = 1;
        // unreadCount is a primitive int, so it always overwrites the stored count; for example 0
        // clears it.
        _stmt.bindLong(_argIndex, unreadCount);
        _argIndex = 2;
        // messageUuid, creationDate, type, messageChatUuid and status are bound with no null
        // check, so they must be non-null here.
        _stmt.bindString(_argIndex, messageUuid);
        _argIndex = 3;
        _stmt.bindString(_argIndex, creationDate);
        _argIndex = 4;
        if (authorUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, authorUuid);
        }
        _argIndex = 5;
        if (data == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, data);
        }
        _argIndex = 6;
        _stmt.bindString(_argIndex, type);
        _argIndex = 7;
        final int _tmp = delivered ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 8;
        final int _tmp_1 = read ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        _argIndex = 9;
        final int _tmp_2 = answered ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_2);
        _argIndex = 10;
        _stmt.bindString(_argIndex, messageChatUuid);
        _argIndex = 11;
        if (mid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, mid);
        }
        _argIndex = 12;
        _stmt.bindString(_argIndex, status);
        _argIndex = 13;
        if (authorName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, authorName);
        }
        _argIndex = 14;
        if (avatarUrl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, avatarUrl);
        }
        _argIndex = 15;
        if (di_dataUrl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, di_dataUrl);
        }
        _argIndex = 16;
        if (di_customName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, di_customName);
        }
        _argIndex = 17;
        // di_duration and di_size are boxed. Null leaves the column NULL, while a value such as
        // 120 binds 120; di_size is stored as a long.
        if (di_duration == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, di_duration);
        }
        _argIndex = 18;
        if (di_extension == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, di_extension);
        }
        _argIndex = 19;
        if (di_size == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, di_size);
        }
        _argIndex = 20;
        if (di_previewUrl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, di_previewUrl);
        }
        _argIndex = 21;
        if (di_mimeType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, di_mimeType);
        }
        _argIndex = 22;
        if (action_title == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_title);
        }
        _argIndex = 23;
        if (action_type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_type);
        }
        _argIndex = 24;
        if (action_serviceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, action_serviceId);
        }
        _argIndex = 25;
        if (action_category == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_category);
        }
        _argIndex = 26;
        if (action_description == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_description);
        }
        _argIndex = 27;
        if (action_image == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_image);
        }
        _argIndex = 28;
        if (action_expertFirstName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_expertFirstName);
        }
        _argIndex = 29;
        if (action_expertLastName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_expertLastName);
        }
        // action_price is a Float widened for bindDouble, the same way the insert binder stores
        // price.
        _argIndex = 30;
        if (action_price == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindDouble(_argIndex, action_price);
        }
        _argIndex = 31;
        // action_paid keeps three states: true binds 1, false binds 0 and null binds NULL.
        final Integer _tmp_3;
        if (action_paid == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = action_paid ? 1 : 0;
        }
        if (_tmp_3 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_3);
        }
        _argIndex = 32;
        if (rm_uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_uuid);
        }
        _argIndex = 33;
        if (rm_creationDate == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_creationDate);
        }
        _argIndex = 34;
        if (rm_authorUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_authorUuid);
        }
        _argIndex = 35;
        if (rm_data == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_data);
        }
        _argIndex = 36;
        if (rm_type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_type);
        }
        _argIndex = 37;
        // The replied message's delivered flag is a Boolean here, unlike the primitive flags of
        // the outer message. A missing replied message can therefore store NULL in delivered, read
        // and answered.
        final Integer _tmp_4;
        if (rm_delivered == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = rm_delivered ? 1 : 0;
        }
        if (_tmp_4 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_4);
        }
        _argIndex = 38;
        final Integer _tmp_5;
        if (rm_read == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = rm_read ? 1 : 0;
        }
        if (_tmp_5 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_5);
        }
        _argIndex = 39;
        final Integer _tmp_6;
        if (rm_answered == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = rm_answered ? 1 : 0;
        }
        if (_tmp_6 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_6);
        }
        _argIndex = 40;
        if (rm_chatUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_chatUuid);
        }
        _argIndex = 41;
        if (rm_mid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_mid);
        }
        _argIndex = 42;
        // rm_dataInfo is bound as the caller's string without going through the data info
        // converter, yet the readers pass this column to findDataInfo.
        if (rm_dataInfo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_dataInfo);
        }
        _argIndex = 43;
        if (rm_action == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_action);
        }
        _argIndex = 44;
        if (rm_status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_status);
        }
        // Index 45 is the WHERE uuid; it is last because it is the final placeholder in the SQL.
        _argIndex = 45;
        _stmt.bindString(_argIndex, chatUuid);
        try {
          __db.beginTransaction();
          try {
            // The row count is ignored here too: if no chat has chatUuid, neither the unread count
            // nor the message changes.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Hands the statement back for reuse by later calls to updateDreamDetails.
          __preparedStmtOfUpdateMessageUnread.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Writes expertProfile_inSession and all nine session columns for one chat. inSession is a
   * primitive boolean, so it always gets 1 or 0; every session value except type may be null and
   * then clears its column.
   */
  @Override
  public Object updateDreamStatus(final String chatUuid, final boolean inSession,
      final String sessionChatUuid, final String conversationUuid, final Integer duration,
      final String startDate, final String status, final String stopDate, final String uuid,
      final Float pricePerMin, final String type, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The session statement is acquired before binding and released in the outer finally
        // block.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSession.acquire();
        int _argIndex = 1;
        // inSession true binds 1 and false binds 0 into the expert profile's inSession column at
        // index 1.
        final int _tmp = inSession ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (sessionChatUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, sessionChatUuid);
        }
        _argIndex = 3;
        if (conversationUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, conversationUuid);
        }
        _argIndex = 4;
        // duration is a boxed Integer: null writes NULL, and a value such as 300 binds 300.
        if (duration == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, duration);
        }
        _argIndex = 5;
        if (startDate == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, startDate);
        }
        _argIndex = 6;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, status);
        }
        _argIndex = 7;
        if (stopDate == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, stopDate);
        }
        _argIndex = 8;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uuid);
        }
        _argIndex = 9;
        // pricePerMin is a Float widened for bindDouble; null clears the column.
        if (pricePerMin == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindDouble(_argIndex, pricePerMin);
        }
        _argIndex = 10;
        // type is bound with bindString and no null check, so the session type column gets the
        // given string on every call.
        _stmt.bindString(_argIndex, type);
        _argIndex = 11;
        // The chat uuid fills placeholder 11, the WHERE filter.
        _stmt.bindString(_argIndex, chatUuid);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateSession.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Runs only the UPDATE statement: it rewrites the flattened message of an existing chat and
   * leaves unreadCount alone. No row is inserted when chatUuid matches nothing. Its indices are
   * one lower than in updateDreamDetails, for example message_uuid at 1 instead of 2.
   */
  @Override
  public Object upsertDream(final String chatUuid, final String messageUuid, final String creationDate,
      final String authorUuid, final String data, final String type, final boolean delivered,
      final boolean read, final boolean answered, final String messageChatUuid, final String mid,
      final String authorName, final String avatarUrl, final String status, final String di_dataUrl,
      final String di_customName, final Integer di_duration, final String di_extension, final Long di_size,
      final String di_previewUrl, final String di_mimeType, final String action_title, final String action_type,
      final Integer action_serviceId, final String action_category, final String action_description,
      final String action_image, final String action_expertFirstName, final String action_expertLastName,
      final Float action_price, final Boolean action_paid, final String rm_uuid, final String rm_creationDate,
      final String rm_authorUuid, final String rm_data, final String rm_type,
      final Boolean rm_delivered, final Boolean rm_read, final Boolean rm_answered,
      final String rm_chatUuid, final String rm_mid, final String rm_dataInfo,
      final String rm_action, final String rm_status, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Uses the message statement without unreadCount, so binding starts with the message uuid
        // at index 1.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessage.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, messageUuid);
        _argIndex = 2;
        _stmt.bindString(_argIndex, creationDate);
        _argIndex = 3;
        if (authorUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, authorUuid);
        }
        _argIndex = 4;
        if (data == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, data);
        }
        _argIndex = 5;
        // type is bound with no null check at index 5, as are messageUuid, creationDate,
        // messageChatUuid and status.
        _stmt.bindString(_argIndex, type);
        _argIndex = 6;
        final int _tmp = delivered ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 7;
        final int _tmp_1 = read ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        _argIndex = 8;
        final int _tmp_2 = answered ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_2);
        _argIndex = 9;
        _stmt.bindString(_argIndex, messageChatUuid);
        _argIndex = 10;
        if (mid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, mid);
        }
        _argIndex = 11;
        // status sits at index 11, after mid at 10, following the SQL column order rather than the
        // parameter list.
        _stmt.bindString(_argIndex, status);
        _argIndex = 12;
        if (authorName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, authorName);
        }
        _argIndex = 13;
        if (avatarUrl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, avatarUrl);
        }
        _argIndex = 14;
        if (di_dataUrl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, di_dataUrl);
        }
        _argIndex = 15;
        if (di_customName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, di_customName);
        }
        _argIndex = 16;
        if (di_duration == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, di_duration);
        }
        _argIndex = 17;
        if (di_extension == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, di_extension);
        }
        _argIndex = 18;
        if (di_size == null) {
          _stmt.bindNull(_argIndex);
        } else {
          // di_size is a boxed Long and is bound as is; null clears message_dataInfo_size.
          _stmt.bindLong(_argIndex, di_size);
        }
        _argIndex = 19;
        if (di_previewUrl == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, di_previewUrl);
        }
        _argIndex = 20;
        if (di_mimeType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, di_mimeType);
        }
        _argIndex = 21;
        if (action_title == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_title);
        }
        _argIndex = 22;
        if (action_type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_type);
        }
        _argIndex = 23;
        if (action_serviceId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, action_serviceId);
        }
        _argIndex = 24;
        if (action_category == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_category);
        }
        _argIndex = 25;
        if (action_description == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_description);
        }
        _argIndex = 26;
        if (action_image == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_image);
        }
        _argIndex = 27;
        if (action_expertFirstName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_expertFirstName);
        }
        _argIndex = 28;
        if (action_expertLastName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, action_expertLastName);
        }
        _argIndex = 29;
        if (action_price == null) {
          _stmt.bindNull(_argIndex);
        } else {
          // action_price is widened from float to double here, the same as in updateDreamDetails.
          _stmt.bindDouble(_argIndex, action_price);
        }
        _argIndex = 30;
        final Integer _tmp_3;
        if (action_paid == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = action_paid ? 1 : 0;
        }
        if (_tmp_3 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_3);
        }
        _argIndex = 31;
        if (rm_uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_uuid);
        }
        _argIndex = 32;
        if (rm_creationDate == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_creationDate);
        }
        _argIndex = 33;
        if (rm_authorUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_authorUuid);
        }
        _argIndex = 34;
        if (rm_data == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_data);
        }
        _argIndex = 35;
        if (rm_type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_type);
        }
        _argIndex = 36;
        // The replied flags are again nullable: null binds NULL, true binds 1 and false binds 0.
        final Integer _tmp_4;
        if (rm_delivered == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = rm_delivered ? 1 : 0;
        }
        if (_tmp_4 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_4);
        }
        _argIndex = 37;
        final Integer _tmp_5;
        if (rm_read == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = rm_read ? 1 : 0;
        }
        if (_tmp_5 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_5);
        }
        _argIndex = 38;
        final Integer _tmp_6;
        if (rm_answered == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = rm_answered ? 1 : 0;
        }
        if (_tmp_6 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp_6);
        }
        _argIndex = 39;
        if (rm_chatUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_chatUuid);
        }
        _argIndex = 40;
        if (rm_mid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_mid);
        }
        _argIndex = 41;
        if (rm_dataInfo == null) {
          _stmt.bindNull(_argIndex);
        } else {
          // rm_dataInfo is written as the caller's text, not through the converter, the same as in
          // updateDreamDetails.
          _stmt.bindString(_argIndex, rm_dataInfo);
        }
        _argIndex = 42;
        if (rm_action == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_action);
        }
        _argIndex = 43;
        if (rm_status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, rm_status);
        }
        _argIndex = 44;
        // Index 44 is the uuid filter, the last placeholder of the message statement.
        _stmt.bindString(_argIndex, chatUuid);
        try {
          __db.beginTransaction();
          try {
            // The affected-row count is ignored, so a missing chat is not reported to the caller.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Releases the shared message statement whether the update committed or threw.
          __preparedStmtOfUpdateMessage.release(_stmt);
        }
      }
    }, continuation);
  }
}
