/*
 * Implements LocalDataSource by forwarding each call to one of seven DAOs, the shared database, or
 * a preferences helper, adding only small conversions on the way. Preference-backed values are
 * read and written under fixed string keys, so a getter pairs with a setter only through the same
 * key, whatever their names. For example, getToken and getName both read PREF_KEY_TOKEN, which
 * setToken writes. Deeplink and purchase-discount data are stored as JSON through Gson, and the
 * discount data uses a companion formatter shared by two nested adapters so its LocalDateTime
 * fields round-trip. The two updateRecord overloads flatten a MessageResponse, including its
 * nested attachment, action and replied-message parts, into column parameters of a chat DAO call.
 */
package net.zennorel.data.source.local

import android.content.res.AssetManager
import app.chat.model.ChatResponse
import app.chat.model.ChatSessionResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import app.countries2.CountryIsoResponse
import app.model.DeeplinkData
import dream.api.DreamResponse
import java.lang.reflect.Type
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow
import app.chat2.ActionResponseParser
import app.chat2.DataInfoLookup
import app.chat2.MessageResponse
import app.horoscope.model.ZodiacSignResponse
import net.zennorel.data.source.local.database.AppDatabase
import net.zennorel.data.source.local.database.ArticleDao
import net.zennorel.data.source.local.database.DreamDao
import net.zennorel.data.source.local.database.NotificationDao
import net.zennorel.data.source.local.database.ProfileDao
import net.zennorel.data.source.local.database.SessionDao
import net.zennorel.data.source.local.database.TagDao
import net.zennorel.data.source.local.database.UserDao
import net.zennorel.data.source.local.preferences.PreferencesHelper
import app.profile.BaseProfile
import billing.model.PurchaseDiscountData
import billing.model.UnsentPurchase

/**
 * Constructor parameter names do not follow the DAO types they hold (countriesDao is a TagDao,
 * chatDao a DreamDao, messageDao a UserDao, and so on), so the comments below name the DAO type
 * each method actually calls.
 */
@Suppress("TooManyFunctions")
class LocalDataSourceImpl(
    private val database: AppDatabase,
    private val countriesDao: TagDao,
    private val profileDao: ProfileDao,
    private val chatDao: DreamDao,
    private val purchaseDao: NotificationDao,
    private val messageDao: UserDao,
    private val dreamDao: SessionDao,
    private val horoscopeDao: ArticleDao,
    private val preferencesHelper: PreferencesHelper,
    private val assetManager: AssetManager,
) : LocalDataSource {

    /**
     * Used only by the updateRecord overloads to turn a replied message's dataInfo into one JSON
     * string column, while the top-level dataInfo is spread over separate di_ columns.
     */
    private val dataInfoConverter = DataInfoLookup()
    /**
     * Same role for the replied message's action, which is stored as one JSON string while the
     * top-level action is spread over action_ columns.
     */
    private val actionConverter = ActionResponseParser()

    override suspend fun getAllSessions() = purchaseDao.getAllNotifications()

    /**
     * Forwards the token to NotificationDao.findNotification and returns its result; what happens
     * to the matching row is decided by that DAO call.
     */
    override suspend fun deleteSession(token: String) = purchaseDao.findNotification(token)

    /**
     * The helper can return null, so the ?: fallback together with the emptySet() default means
     * callers always get a non-null set, empty when nothing is stored.
     */
    override fun getHiddenCoupons(): Set<String> =
        preferencesHelper.getHiddenCoupons(emptySet()) ?: emptySet()

    /**
     * Replaces the whole stored set; deleteRecord writes to the same preference to append one
     * entry.
     */
    override fun setKeys(keys: Set<String>) {
        preferencesHelper.setHiddenCoupons(keys)
    }

    /**
     * Adds the uuid to the hidden-coupon set rather than removing it. It copies the current set,
     * adds the value, and writes the whole set back. Adding a uuid that is already present leaves
     * the stored set unchanged.
     */
    override fun deleteRecord(uuid: String) {
        val keySet = getHiddenCoupons().toMutableSet()
        keySet.add(uuid)
        preferencesHelper.setHiddenCoupons(keySet)
    }

    override suspend fun insertSession(session: UnsentPurchase) {
        purchaseDao.insertNotification(session)
    }

    /**
     * Passes the chat uuid and both limit types, either of which may be null, to
     * DreamDao.updateDreamInfo; how nulls are stored is up to that query.
     */
    override suspend fun updateProfile(chatUuid: String, chatLimitType: String?, userLimitType: String?) {
        chatDao.updateDreamInfo(
            chatUuid = chatUuid,
            chatLimitType = chatLimitType,
            userLimitType = userLimitType
        )
    }

    override suspend fun getAllById() = dreamDao.getAllSessions()

    /**
     * Forwards the key to ProfileDao.addProfileView.
     */
    override suspend fun removeByKey(key: String) {
        profileDao.addProfileView(key)
    }

    /**
     * This is not an override. It copies every field of a chat-session response into
     * DreamDao.updateDreamStatus for the row chatUuid, and the isActive flag is stored as
     * inSession. response.chatUuid travels separately as sessionChatUuid, so the row key and the
     * session's own chat uuid need not match.
     */
    suspend fun insertDevice(
        chatUuid: String,
        response: ChatSessionResponse,
        isActive: Boolean
    ) {
        chatDao.updateDreamStatus(
            chatUuid = chatUuid,
            inSession = isActive,
            sessionChatUuid = response.chatUuid,
            conversationUuid = response.conversationUuid,
            duration = response.duration,
            startDate = response.startDate,
            status = response.status,
            stopDate = response.stopDate,
            uuid = response.uuid,
            pricePerMin = response.pricePerMin,
            type = response.type
        )
    }

    /**
     * Bulk insert through DreamDao.insertDreams; updateItem is the single-item version.
     */
    override suspend fun insertItems(items: List<ChatResponse>) {
        chatDao.insertDreams(items)
    }

    // Wraps the preference flow in its own flow type
    override fun observePasscode() = StringFlowMapper(preferencesHelper.observePasscode())

    /**
     * observeAll and observeById give flows from SessionDao, while getAllById and getById give
     * one-shot reads from the same DAO.
     */
    override fun observeAll() = dreamDao.observeSessions()

    override fun observeById(id: Int) = dreamDao.observeSession(id)

    /**
     * Returns the raw PREF_KEY_TOKEN value, the same key getToken reads, but without the Bearer
     * prefix.
     */
    override fun getName() = preferencesHelper.getString("PREF_KEY_TOKEN")

    override suspend fun getItemById(itemId: Int) = horoscopeDao.getArticle(itemId)

    override fun observeSettings() = preferencesHelper.observeShowReview()

    override suspend fun getById(id: Int) = dreamDao.getSession(id)

    /**
     * Turns an empty string into null, which pairs with setLocaleTag storing "" for a null tag.
     * setLocaleTag(null) followed by getLocaleTag() therefore gives null, not "".
     */
    override fun getLocaleTag() = preferencesHelper.getString("PREF_PASSCODE")
        .run { if (isNullOrEmpty()) null else this }

    override suspend fun updateItem(item: ChatResponse) {
        chatDao.insertDream(item)
    }

    /**
     * Calls ArticleDao.insertArticle with no arguments and returns whatever it returns.
     */
    override suspend fun insertNew() = horoscopeDao.insertArticle()

    /**
     * This is not an override. It writes a full message into the chat row via
     * DreamDao.updateDreamDetails, and the id argument goes to unreadCount. Each nested part is
     * read with ?., so a message without dataInfo, action or repliedMessage sends null for every
     * column of that part. The replied message is only partly flattened: its scalar fields get rm_
     * columns, but its own dataInfo and action are each serialised to a single JSON string.
     */
    @Suppress("LongMethod", "LongParameterList")
    suspend fun updateRecord(chatUuid: String, response: MessageResponse, id: Int) {
        // This argument list has to stay in step with the DAO query and with the other
        // updateRecord overload. A field added to MessageResponse needs adding in both places.
        chatDao.updateDreamDetails(
            chatUuid = chatUuid,
            unreadCount = id,
            messageUuid = response.uuid,
            creationDate = response.creationDate,
            authorUuid = response.authorUuid,
            data = response.data,
            type = response.type,
            delivered = response.isDelivered,
            read = response.isRead,
            answered = response.isAnswered,
            messageChatUuid = response.chatUuid,
            mid = response.mid,
            authorName = response.authorName,
            avatarUrl = response.avatarUrl,
            status = response.status,
            di_dataUrl = response.dataInfo?.dataUrl,
            di_customName = response.dataInfo?.customName,
            di_duration = response.dataInfo?.duration,
            di_extension = response.dataInfo?.extension,
            di_size = response.dataInfo?.size,
            di_previewUrl = response.dataInfo?.previewUrl,
            di_mimeType = response.dataInfo?.mimeType,
            action_title = response.action?.title,
            action_type = response.action?.type,
            action_serviceId = response.action?.serviceId,
            action_category = response.action?.category,
            action_description = response.action?.description,
            action_image = response.action?.image,
            action_expertFirstName = response.action?.expertFirstName,
            action_expertLastName = response.action?.expertLastName,
            action_price = response.action?.price,
            action_paid = response.action?.paid,
            rm_uuid = response.repliedMessage?.uuid,
            rm_creationDate = response.repliedMessage?.creationDate,
            rm_authorUuid = response.repliedMessage?.authorUuid,
            rm_data = response.repliedMessage?.data,
            rm_type = response.repliedMessage?.type,
            rm_delivered = response.repliedMessage?.isDelivered,
            rm_read = response.repliedMessage?.isRead,
            rm_answered = response.repliedMessage?.isAnswered,
            rm_chatUuid = response.repliedMessage?.chatUuid,
            rm_mid = response.repliedMessage?.mid,
            rm_dataInfo = response.repliedMessage?.dataInfo?.let { dataInfoConverter.toJson(it) },
            rm_action = response.repliedMessage?.action?.let { actionConverter.toJson(it) },
            rm_status = response.repliedMessage?.status,
        )
    }

    /**
     * Clears only the profile views, through ProfileDao.deleteProfileViews; clearCache is the call
     * that empties every table.
     */
    override suspend fun deleteAll() {
        profileDao.deleteProfileViews()
    }

    /**
     * setReady and isReady use different keys. isReady reads PREF_SHOW_EXTERNAL_RATE, which
     * setEnabled writes.
     */
    override fun setReady(value: Boolean) {
        preferencesHelper.putBoolean("PREF_SHOW_REVIEW", value)
    }

    /**
     * Sets PREF_FIRST_LAUNCH to false. Since isEnabled defaults to true, it reports true until
     * this has run once.
     */
    override fun clearAll() {
        preferencesHelper.putBoolean("PREF_FIRST_LAUNCH", false)
    }

    /**
     * Reads PREF_KEY_ROLE, which setAppId writes.
     */
    override fun getStoredKey(): String? {
        return preferencesHelper.getString("PREF_KEY_ROLE")
    }

    /**
     * Gives false when setEnabled has never written PREF_SHOW_EXTERNAL_RATE.
     */
    override fun isReady() = preferencesHelper.getBoolean("PREF_SHOW_EXTERNAL_RATE", false)

    /**
     * Reads PREF_KEY_UUID, which setDeviceToken writes.
     */
    override fun getLabel() = preferencesHelper.getString("PREF_KEY_UUID")

    override fun isEnabled() = preferencesHelper.getBoolean("PREF_FIRST_LAUNCH", true)

    /**
     * A null argument becomes the JSON text null, so getCallback later parses it back to null
     * rather than finding the key missing.
     */
    override fun setCallback(data: DeeplinkData?) {
        val deeplinkString = Gson().toJson(data)
        preferencesHelper.putString("PREF_KEY_DEEPLINK_DATA", deeplinkString)
    }

    override suspend fun getItem(uuid: String) = chatDao.getDream(uuid)

    /**
     * Returns null when nothing is stored. Otherwise it parses with a Gson that reads
     * LocalDateTime fields using the companion pattern, which is the same one setSettings writes
     * with, so both sides must keep sharing that formatter.
     */
    override fun getSettings(): PurchaseDiscountData? {
        val jsonString = preferencesHelper.getString("PREF_KEY_PURCHASE_DISCOUNT")
            ?: return null
        // A fresh Gson is built on each call; the registered adapter affects only
        // LocalDateTime-typed fields of PurchaseDiscountData.
        val gson = GsonBuilder()
            .registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeDeserializer())
            .create()
        return gson.fromJson(jsonString, PurchaseDiscountData::class.java)
    }

    override fun setEnabled(value: Boolean) {
        preferencesHelper.putBoolean("PREF_SHOW_EXTERNAL_RATE", value)
    }

    /**
     * Bulk insert into SessionDao; insertItem is the single-row version.
     */
    override suspend fun updateAll(items: List<DreamResponse>) {
        dreamDao.insertSessions(items)
    }

    override fun setCount(value: Int?) {
        // A null value is stored as -1, which is also the default getVersionCode returns when
        // nothing was stored. The two cases therefore read back the same.
        preferencesHelper.putInt(value ?: -1, "PREF_ANALYZED_DREAM")
    }

    override fun getVersionCode() = preferencesHelper.getInt(-1, "PREF_ANALYZED_DREAM")

    /**
     * Flow of all chat rows from DreamDao; getAllStoredItems is the one-shot read of the same
     * data.
     */
    override fun observeAllItems(): Flow<List<ChatResponse>> {
        return chatDao.observeDreams()
    }

    /**
     * Profiles go to ProfileDao, and observeAccount and getAccount read them back.
     */
    override suspend fun saveAccount(profile: BaseProfile) {
        profileDao.insertProfile(profile)
    }

    override suspend fun getAllLogs() = profileDao.getAllProfileViews()

    override fun setLocaleTag(tag: String?) {
        preferencesHelper.putString("PREF_PASSCODE", tag ?: "")
    }

    /**
     * Flow of the analyzed-dream preference as the helper exposes it.
     */
    override fun observeState() = preferencesHelper.observeAnalyzedDream()

    /**
     * Stores under PREF_KEY_UUID, which getLabel reads. Null is passed straight to the helper,
     * unlike setLocaleTag, which swaps null for "".
     */
    override fun setDeviceToken(token: String?) {
        preferencesHelper.putString("PREF_KEY_UUID", token)
    }

    override suspend fun insertItem(article: DreamResponse) {
        dreamDao.insertSession(article)
    }

    /**
     * Messages live in UserDao: saveRecords inserts in bulk, insertRecord one at a time, and
     * getRecordByKey and observeByKey read them back.
     */
    override suspend fun saveRecords(logs: List<MessageResponse>) {
        messageDao.insertUsers(logs)
    }

    override suspend fun insertRecord(message: MessageResponse) {
        messageDao.insertUser(message)
    }

    /**
     * Writes BOOKED_SESSIONS_COUNT, which getCount reads.
     */
    override fun setVersion(value: Int) {
        preferencesHelper.putInt(value, "BOOKED_SESSIONS_COUNT")
    }

    /**
     * Builds the HTTP bearer-token form. A stored value abc gives "Bearer abc", while no stored
     * token gives null rather than "Bearer null".
     */
    override fun getToken() = preferencesHelper.getString("PREF_KEY_TOKEN")?.let { "Bearer $it" }

    /**
     * Reads PREF_KEY_REFRESH_TOKEN, which setSessionToken writes.
     */
    override fun getVersionName() = preferencesHelper.getString("PREF_KEY_REFRESH_TOKEN")

    override suspend fun getRecordByKey(key: String): MessageResponse? {
        return messageDao.getUser(key)
    }

    /**
     * Country entries are kept through TagDao, and getAllEntries reads them back.
     */
    override suspend fun insertEntries(entries: List<CountryIsoResponse>) {
        countriesDao.insertAll(entries)
    }

    override fun setAppId(appId: String?) {
        preferencesHelper.putString("PREF_KEY_ROLE", appId)
    }

    override fun observeAccount(): Flow<BaseProfile?> {
        return profileDao.getProfiles()
    }

    /**
     * Defaults to 0 when setVersion has never run, unlike getVersionCode, whose default is -1.
     */
    override fun getCount() = preferencesHelper.getInt(0, "BOOKED_SESSIONS_COUNT")

    override suspend fun getAllStoredItems(): List<ChatResponse> {
        return chatDao.getAllDreams()
    }

    /**
     * Flow of the messages UserDao.observeUser returns for the given chat uuid.
     */
    override fun observeByKey(chatUuid: String): Flow<List<MessageResponse>> {
        return messageDao.observeUser(chatUuid)
    }

    override suspend fun getAccount(userUuid: String): BaseProfile? {
        return profileDao.getProfile(userUuid)
    }

    /**
     * Empties every table of the database at once, including all DAO-backed data used above.
     * Values kept through preferencesHelper are left as they are.
     */
    override fun clearCache() {
        database.clearAllTables()
    }

    override suspend fun getAllEntries(): List<CountryIsoResponse> {
        return countriesDao.getAll()
    }

    /**
     * Returns null both when the key is absent and when setCallback stored null. Text that is not
     * valid JSON for DeeplinkData makes Gson throw.
     */
    override fun getCallback(): DeeplinkData? {
        val dataString = preferencesHelper.getString("PREF_KEY_DEEPLINK_DATA") ?: return null
        return Gson().fromJson(dataString, DeeplinkData::class.java)
    }

    override fun observeItem(uuid: String): Flow<ChatResponse?> {
        return chatDao.observeDream(uuid)
    }

    /**
     * Passes the limit date and remaining limit, both nullable, to DreamDao.updateDreamField for
     * the given chat.
     */
    override suspend fun updateSession(chatUuid: String, limitDate: String?, remainLimit: Int?) {
        chatDao.updateDreamField(chatUuid, limitDate, remainLimit)
    }

    /**
     * Zodiac sign responses are stored through ArticleDao.insertArticles.
     */
    override suspend fun insertBatch(items: List<ZodiacSignResponse>) {
        horoscopeDao.insertArticles(items)
    }

    /**
     * Same mapping as the three-argument updateRecord, but sent to DreamDao.upsertDream and
     * without an unread count. Whether a missing row is created depends on that DAO query.
     */
    @Suppress("LongMethod")
    suspend fun updateRecord(chatUuid: String, response: MessageResponse) {
        chatDao.upsertDream(
            chatUuid = chatUuid,
            messageUuid = response.uuid,
            creationDate = response.creationDate,
            authorUuid = response.authorUuid,
            data = response.data,
            type = response.type,
            delivered = response.isDelivered,
            read = response.isRead,
            answered = response.isAnswered,
            messageChatUuid = response.chatUuid,
            mid = response.mid,
            authorName = response.authorName,
            avatarUrl = response.avatarUrl,
            status = response.status,
            di_dataUrl = response.dataInfo?.dataUrl,
            di_customName = response.dataInfo?.customName,
            di_duration = response.dataInfo?.duration,
            di_extension = response.dataInfo?.extension,
            di_size = response.dataInfo?.size,
            di_previewUrl = response.dataInfo?.previewUrl,
            di_mimeType = response.dataInfo?.mimeType,
            action_title = response.action?.title,
            action_type = response.action?.type,
            action_serviceId = response.action?.serviceId,
            action_category = response.action?.category,
            action_description = response.action?.description,
            action_image = response.action?.image,
            action_expertFirstName = response.action?.expertFirstName,
            action_expertLastName = response.action?.expertLastName,
            action_price = response.action?.price,
            action_paid = response.action?.paid,
            rm_uuid = response.repliedMessage?.uuid,
            rm_creationDate = response.repliedMessage?.creationDate,
            rm_authorUuid = response.repliedMessage?.authorUuid,
            rm_data = response.repliedMessage?.data,
            rm_type = response.repliedMessage?.type,
            rm_delivered = response.repliedMessage?.isDelivered,
            rm_read = response.repliedMessage?.isRead,
            rm_answered = response.repliedMessage?.isAnswered,
            rm_chatUuid = response.repliedMessage?.chatUuid,
            rm_mid = response.repliedMessage?.mid,
            rm_dataInfo = response.repliedMessage?.dataInfo?.let { dataInfoConverter.toJson(it) },
            rm_action = response.repliedMessage?.action?.let { actionConverter.toJson(it) },
            rm_status = response.repliedMessage?.status,
        )
    }

    /**
     * Writes the refresh-token key that getVersionName reads.
     */
    override fun setSessionToken(token: String?) {
        preferencesHelper.putString("PREF_KEY_REFRESH_TOKEN", token)
    }

    /**
     * Writes the key read by both getName and getToken.
     */
    override fun setToken(token: String?) {
        preferencesHelper.putString("PREF_KEY_TOKEN", token)
    }

    /**
     * Mirror of getSettings: LocalDateTime fields are written as strings in the shared pattern. A
     * null settings value is stored as the JSON text null, which getSettings parses back to null.
     */
    override fun setSettings(settings: PurchaseDiscountData?) {
        val gson = GsonBuilder()
            .registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeSerializer())
            .create()
        val settingsString = gson.toJson(settings)
        preferencesHelper.putString("PREF_KEY_PURCHASE_DISCOUNT", settingsString)
    }

    companion object {
        /**
         * One formatter shared by both nested adapters, so written and parsed strings have the
         * same layout. The layout is day, short month text and year, then hours, minutes and
         * seconds, with a double colon between neighbouring fields.
         */
        private val dateTimeFormatter = DateTimeFormatter.ofPattern("d::MMM::uuuu HH::mm::ss")
    }

    /**
     * Parses the element's string with the shared pattern. A string in any other layout makes
     * LocalDateTime.parse throw DateTimeParseException, which propagates out of getSettings.
     */
    class LocalDateTimeDeserializer : JsonDeserializer<LocalDateTime> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): LocalDateTime {
            val parsedDate = LocalDateTime.parse(json.asString, dateTimeFormatter)
            return parsedDate
        }
    }

    /**
     * Writes each LocalDateTime as a plain JSON string in the shared pattern, so getSettings can
     * read it back with LocalDateTimeDeserializer.
     */
    class LocalDateTimeSerializer : JsonSerializer<LocalDateTime> {
        @Suppress("UNUSED_PARAMETER")
        override fun serialize(src: LocalDateTime, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            return JsonPrimitive(dateTimeFormatter.format(src))
        }
    }
}
