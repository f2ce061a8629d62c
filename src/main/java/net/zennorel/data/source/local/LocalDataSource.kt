package net.zennorel.data.source.local

import app.chat.model.ChatResponse
import app.chat.model.ChatSessionResponse
import chats.Chat
import app.countries2.CountryIsoResponse
import app.model.DeeplinkData
import dream.api.DreamResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import app.chat2.MessageResponse
import app.profile.BaseProfile
import app.profile.ProfileViews
import purchases.Purchase2
import purchases.PurchaseDiscount

/**
 * Local storage contract; suspend members are called from coroutines, and plain members return or
 * set values directly.
 */
interface LocalDataSource {
    suspend fun updateSession(sessionId: String, purchaseToken: String?, orderId: String?)

    suspend fun saveSession(session: Purchase2)

    suspend fun getData(): List<ProfileViews>

    suspend fun getByKey(key: String): MessageResponse

    fun setLabel(label: String)

    fun getToken(): String?

    fun observePasscode(): StringFlowMapper

    fun setReady(ready: Boolean)

    /**
     * A StateFlow always holds a value, which here may be null.
     */
    fun observeSettings(): StateFlow<PurchaseDiscount?>

    /**
     * Accepts null.
     */
    fun setToken(token: String?)

    fun getSettings(): PurchaseDiscount?

    suspend fun getAllLogs(): List<CountryIsoResponse>

    fun getName(): String?

    suspend fun insertRecord(record: MessageResponse)

    fun clearCache()

    suspend fun updateKey(key: String, data: MessageResponse, idx: Int)

    /**
     * List<*> leaves element types unchecked at compile time.
     */
    suspend fun insertAll(data: List<*>)

    fun getKeys(): Set<String>

    fun reset()

    fun setLocaleTag(tag: String?)

    fun setDeviceToken(deviceToken: String?)

    fun setVersion(version: Int)

    fun getLabel(): String?

    suspend fun saveDream(dream: DreamResponse)

    suspend fun saveDataByKey(key: String, data: MessageResponse)

    fun getLocaleTag(): String?

    suspend fun clearAll()

    fun setAppId(key: String?)

    fun observeQueue(): Flow<BaseProfile>

    suspend fun updateChat(id: String, session: ChatSessionResponse, flag: Boolean)

    fun observeChat(id: String): Flow<ChatResponse>

    /**
     * Accepts null.
     */
    fun setSessionToken(token: String?)

    suspend fun getChat(id: Int): Chat

    fun isReady(): Boolean

    fun observeChats(): Flow<List<ChatResponse>>

    /**
     * List<*> leaves element types unchecked at compile time.
     */
    suspend fun insertList(data: List<*>)

    fun getDataById(key: String): Flow<List<MessageResponse>>

    suspend fun saveData(user: BaseProfile)

    suspend fun selectData(id: String): ChatResponse

    fun getCount(): Int

    fun getNoteById(id: Int): Flow<DreamResponse>

    fun setKeys(keys: Set<String>)

    fun getAllData(): Flow<List<DreamResponse>>

    suspend fun updateAll(chats: List<ChatResponse>)

    suspend fun deleteById(key: String)

    fun getVersionCode(): Int

    fun isEnabled(): Boolean

    suspend fun insertRecords(records: List<MessageResponse>)

    suspend fun deleteData(id: String)

    suspend fun insertData(data: ChatResponse)

    fun getVersionName(): String?

    suspend fun addAllSenders(data: List<CountryIsoResponse>)

    suspend fun getDream(id: Int): DreamResponse

    /**
     * Accepts null, while getCount always returns a non-null Int.
     */
    fun setCount(count: Int?)

    suspend fun deleteAll()

    suspend fun getChats(): List<ChatResponse>

    fun setCallback(data: DeeplinkData?)

    suspend fun getUser(uid: String): BaseProfile

    fun setEnabled(enabled: Boolean)

    fun getCallback(): DeeplinkData?

    fun getSource(): String?

    suspend fun getAllSessions(): List<Purchase2>

    suspend fun getDreams(): List<DreamResponse>

    /**
     * value and count may both be null.
     */
    suspend fun updateData(key: String, value: String?, count: Int?)

    fun setSettings(settings: PurchaseDiscount?)

    /**
     * A StateFlow, so a new collector receives the current value at once.
     */
    fun observeToken(): StateFlow<Boolean>
}
