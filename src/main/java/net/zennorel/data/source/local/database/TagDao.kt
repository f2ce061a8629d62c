package net.zennorel.data.source.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.countries2.CountryIsoResponse

@Dao
interface TagDao {
    /**
     * Sorted by name so callers get the same order every time.
     */
    @Query("SELECT * FROM CountryIsoResponse ORDER BY name ASC")
    suspend fun getAllTags(): List<CountryIsoResponse>

    /**
     * Rows whose key is already present are replaced, so a refresh from the list does not make
     * duplicates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTags(tags: List<CountryIsoResponse>)
}
