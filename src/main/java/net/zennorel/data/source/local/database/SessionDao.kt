package net.zennorel.data.source.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import dream.api.DreamResponse

@Dao
interface SessionDao {
    /**
     * Newest first by updated_at as text; this order holds only if the timestamps share one
     * sortable format.
     */
    @Query("SELECT * FROM DreamResponse ORDER BY updated_at DESC")
    suspend fun getAllSessions(): List<DreamResponse>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSessions(notifications: List<DreamResponse>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSession(session: DreamResponse)

    /**
     * Looks rows up by userId, not by primary key; if several match, only one is returned.
     */
    @Query("SELECT * FROM DreamResponse WHERE userId=:id")
    suspend fun getSession(id: Int): DreamResponse?

    @Query("SELECT * FROM DreamResponse WHERE userId=:id")
    fun observeSession(id: Int): Flow<DreamResponse?>

    /**
     * The list itself is nullable, but Room emits an empty list when there are no rows.
     */
    @Query("SELECT * FROM DreamResponse")
    fun observeSessions(): Flow<List<DreamResponse>?>
}
