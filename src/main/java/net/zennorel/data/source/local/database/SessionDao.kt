/*
 * Stores DreamResponse rows keyed by an Int id and reads them back either once or as Flows that
 * re-emit on table changes; observeSession emits null while the id is absent.
 */
package net.zennorel.data.source.local.database

import androidx.room.Dao
import kotlinx.coroutines.flow.Flow
import dream.api.DreamResponse

/**
 * Implemented by the generated DreamResponseDaoImpl, which holds the SQL.
 */
@Dao
interface SessionDao {
    suspend fun insertSessions(dreams: List<DreamResponse>)

    suspend fun insertSession(dream: DreamResponse)

    fun observeSession(id: Int): Flow<DreamResponse?>

    fun observeSessions(): Flow<List<DreamResponse>>

    suspend fun getSession(id: Int): DreamResponse?

    suspend fun getAllSessions(): List<DreamResponse>
}
