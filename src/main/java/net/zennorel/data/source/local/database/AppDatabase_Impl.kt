/*
 * Opens, builds, checks and empties the app's local SQLite database through Room, and hands out
 * one data-access object per domain. createOpenHelper wraps a RoomOpenHelper delegate whose
 * callbacks create eight tables plus room_master_table, drop them on a destructive migration,
 * forward lifecycle events to registered callbacks, and compare each live table with an expected
 * column map after migrations. createInvalidationTracker names the same eight tables so observers
 * hear of writes, and clearAllTables empties them in one transaction. The seven DAO getters each
 * build their object lazily on first use, passing this database so every DAO shares its open
 * helper and transaction state.
 */
package net.zennorel.data.source.local.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.Collections

/**
 * Concrete AppDatabase that supplies what RoomDatabase asks for: the open helper with its schema
 * callbacks, the invalidation tracker, a full table wipe, converter and auto-migration metadata,
 * and the DAO instances.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO field is a Kotlin lazy, whose default mode synchronizes the first initialisation, so
   * concurrent first calls still end with one instance per database. Passing this lets the DAO run
   * its queries and transactions through this database's helper; getCountriesDao returns this one
   * typed as TagDao.
   */
  private val _countriesDao: Lazy<TagDao> = lazy {
    CountryIsoDaoImpl(this)
  }

  /**
   * Backs getChatDao, which exposes it typed as DreamDao; built as ChatResponseDaoImpl on the
   * first call and reused after.
   */
  private val _chatDao: Lazy<DreamDao> = lazy {
    ChatResponseDaoImpl(this)
  }

  /**
   * Backs getDreamDao, which exposes it typed as SessionDao; built as DreamResponseDaoImpl on the
   * first call and reused after.
   */
  private val _dreamDao: Lazy<SessionDao> = lazy {
    DreamResponseDaoImpl(this)
  }

  /**
   * Backs getProfileDao; ProfileDaoImpl is built on the first call and the same instance is
   * returned on every later call.
   */
  private val _profileDao: Lazy<ProfileDao> = lazy {
    ProfileDaoImpl(this)
  }

  /**
   * Backs getMessageDao, which exposes it typed as UserDao; built as MessageResponseDaoImpl on the
   * first call and reused after.
   */
  private val _messageDao: Lazy<UserDao> = lazy {
    MessageResponseDaoImpl(this)
  }

  /**
   * Backs getPurchaseDao, which exposes it typed as NotificationDao; built as
   * UnsentPurchaseDaoImpl on the first call and reused after.
   */
  private val _purchaseDao: Lazy<NotificationDao> = lazy {
    UnsentPurchaseDaoImpl(this)
  }

  /**
   * Backs getHoroscopeDao, which exposes it typed as ArticleDao; built as ZodiacSignDaoImpl on the
   * first call and reused after.
   */
  private val _horoscopeDao: Lazy<ArticleDao> = lazy {
    ZodiacSignDaoImpl(this)
  }

  /**
   * RoomDatabase calls this while it is initialised from the builder's configuration. The returned
   * helper does not touch the file yet; the delegate callbacks below run on the first readable or
   * writable access, when SQLite reports the database as new, older or merely opened. The two hash
   * strings passed at the end are the current and the legacy identity hash that RoomOpenHelper
   * accepts.
   */
  public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // Schema version 32; the identity hash is checked against room_master_table on open.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(32) {
      // Runs for a new database and again right after dropAllTables on a destructive migration; IF
      // NOT EXISTS keeps a statement from failing when its table is already present. Names, types
      // and NOT NULL flags here must agree with the maps built in onValidateSchema, or the schema
      // check after a migration reports a mismatch.
      public override fun createAllTables(connection: SupportSQLiteDatabase) {
        // The only table with AUTOINCREMENT: SQLite then never reuses the id of a deleted row and
        // keeps the highest id in sqlite_sequence, which a plain DELETE FROM does not reset, so
        // ids keep rising after clearAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `CountryIsoResponse` (`code` TEXT NOT NULL, `isoCode2` TEXT NOT NULL, `isoCode3` TEXT NOT NULL, `country` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        // Keyed by the text uuid. The zodiac_ pair is a flattened nested value; both of its
        // columns accept NULL, so a profile row can be stored without it. Only uuid, status and
        // role are NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `BaseProfile` (`uuid` TEXT NOT NULL, `nickname` TEXT, `phoneNumber` TEXT, `avatarUrl` TEXT, `status` TEXT NOT NULL, `email` TEXT, `questionnaireStatus` TEXT, `role` TEXT NOT NULL, `isInitTherapy` INTEGER, `paymentRequired` INTEGER, `balanceType` TEXT, `toolbarImage` TEXT, `birthday` TEXT, `emailOptIn` INTEGER, `zodiac_id` INTEGER, `zodiac_name` TEXT, PRIMARY KEY(`uuid`))")
        // One row per chat with its two profiles, last message, replied message and session
        // flattened into prefixed columns. Only columns outside the message_ and session_ groups
        // carry NOT NULL, so a chat row can hold no last message and no session. The replied
        // message's dataInfo and action are single TEXT columns, unlike the flattened
        // message_dataInfo_ and message_action_ groups.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ChatResponse` (`uuid` TEXT NOT NULL, `unreadCount` INTEGER NOT NULL, `chatLimitType` TEXT, `lastActivityDate` TEXT NOT NULL, `messageLengthLimit` INTEGER NOT NULL, `blocked` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `userCleared` INTEGER NOT NULL, `userClearDate` TEXT, `mute` INTEGER NOT NULL, `conversation_status` TEXT NOT NULL, `userProfile_profileUuid` TEXT NOT NULL, `userProfile_imageProfileUrl` TEXT, `userProfile_firstName` TEXT, `userProfile_lastName` TEXT, `userProfile_nickname` TEXT, `userProfile_online` INTEGER NOT NULL, `userProfile_inSession` INTEGER NOT NULL, `userProfile_limitType` TEXT, `userProfile_remainLimit` INTEGER, `userProfile_limitBlock` TEXT, `userProfile_spammer` INTEGER NOT NULL, `expertProfile_profileUuid` TEXT NOT NULL, `expertProfile_imageProfileUrl` TEXT, `expertProfile_firstName` TEXT, `expertProfile_lastName` TEXT, `expertProfile_nickname` TEXT, `expertProfile_online` INTEGER NOT NULL, `expertProfile_inSession` INTEGER NOT NULL, `expertProfile_limitType` TEXT, `expertProfile_remainLimit` INTEGER, `expertProfile_limitBlock` TEXT, `expertProfile_spammer` INTEGER NOT NULL, `message_uuid` TEXT, `message_creationDate` TEXT, `message_authorUuid` TEXT, `message_data` TEXT, `message_type` TEXT, `message_delivered` INTEGER, `message_read` INTEGER, `message_answered` INTEGER, `message_chatUuid` TEXT, `message_mid` TEXT, `message_status` TEXT, `message_authorName` TEXT, `message_avatarUrl` TEXT, `message_dataInfo_dataUrl` TEXT, `message_dataInfo_customName` TEXT, `message_dataInfo_duration` INTEGER, `message_dataInfo_extension` TEXT, `message_dataInfo_size` INTEGER, `message_dataInfo_previewUrl` TEXT, `message_dataInfo_mimeType` TEXT, `message_dataInfo_ratio` REAL, `message_action_title` TEXT, `message_action_type` TEXT, `message_action_serviceId` INTEGER, `message_action_category` TEXT, `message_action_description` TEXT, `message_action_image` TEXT, `message_action_expertFirstName` TEXT, `message_action_expertLastName` TEXT, `message_action_price` REAL, `message_action_paid` INTEGER, `message_repliedMessage_uuid` TEXT, `message_repliedMessage_creationDate` TEXT, `message_repliedMessage_authorUuid` TEXT, `message_repliedMessage_data` TEXT, `message_repliedMessage_type` TEXT, `message_repliedMessage_delivered` INTEGER, `message_repliedMessage_read` INTEGER, `message_repliedMessage_answered` INTEGER, `message_repliedMessage_chatUuid` TEXT, `message_repliedMessage_mid` TEXT, `message_repliedMessage_dataInfo` TEXT, `message_repliedMessage_action` TEXT, `message_repliedMessage_status` TEXT, `session_chatUuid` TEXT, `session_conversationUuid` TEXT, `session_duration` INTEGER, `session_startDate` TEXT, `session_status` TEXT, `session_stopDate` TEXT, `session_uuid` TEXT, `session_pricePerMin` REAL, `session_type` TEXT, PRIMARY KEY(`uuid`))")
        // Keyed by token, so a second row with the same token violates the primary key; how such
        // an insert is resolved rests with the DAO's insert statement. purchaseTime is stored as
        // an INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `UnsentPurchase` (`token` TEXT NOT NULL, `sku` TEXT NOT NULL, `purchaseTime` INTEGER NOT NULL, PRIMARY KEY(`token`))")
        // Same field layout as the message_ group of ChatResponse without the prefix, but here
        // creationDate, type, delivered, read, answered, chatUuid and status are NOT NULL, so a
        // stored message must carry all of them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `MessageResponse` (`uuid` TEXT NOT NULL, `creationDate` TEXT NOT NULL, `authorUuid` TEXT, `data` TEXT, `type` TEXT NOT NULL, `delivered` INTEGER NOT NULL, `read` INTEGER NOT NULL, `answered` INTEGER NOT NULL, `chatUuid` TEXT NOT NULL, `mid` TEXT, `status` TEXT NOT NULL, `authorName` TEXT, `avatarUrl` TEXT, `dataInfo_dataUrl` TEXT, `dataInfo_customName` TEXT, `dataInfo_duration` INTEGER, `dataInfo_extension` TEXT, `dataInfo_size` INTEGER, `dataInfo_previewUrl` TEXT, `dataInfo_mimeType` TEXT, `dataInfo_ratio` REAL, `action_title` TEXT, `action_type` TEXT, `action_serviceId` INTEGER, `action_category` TEXT, `action_description` TEXT, `action_image` TEXT, `action_expertFirstName` TEXT, `action_expertLastName` TEXT, `action_price` REAL, `action_paid` INTEGER, `repliedMessage_uuid` TEXT, `repliedMessage_creationDate` TEXT, `repliedMessage_authorUuid` TEXT, `repliedMessage_data` TEXT, `repliedMessage_type` TEXT, `repliedMessage_delivered` INTEGER, `repliedMessage_read` INTEGER, `repliedMessage_answered` INTEGER, `repliedMessage_chatUuid` TEXT, `repliedMessage_mid` TEXT, `repliedMessage_dataInfo` TEXT, `repliedMessage_action` TEXT, `repliedMessage_status` TEXT, PRIMARY KEY(`uuid`))")
        // One counter row per expertUuid; the key allows at most one viewCount per expert.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ProfileViews` (`expertUuid` TEXT NOT NULL, `viewCount` INTEGER NOT NULL, PRIMARY KEY(`expertUuid`))")
        // Keyed by a caller-supplied INTEGER id without AUTOINCREMENT. The assessment_ and chat_
        // groups are flattened nested values whose columns all accept NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `DreamResponse` (`id` INTEGER NOT NULL, `date` TEXT NOT NULL, `interpretation` TEXT, `prompt` TEXT NOT NULL, `image` TEXT, `state` INTEGER NOT NULL, `shareImage` TEXT, `createdAt` TEXT NOT NULL, `assessment_mood` INTEGER, `assessment_sleepQuality` INTEGER, `assessment_clarityOfDream` INTEGER, `chat_uuid` TEXT, `chat_expert` TEXT, PRIMARY KEY(`id`))")
        // Every column is NOT NULL; each sign's date range is stored as four integers, a month and
        // a day for each end.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ZodiacSignResponse` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `icon` TEXT NOT NULL, `image` TEXT NOT NULL, `dateFrom_month` INTEGER NOT NULL, `dateFrom_day` INTEGER NOT NULL, `dateTo_month` INTEGER NOT NULL, `dateTo_day` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Room's bookkeeping table; it is not in the invalidation tracker's list nor in
        // dropAllTables, so it survives a destructive migration and is rewritten by the next
        // statement.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // RoomOpenHelper reads this row on every open and compares it with the hashes passed to
        // its constructor; if it matches neither, the open stops. INSERT OR REPLACE overwrites the
        // single row, so rerunning createAllTables leaves one current hash instead of failing on
        // the key.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '51d047ae414e58d3b3e4a83359904f05')")
      }

      // Used when an upgrade has no migration path and destructive fallback is allowed;
      // createAllTables runs right after, so every stored row in these eight tables is lost. The
      // order of the drops does not matter, since no table declares a foreign key.
      public override fun dropAllTables(connection: SupportSQLiteDatabase) {
        connection.execSQL("DROP TABLE IF EXISTS `CountryIsoResponse`")
        connection.execSQL("DROP TABLE IF EXISTS `BaseProfile`")
        connection.execSQL("DROP TABLE IF EXISTS `ChatResponse`")
        connection.execSQL("DROP TABLE IF EXISTS `UnsentPurchase`")
        connection.execSQL("DROP TABLE IF EXISTS `MessageResponse`")
        connection.execSQL("DROP TABLE IF EXISTS `ProfileViews`")
        connection.execSQL("DROP TABLE IF EXISTS `DreamResponse`")
        connection.execSQL("DROP TABLE IF EXISTS `ZodiacSignResponse`")
        // Copied into a local val so the nullable field can be smart-cast for the loop; mCallbacks
        // is null when the builder registered no callbacks. Listeners are told after the drops and
        // before the tables are recreated.
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onDestructiveMigration(connection)
          }
        }
      }

      // Runs once for a new database after createAllTables; it only forwards the event, in
      // registration order, to each callback added on the builder.
      public override fun onCreate(connection: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onCreate(connection)
          }
        }
      }

      // Runs on every open after creation or migration. mDatabase is set before the tracker is
      // initialised so the tracker works on this connection, and user callbacks run last so
      // queries they issue already find invalidation tracking in place.
      public override fun onOpen(connection: SupportSQLiteDatabase) {
        mDatabase = connection
        internalInitInvalidationTracker(connection)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onOpen(connection)
          }
        }
      }

      // Runs before any migration step. dropFtsSyncTriggers removes Room's FTS content-sync
      // triggers so migrations can alter tables without them firing; this schema's shadow table
      // map is empty.
      public override fun onPreMigrate(connection: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(connection)
      }

      // Runs after migrations to prove the migrated file matches the entities. For each of the
      // eight tables it builds the expected TableInfo, reads the live one and returns at the first
      // difference, so a failure message names only the first mismatched table in this order.
      public override fun onValidateSchema(connection: SupportSQLiteDatabase):
          RoomOpenHelper.ValidationResult {
        // TableInfo.Column takes the name, the declared type, notNull, the primary key position (0
        // when not in the key, 1 for the first key column), a default value and an origin flag.
        // Example: id is INTEGER, notNull true, position 1, matching `id` INTEGER PRIMARY KEY
        // AUTOINCREMENT NOT NULL in createAllTables.
        val _columnsCountryIsoResponse: MutableMap<String, TableInfo.Column> = HashMap()
        _columnsCountryIsoResponse.put("code", TableInfo.Column("code", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCountryIsoResponse.put("isoCode2", TableInfo.Column("isoCode2", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCountryIsoResponse.put("isoCode3", TableInfo.Column("isoCode3", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCountryIsoResponse.put("country", TableInfo.Column("country", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCountryIsoResponse.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Both sets stay empty because the table declares no foreign keys or indices. read
        // collects the live ones too, so an index added in SQL without being added here makes the
        // comparison fail.
        val _foreignKeysCountryIsoResponse: MutableSet<TableInfo.ForeignKey> = HashSet()
        val _indicesCountryIsoResponse: MutableSet<TableInfo.Index> = HashSet()
        val _infoCountryIsoResponse: TableInfo = TableInfo("CountryIsoResponse",
            _columnsCountryIsoResponse, _foreignKeysCountryIsoResponse,
            _indicesCountryIsoResponse)
        val _existingCountryIsoResponse: TableInfo = read(connection, "CountryIsoResponse")
        // Columns are compared by name through the map, so column order in the CREATE statement
        // does not matter; what must agree is each name, the type affinity, the not-null flag and
        // the key position.
        if (!_infoCountryIsoResponse.equals(_existingCountryIsoResponse)) {
          // The message gives the entity class, then the expected and found TableInfo text.
          // RoomOpenHelper turns a false result into an exception, so the open fails with this
          // text and the database cannot be used.
          return RoomOpenHelper.ValidationResult(false,
              """
              |CountryIsoResponse(net.zennorel.data.model.countries.CountryIsoResponse).
              | Expected:
              |""".trimMargin() + _infoCountryIsoResponse + """
              |
              | Found:
              |""".trimMargin() + _existingCountryIsoResponse)
        }
        // uuid is the only key column, at position 1; of the other fifteen columns only status and
        // role have notNull true, matching the BaseProfile CREATE statement.
        val _columnsBaseProfile: MutableMap<String, TableInfo.Column> = HashMap()
        _columnsBaseProfile.put("uuid", TableInfo.Column("uuid", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("nickname", TableInfo.Column("nickname", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("phoneNumber", TableInfo.Column("phoneNumber", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("email", TableInfo.Column("email", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("questionnaireStatus", TableInfo.Column("questionnaireStatus",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("role", TableInfo.Column("role", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("isInitTherapy", TableInfo.Column("isInitTherapy", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("paymentRequired", TableInfo.Column("paymentRequired", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("balanceType", TableInfo.Column("balanceType", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("toolbarImage", TableInfo.Column("toolbarImage", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("birthday", TableInfo.Column("birthday", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("emailOptIn", TableInfo.Column("emailOptIn", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // zodiac_id and zodiac_name both have notNull false, matching the nullable nested value in
        // the CREATE statement; making either NOT NULL in only one of the two places makes
        // validation fail.
        _columnsBaseProfile.put("zodiac_id", TableInfo.Column("zodiac_id", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBaseProfile.put("zodiac_name", TableInfo.Column("zodiac_name", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBaseProfile: MutableSet<TableInfo.ForeignKey> = HashSet()
        val _indicesBaseProfile: MutableSet<TableInfo.Index> = HashSet()
        val _infoBaseProfile: TableInfo = TableInfo("BaseProfile", _columnsBaseProfile,
            _foreignKeysBaseProfile, _indicesBaseProfile)
        val _existingBaseProfile: TableInfo = read(connection, "BaseProfile")
        if (!_infoBaseProfile.equals(_existingBaseProfile)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |BaseProfile(net.zennorel.data.model.profile.BaseProfile).
              | Expected:
              |""".trimMargin() + _infoBaseProfile + """
              |
              | Found:
              |""".trimMargin() + _existingBaseProfile)
        }
        // This map must list all 87 columns of the ChatResponse CREATE statement; one missing or
        // extra key makes it differ from what read returns, and the whole open fails.
        val _columnsChatResponse: MutableMap<String, TableInfo.Column> = HashMap()
        _columnsChatResponse.put("uuid", TableInfo.Column("uuid", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("unreadCount", TableInfo.Column("unreadCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("chatLimitType", TableInfo.Column("chatLimitType", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("lastActivityDate", TableInfo.Column("lastActivityDate", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("messageLengthLimit", TableInfo.Column("messageLengthLimit",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("blocked", TableInfo.Column("blocked", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("hidden", TableInfo.Column("hidden", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("userCleared", TableInfo.Column("userCleared", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("userClearDate", TableInfo.Column("userClearDate", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("mute", TableInfo.Column("mute", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("conversation_status", TableInfo.Column("conversation_status",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The two profileUuid columns, userProfile_ and expertProfile_, are the only text columns
        // of the profile groups with notNull true, so every chat row must name both participants.
        _columnsChatResponse.put("userProfile_profileUuid", TableInfo.Column("userProfile_profileUuid",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("userProfile_imageProfileUrl",
            TableInfo.Column("userProfile_imageProfileUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("userProfile_firstName", TableInfo.Column("userProfile_firstName",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("userProfile_lastName", TableInfo.Column("userProfile_lastName",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("userProfile_nickname", TableInfo.Column("userProfile_nickname",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // online, inSession and spammer are notNull true in both profile groups, while limitType,
        // remainLimit and limitBlock accept NULL.
        _columnsChatResponse.put("userProfile_online", TableInfo.Column("userProfile_online",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("userProfile_inSession", TableInfo.Column("userProfile_inSession",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("userProfile_limitType", TableInfo.Column("userProfile_limitType",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("userProfile_remainLimit",
            TableInfo.Column("userProfile_remainLimit", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("userProfile_limitBlock", TableInfo.Column("userProfile_limitBlock",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("userProfile_spammer", TableInfo.Column("userProfile_spammer",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("expertProfile_profileUuid",
            TableInfo.Column("expertProfile_profileUuid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("expertProfile_imageProfileUrl",
            TableInfo.Column("expertProfile_imageProfileUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("expertProfile_firstName",
            TableInfo.Column("expertProfile_firstName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("expertProfile_lastName",
            TableInfo.Column("expertProfile_lastName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("expertProfile_nickname",
            TableInfo.Column("expertProfile_nickname", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("expertProfile_online", TableInfo.Column("expertProfile_online",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("expertProfile_inSession",
            TableInfo.Column("expertProfile_inSession", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("expertProfile_limitType",
            TableInfo.Column("expertProfile_limitType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("expertProfile_remainLimit",
            TableInfo.Column("expertProfile_remainLimit", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("expertProfile_limitBlock",
            TableInfo.Column("expertProfile_limitBlock", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("expertProfile_spammer",
            TableInfo.Column("expertProfile_spammer", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Every message_ column, including the nested dataInfo, action and repliedMessage groups,
        // has notNull false; this is what lets a chat row exist with no last message.
        _columnsChatResponse.put("message_uuid", TableInfo.Column("message_uuid", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_creationDate", TableInfo.Column("message_creationDate",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_authorUuid", TableInfo.Column("message_authorUuid",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_data", TableInfo.Column("message_data", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_type", TableInfo.Column("message_type", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_delivered", TableInfo.Column("message_delivered",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_read", TableInfo.Column("message_read", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_answered", TableInfo.Column("message_answered", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_chatUuid", TableInfo.Column("message_chatUuid", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_mid", TableInfo.Column("message_mid", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_status", TableInfo.Column("message_status", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_authorName", TableInfo.Column("message_authorName",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_avatarUrl", TableInfo.Column("message_avatarUrl", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_dataInfo_dataUrl",
            TableInfo.Column("message_dataInfo_dataUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_dataInfo_customName",
            TableInfo.Column("message_dataInfo_customName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_dataInfo_duration",
            TableInfo.Column("message_dataInfo_duration", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_dataInfo_extension",
            TableInfo.Column("message_dataInfo_extension", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_dataInfo_size",
            TableInfo.Column("message_dataInfo_size", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_dataInfo_previewUrl",
            TableInfo.Column("message_dataInfo_previewUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_dataInfo_mimeType",
            TableInfo.Column("message_dataInfo_mimeType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_dataInfo_ratio",
            TableInfo.Column("message_dataInfo_ratio", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_action_title", TableInfo.Column("message_action_title",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_action_type", TableInfo.Column("message_action_type",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_action_serviceId",
            TableInfo.Column("message_action_serviceId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_action_category",
            TableInfo.Column("message_action_category", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_action_description",
            TableInfo.Column("message_action_description", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_action_image", TableInfo.Column("message_action_image",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_action_expertFirstName",
            TableInfo.Column("message_action_expertFirstName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_action_expertLastName",
            TableInfo.Column("message_action_expertLastName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_action_price", TableInfo.Column("message_action_price",
            "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_action_paid", TableInfo.Column("message_action_paid",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_repliedMessage_uuid",
            TableInfo.Column("message_repliedMessage_uuid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_repliedMessage_creationDate",
            TableInfo.Column("message_repliedMessage_creationDate", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_repliedMessage_authorUuid",
            TableInfo.Column("message_repliedMessage_authorUuid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_repliedMessage_data",
            TableInfo.Column("message_repliedMessage_data", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_repliedMessage_type",
            TableInfo.Column("message_repliedMessage_type", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_repliedMessage_delivered",
            TableInfo.Column("message_repliedMessage_delivered", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_repliedMessage_read",
            TableInfo.Column("message_repliedMessage_read", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_repliedMessage_answered",
            TableInfo.Column("message_repliedMessage_answered", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_repliedMessage_chatUuid",
            TableInfo.Column("message_repliedMessage_chatUuid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_repliedMessage_mid",
            TableInfo.Column("message_repliedMessage_mid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The replied message's dataInfo and action are checked as single TEXT columns, as
        // declared in the CREATE statement, not as flattened groups.
        _columnsChatResponse.put("message_repliedMessage_dataInfo",
            TableInfo.Column("message_repliedMessage_dataInfo", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_repliedMessage_action",
            TableInfo.Column("message_repliedMessage_action", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("message_repliedMessage_status",
            TableInfo.Column("message_repliedMessage_status", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // All nine session_ columns have notNull false, so a chat row may also carry no session.
        _columnsChatResponse.put("session_chatUuid", TableInfo.Column("session_chatUuid", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("session_conversationUuid",
            TableInfo.Column("session_conversationUuid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("session_duration", TableInfo.Column("session_duration", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("session_startDate", TableInfo.Column("session_startDate", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("session_status", TableInfo.Column("session_status", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("session_stopDate", TableInfo.Column("session_stopDate", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("session_uuid", TableInfo.Column("session_uuid", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("session_pricePerMin", TableInfo.Column("session_pricePerMin",
            "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatResponse.put("session_type", TableInfo.Column("session_type", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChatResponse: MutableSet<TableInfo.ForeignKey> = HashSet()
        val _indicesChatResponse: MutableSet<TableInfo.Index> = HashSet()
        val _infoChatResponse: TableInfo = TableInfo("ChatResponse", _columnsChatResponse,
            _foreignKeysChatResponse, _indicesChatResponse)
        val _existingChatResponse: TableInfo = read(connection, "ChatResponse")
        if (!_infoChatResponse.equals(_existingChatResponse)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |ChatResponse(net.zennorel.data.model.chat.ChatResponse).
              | Expected:
              |""".trimMargin() + _infoChatResponse + """
              |
              | Found:
              |""".trimMargin() + _existingChatResponse)
        }
        // token is the single key column at position 1; sku and purchaseTime must also be
        // non-null.
        val _columnsUnsentPurchase: MutableMap<String, TableInfo.Column> = HashMap()
        _columnsUnsentPurchase.put("token", TableInfo.Column("token", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUnsentPurchase.put("sku", TableInfo.Column("sku", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUnsentPurchase.put("purchaseTime", TableInfo.Column("purchaseTime", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUnsentPurchase: MutableSet<TableInfo.ForeignKey> = HashSet()
        val _indicesUnsentPurchase: MutableSet<TableInfo.Index> = HashSet()
        val _infoUnsentPurchase: TableInfo = TableInfo("UnsentPurchase", _columnsUnsentPurchase,
            _foreignKeysUnsentPurchase, _indicesUnsentPurchase)
        val _existingUnsentPurchase: TableInfo = read(connection, "UnsentPurchase")
        if (!_infoUnsentPurchase.equals(_existingUnsentPurchase)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |UnsentPurchase(net.zennorel.data.model.payment.UnsentPurchase).
              | Expected:
              |""".trimMargin() + _infoUnsentPurchase + """
              |
              | Found:
              |""".trimMargin() + _existingUnsentPurchase)
        }
        // Same names as the message_ group of ChatResponse without the prefix, but seven of these
        // columns, creationDate, type, delivered, read, answered, chatUuid and status, are notNull
        // true here besides the uuid key.
        val _columnsMessageResponse: MutableMap<String, TableInfo.Column> = HashMap()
        _columnsMessageResponse.put("uuid", TableInfo.Column("uuid", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("creationDate", TableInfo.Column("creationDate", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("authorUuid", TableInfo.Column("authorUuid", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("data", TableInfo.Column("data", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("delivered", TableInfo.Column("delivered", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("read", TableInfo.Column("read", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("answered", TableInfo.Column("answered", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("chatUuid", TableInfo.Column("chatUuid", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("mid", TableInfo.Column("mid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("authorName", TableInfo.Column("authorName", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("dataInfo_dataUrl", TableInfo.Column("dataInfo_dataUrl", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("dataInfo_customName",
            TableInfo.Column("dataInfo_customName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("dataInfo_duration", TableInfo.Column("dataInfo_duration",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("dataInfo_extension", TableInfo.Column("dataInfo_extension",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("dataInfo_size", TableInfo.Column("dataInfo_size", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("dataInfo_previewUrl", TableInfo.Column("dataInfo_previewUrl",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("dataInfo_mimeType", TableInfo.Column("dataInfo_mimeType",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("dataInfo_ratio", TableInfo.Column("dataInfo_ratio", "REAL",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("action_title", TableInfo.Column("action_title", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("action_type", TableInfo.Column("action_type", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("action_serviceId", TableInfo.Column("action_serviceId",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("action_category", TableInfo.Column("action_category", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("action_description", TableInfo.Column("action_description",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("action_image", TableInfo.Column("action_image", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("action_expertFirstName",
            TableInfo.Column("action_expertFirstName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("action_expertLastName",
            TableInfo.Column("action_expertLastName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("action_price", TableInfo.Column("action_price", "REAL", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("action_paid", TableInfo.Column("action_paid", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("repliedMessage_uuid",
            TableInfo.Column("repliedMessage_uuid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("repliedMessage_creationDate",
            TableInfo.Column("repliedMessage_creationDate", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("repliedMessage_authorUuid",
            TableInfo.Column("repliedMessage_authorUuid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("repliedMessage_data",
            TableInfo.Column("repliedMessage_data", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("repliedMessage_type",
            TableInfo.Column("repliedMessage_type", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("repliedMessage_delivered",
            TableInfo.Column("repliedMessage_delivered", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("repliedMessage_read",
            TableInfo.Column("repliedMessage_read", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("repliedMessage_answered",
            TableInfo.Column("repliedMessage_answered", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("repliedMessage_chatUuid",
            TableInfo.Column("repliedMessage_chatUuid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("repliedMessage_mid", TableInfo.Column("repliedMessage_mid",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("repliedMessage_dataInfo",
            TableInfo.Column("repliedMessage_dataInfo", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("repliedMessage_action",
            TableInfo.Column("repliedMessage_action", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMessageResponse.put("repliedMessage_status",
            TableInfo.Column("repliedMessage_status", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMessageResponse: MutableSet<TableInfo.ForeignKey> = HashSet()
        val _indicesMessageResponse: MutableSet<TableInfo.Index> = HashSet()
        val _infoMessageResponse: TableInfo = TableInfo("MessageResponse", _columnsMessageResponse,
            _foreignKeysMessageResponse, _indicesMessageResponse)
        val _existingMessageResponse: TableInfo = read(connection, "MessageResponse")
        if (!_infoMessageResponse.equals(_existingMessageResponse)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |MessageResponse(net.zennorel.data.model.chat.message.MessageResponse).
              | Expected:
              |""".trimMargin() + _infoMessageResponse + """
              |
              | Found:
              |""".trimMargin() + _existingMessageResponse)
        }
        // expertUuid at position 1 is the key; viewCount is a non-null INTEGER.
        val _columnsProfileViews: MutableMap<String, TableInfo.Column> = HashMap()
        _columnsProfileViews.put("expertUuid", TableInfo.Column("expertUuid", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfileViews.put("viewCount", TableInfo.Column("viewCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysProfileViews: MutableSet<TableInfo.ForeignKey> = HashSet()
        val _indicesProfileViews: MutableSet<TableInfo.Index> = HashSet()
        val _infoProfileViews: TableInfo = TableInfo("ProfileViews", _columnsProfileViews,
            _foreignKeysProfileViews, _indicesProfileViews)
        val _existingProfileViews: TableInfo = read(connection, "ProfileViews")
        if (!_infoProfileViews.equals(_existingProfileViews)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |ProfileViews(net.zennorel.data.model.profile.ProfileViews).
              | Expected:
              |""".trimMargin() + _infoProfileViews + """
              |
              | Found:
              |""".trimMargin() + _existingProfileViews)
        }
        // id is the key at position 1 with no autoincrement in the expected info; date, prompt,
        // state and createdAt are the non-null columns besides it.
        val _columnsDreamResponse: MutableMap<String, TableInfo.Column> = HashMap()
        _columnsDreamResponse.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDreamResponse.put("date", TableInfo.Column("date", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDreamResponse.put("interpretation", TableInfo.Column("interpretation", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDreamResponse.put("prompt", TableInfo.Column("prompt", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDreamResponse.put("image", TableInfo.Column("image", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDreamResponse.put("state", TableInfo.Column("state", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDreamResponse.put("shareImage", TableInfo.Column("shareImage", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDreamResponse.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The three assessment_ columns and the two chat_ columns below are all notNull false,
        // matching the nullable nested values in the CREATE statement.
        _columnsDreamResponse.put("assessment_mood", TableInfo.Column("assessment_mood", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDreamResponse.put("assessment_sleepQuality",
            TableInfo.Column("assessment_sleepQuality", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDreamResponse.put("assessment_clarityOfDream",
            TableInfo.Column("assessment_clarityOfDream", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDreamResponse.put("chat_uuid", TableInfo.Column("chat_uuid", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDreamResponse.put("chat_expert", TableInfo.Column("chat_expert", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDreamResponse: MutableSet<TableInfo.ForeignKey> = HashSet()
        val _indicesDreamResponse: MutableSet<TableInfo.Index> = HashSet()
        val _infoDreamResponse: TableInfo = TableInfo("DreamResponse", _columnsDreamResponse,
            _foreignKeysDreamResponse, _indicesDreamResponse)
        val _existingDreamResponse: TableInfo = read(connection, "DreamResponse")
        if (!_infoDreamResponse.equals(_existingDreamResponse)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |DreamResponse(net.zennorel.data.model.garrodex.DreamResponse).
              | Expected:
              |""".trimMargin() + _infoDreamResponse + """
              |
              | Found:
              |""".trimMargin() + _existingDreamResponse)
        }
        // All eight columns have notNull true, with id alone at key position 1.
        val _columnsZodiacSignResponse: MutableMap<String, TableInfo.Column> = HashMap()
        _columnsZodiacSignResponse.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsZodiacSignResponse.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsZodiacSignResponse.put("icon", TableInfo.Column("icon", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsZodiacSignResponse.put("image", TableInfo.Column("image", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsZodiacSignResponse.put("dateFrom_month", TableInfo.Column("dateFrom_month",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsZodiacSignResponse.put("dateFrom_day", TableInfo.Column("dateFrom_day", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsZodiacSignResponse.put("dateTo_month", TableInfo.Column("dateTo_month", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsZodiacSignResponse.put("dateTo_day", TableInfo.Column("dateTo_day", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysZodiacSignResponse: MutableSet<TableInfo.ForeignKey> = HashSet()
        val _indicesZodiacSignResponse: MutableSet<TableInfo.Index> = HashSet()
        val _infoZodiacSignResponse: TableInfo = TableInfo("ZodiacSignResponse",
            _columnsZodiacSignResponse, _foreignKeysZodiacSignResponse,
            _indicesZodiacSignResponse)
        val _existingZodiacSignResponse: TableInfo = read(connection, "ZodiacSignResponse")
        if (!_infoZodiacSignResponse.equals(_existingZodiacSignResponse)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |ZodiacSignResponse(net.zennorel.data.model.horoscope.ZodiacSignResponse).
              | Expected:
              |""".trimMargin() + _infoZodiacSignResponse + """
              |
              | Found:
              |""".trimMargin() + _existingZodiacSignResponse)
        }
        // Reached only when all eight tables matched; null is the message, since there is nothing
        // to report.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "51d047ae414e58d3b3e4a83359904f05", "ef9bf0031dd1979f520cf0be515e2df9")
    // The builder needs the context; a null config.name gives an in-memory database. The callback
    // is the RoomOpenHelper built above, which is how the delegate methods get invoked.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    // The factory comes from the Room builder configuration, so the actual SQLite layer is
    // whatever was set there.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig)
  }

  /**
   * The tracker can report changes only to the tables named here; a new entity table left out of
   * this list would never notify its observers.
   */
  public override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps stay empty: the schema has no FTS shadow tables and no views.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "CountryIsoResponse",
        "BaseProfile", "ChatResponse", "UnsentPurchase", "MessageResponse", "ProfileViews",
        "DreamResponse", "ZodiacSignResponse")
  }

  /**
   * Deletes every row of the eight tables in one transaction and then compacts the file;
   * room_master_table is left alone, so the identity hash survives.
   */
  public override fun clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // the deletes and VACUUM block.
    super.assertNotMainThread()
    // Getting the writable database opens it if needed, which can run the create, migrate and
    // validate callbacks above before any delete runs.
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      // Going through RoomDatabase rather than _db lets the invalidation tracker sync its triggers
      // first, so observers of the eight tables are told of the deletes once the transaction ends.
      super.beginTransaction()
      // A DELETE without WHERE empties the table. The order of the eight deletes does not matter,
      // since no table declares a foreign key.
      _db.execSQL("DELETE FROM `CountryIsoResponse`")
      _db.execSQL("DELETE FROM `BaseProfile`")
      _db.execSQL("DELETE FROM `ChatResponse`")
      _db.execSQL("DELETE FROM `UnsentPurchase`")
      _db.execSQL("DELETE FROM `MessageResponse`")
      _db.execSQL("DELETE FROM `ProfileViews`")
      _db.execSQL("DELETE FROM `DreamResponse`")
      _db.execSQL("DELETE FROM `ZodiacSignResponse`")
      // Marks the work as committed; if any DELETE throws, this line is skipped and endTransaction
      // rolls every deletion back, so no table is left half-cleared.
      super.setTransactionSuccessful()
    } finally {
      // In the finally block so the transaction is always closed, whether the deletes succeeded or
      // not.
      super.endTransaction()
      // Flush the WAL and reclaim space once no transaction is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // SQLite refuses VACUUM inside a transaction. If the caller had an outer transaction open,
      // the endTransaction above closed only the nested level, so the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Each DAO type maps to an empty list, so none of them requires a type converter class to be
   * supplied on the builder.
   */
  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap()
    _typeConvertersMap.put(TagDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(ProfileDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(DreamDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(NotificationDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(UserDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(SessionDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(ArticleDao::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are required, so the builder needs none of them.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations exist, so upgrades from an older schema version rely on migrations added on
   * the builder or on destructive fallback.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * The first call builds CountryIsoDaoImpl; later calls return the same instance.
   */
  public override fun getCountriesDao(): TagDao = _countriesDao.value

  /**
   * Returns the DreamDao-typed instance held in _chatDao, built on the first call.
   */
  public override fun getChatDao(): DreamDao = _chatDao.value

  /**
   * Returns the SessionDao-typed instance held in _dreamDao, built on the first call.
   */
  public override fun getDreamDao(): SessionDao = _dreamDao.value

  /**
   * Returns the single ProfileDao instance, built on the first call.
   */
  public override fun getProfileDao(): ProfileDao = _profileDao.value

  /**
   * Returns the UserDao-typed instance held in _messageDao, built on the first call.
   */
  public override fun getMessageDao(): UserDao = _messageDao.value

  /**
   * Returns the NotificationDao-typed instance held in _purchaseDao, built on the first call.
   */
  public override fun getPurchaseDao(): NotificationDao = _purchaseDao.value

  /**
   * Returns the ArticleDao-typed instance held in _horoscopeDao, built on the first call.
   */
  public override fun getHoroscopeDao(): ArticleDao = _horoscopeDao.value
}
