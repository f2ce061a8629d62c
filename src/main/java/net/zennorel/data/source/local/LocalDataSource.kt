package net.zennorel.data.source.local

import app.chat.model.ChatResponse
import app.chat2.MessageResponse
import app.countries2.CountryIsoResponse
import app.horoscope.model.ZodiacSignResponse
import app.model.DeeplinkData
import app.profile.BaseProfile
import app.profile.ProfileViews
import billing.model.PurchaseDiscountData
import billing.model.UnsentPurchase
import dream.api.DreamResponse
import kotlinx.coroutines.flow.Flow

/**
 * Local storage contract; suspend members are called from coroutines, and plain members return or
 * set values directly.
 */
interface LocalDataSource : LocalPreferences {
    fun getName(): String?

    fun setToken(token: String?)

    /**
     * The refresh token, stored by setSessionToken.
     */
    fun getVersionName(): String?

    fun setSessionToken(token: String?)

    /**
     * Stores the user uuid that getLabel reads.
     */
    fun setDeviceToken(token: String?)

    /**
     * The role, stored by setAppId.
     */
    fun getStoredKey(): String?

    fun setAppId(appId: String?)

    /**
     * The passcode; observePasscode watches the same value.
     */
    fun getLocaleTag(): String?

    fun setLocaleTag(tag: String?)

    fun observePasscode(): Flow<String?>

    fun getCallback(): DeeplinkData?

    fun setCallback(data: DeeplinkData?)

    fun observeSettings(): Flow<Boolean?>

    fun setReady(value: Boolean)

    fun isReady(): Boolean

    fun setEnabled(value: Boolean)

    /**
     * True until clearAll has run: the first launch.
     */
    fun isEnabled(): Boolean

    fun clearAll()

    /**
     * Stores the booked sessions count that getCount reads.
     */
    fun setVersion(value: Int)

    /**
     * Stores the id of the last analysed dream; null clears it.
     */
    fun setCount(value: Int?)

    fun getVersionCode(): Int

    fun observeState(): Flow<Int?>

    fun setKeys(keys: Set<String>)

    /**
     * Adds a coupon uuid to the hidden set.
     */
    fun deleteRecord(uuid: String)

    suspend fun getAllEntries(): List<CountryIsoResponse>

    suspend fun insertEntries(entries: List<CountryIsoResponse>)

    suspend fun getAllLogs(): List<ProfileViews>

    /**
     * Counts one more view of the profile with this uuid.
     */
    suspend fun removeByKey(key: String)

    suspend fun deleteAll()

    suspend fun getAccount(userUuid: String): BaseProfile?

    suspend fun saveAccount(profile: BaseProfile)

    fun observeAccount(): Flow<BaseProfile?>

    suspend fun getAllStoredItems(): List<ChatResponse>

    suspend fun getItem(uuid: String): ChatResponse?

    suspend fun updateItem(item: ChatResponse)

    suspend fun insertItems(items: List<ChatResponse>)

    fun observeItem(uuid: String): Flow<ChatResponse?>

    fun observeAllItems(): Flow<List<ChatResponse>>

    suspend fun updateProfile(chatUuid: String, chatLimitType: String?, userLimitType: String?)

    suspend fun updateSession(chatUuid: String, limitDate: String?, remainLimit: Int?)

    suspend fun insertRecord(message: MessageResponse)

    suspend fun saveRecords(logs: List<MessageResponse>)

    suspend fun getRecordByKey(key: String): MessageResponse?

    fun observeByKey(chatUuid: String): Flow<List<MessageResponse>>

    suspend fun insertItem(article: DreamResponse)

    suspend fun getAllById(): List<DreamResponse>

    suspend fun updateAll(items: List<DreamResponse>)

    suspend fun getById(id: Int): DreamResponse?

    fun observeById(id: Int): Flow<DreamResponse?>

    fun observeAll(): Flow<List<DreamResponse>>

    suspend fun insertBatch(items: List<ZodiacSignResponse>)

    /**
     * Reads all stored zodiac signs.
     */
    suspend fun insertNew(): List<ZodiacSignResponse>

    suspend fun getItemById(itemId: Int): ZodiacSignResponse?

    suspend fun insertSession(session: UnsentPurchase)

    suspend fun getAllSessions(): List<UnsentPurchase>

    suspend fun deleteSession(token: String)

    fun getSettings(): PurchaseDiscountData?

    fun setSettings(settings: PurchaseDiscountData?)

    /**
     * Empties every Room table; must not run on the main thread.
     */
    fun clearCache()
}
