package net.zennorel.data.source.local.database

import androidx.room.Dao
import kotlinx.coroutines.flow.Flow
import app.profile.BaseProfile
import app.profile.ProfileViews

/**
 * Implemented by the generated ProfileDaoImpl, which holds the SQL for the BaseProfile and
 * ProfileViews tables.
 */
@Dao
interface ProfileDao {
    suspend fun getProfile(uuid: String): BaseProfile?

    suspend fun insertProfile(profile: BaseProfile)

    fun getProfiles(): Flow<BaseProfile?>

    suspend fun getAllProfileViews(): List<ProfileViews>

    suspend fun getProfileViews(expertUuid: String): ProfileViews?

    suspend fun insertProfileViews(profileViews: ProfileViews)

    suspend fun updateProfileViews(expertUuid: String)

    suspend fun deleteProfileViews()

    // First view creates the row, later views bump the stored counter.
    suspend fun addProfileView(uuid: String) {
        if (getProfileViews(uuid) == null) insertProfileViews(ProfileViews(uuid, 1))
        else updateProfileViews(uuid)
    }
}
