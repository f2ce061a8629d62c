package net.zennorel.data.source.local.database

import androidx.room.Dao
import app.countries2.CountryIsoResponse

/**
 * Implemented by the generated CountryIsoDaoImpl, which holds the SQL.
 */
@Dao
interface TagDao {
    suspend fun insertAll(country: List<CountryIsoResponse>)

    suspend fun getAll(): List<CountryIsoResponse>
}
