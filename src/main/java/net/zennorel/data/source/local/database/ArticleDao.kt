package net.zennorel.data.source.local.database

import androidx.room.Dao
import app.horoscope.model.ZodiacSignResponse

/**
 * Implemented by the generated ZodiacSignDaoImpl, which holds the SQL.
 */
@Dao
interface ArticleDao {
    suspend fun insertArticles(zodiacSigns: List<ZodiacSignResponse>)

    suspend fun getArticle(id: Int): ZodiacSignResponse?

    /**
     * Reads all zodiac signs; it inserts nothing.
     */
    suspend fun insertArticle(): List<ZodiacSignResponse>
}
