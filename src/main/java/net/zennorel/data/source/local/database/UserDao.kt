package net.zennorel.data.source.local.database

import androidx.room.Dao
import kotlinx.coroutines.flow.Flow
import app.chat2.MessageResponse

/**
 * Implemented by the generated MessageResponseDaoImpl, which holds the SQL.
 */
@Dao
interface UserDao {
    suspend fun getUser(uuid: String): MessageResponse?

    suspend fun insertUsers(messages: List<MessageResponse>)

    suspend fun insertUser(message: MessageResponse)

    /**
     * The messages of one chat.
     */
    fun observeUser(chatUuid: String): Flow<List<MessageResponse>>
}
