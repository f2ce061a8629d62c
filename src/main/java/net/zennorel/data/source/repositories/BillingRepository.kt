package net.zennorel.data.source.repositories

import app.di.Result as Resource
import app.chat.model.ChatResponse
import app.chat2.MessageResponse
import billing.events.PurchaseDiscount
import billing.events.PurchaseRecord
import kotlinx.coroutines.flow.Flow

/**
 * Chat operations combining suspend remote calls with synchronous cache and session state.
 */
interface BillingRepository {

    suspend fun createChatRemote(
        chatId: String,
        clientUuid: String,
        therapistUuid: Long
    ): Resource<Unit>

    fun clearCache()

    fun release()

    /**
     * isOffline selects how loading is done; results are message responses.
     */
    suspend fun loadChats(
        query: String,
        isOffline: Boolean
    ): Resource<List<MessageResponse>>

    fun selectChat(session: PurchaseDiscount)

    suspend fun updateChat(response: String)

    /**
     * Stream of message lists, independent of loadChats return values.
     */
    fun getFlow(): Flow<List<MessageResponse>>

    suspend fun updateMessages(response: List<ChatResponse>)

    fun bindFragment(fragment: androidx.fragment.app.r_2, message: x2.e_2)

    suspend fun getActiveChatIds(): List<PurchaseRecord>

    suspend fun startChat(purchase: PurchaseRecord)

    fun setSession(contentView: String)

    /**
     * Returns the PurchaseDiscount session type, whereas setSession takes a String.
     */
    fun getSession(): PurchaseDiscount

    fun init()
}
