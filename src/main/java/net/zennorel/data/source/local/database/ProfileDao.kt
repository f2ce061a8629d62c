package net.zennorel.data.source.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import app.profile.BaseProfile
import app.profile.ProfileViews

/**
 * The queries read and write the Profile table directly, while inserts use ProfileViews.
 */
@Dao
interface ProfileDao {
    @Query("SELECT * FROM Profile WHERE id=:id")
    suspend fun getProfile(id: String): BaseProfile?

    @Query("SELECT * FROM Profile ORDER BY id ASC")
    suspend fun getAllProfiles(): List<ProfileViews>

    /**
     * Matches on id, not on a name column, so at most the row with this id comes back.
     */
    @Query("SELECT * FROM Profile WHERE id=:name")
    suspend fun getProfilesByName(name: String): List<ProfileViews>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProfile(profile: ProfileViews)

    @Query("SELECT * FROM Profile")
    fun observeProfiles(): Flow<List<ProfileViews>>

    @Update
    suspend fun updateProfile(profile: BaseProfile)

    @Query("DELETE FROM Profile WHERE id=:id")
    suspend fun deleteProfile(id: String)

    @Query("DELETE FROM Profile")
    suspend fun deleteAllProfiles()

    /**
     * A plain UPDATE does nothing when the row does not exist, which is why incrementProfileViews
     * inserts first.
     */
    @Query("UPDATE Profile SET views = views + 1 WHERE id = :id")
    suspend fun incrementViews(id: String)

    // First view creates the row, later views bump the stored counter.
    suspend fun incrementProfileViews(id: String) {
        // The read and the write are two separate steps, so two calls at the same time can both
        // see an empty list.
        val profileViews = getProfilesByName(id)
        // On this branch the list is empty, so the stored count is always 1.
        if(profileViews.isEmpty()) insertProfile(ProfileViews(id, (profileViews.firstOrNull()?.views ?: 0) + 1))
        else incrementViews(id)
    }
}
