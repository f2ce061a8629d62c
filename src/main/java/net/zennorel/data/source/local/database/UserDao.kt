package net.zennorel.data.source.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import app.chat2.MessageResponse

@Dao
interface UserDao {
    /**
     * Returns null when no row has this id, and is read once, unlike observeUser.
     */
    @Query("SELECT * FROM MessageResponse WHERE id=:id")
    suspend fun getUser(id: String): MessageResponse?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUsers(users: List<MessageResponse>)

    /**
     * REPLACE removes the old row with the same key before writing the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: MessageResponse)

    /**
     * Keeps emitting while collected and re-queries on every change to the table.
     */
    @Query("SELECT * FROM MessageResponse WHERE id=:id")
    fun observeUser(id: String): Flow<MessageResponse?>
}
