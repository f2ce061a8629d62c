package net.zennorel.data.source.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import article.Article

@Dao
interface ArticleDao {
    /**
     * Ordered by the date column as text, oldest first when the format sorts that way.
     */
    @Query("SELECT * FROM `Article` ORDER BY date ASC")
    suspend fun getAllArticles(): List<Article>

    /**
     * An article with an existing key replaces the stored one completely.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertArticles(notifications: List<Article>)

    /**
     * Returns null when no article has this id.
     */
    @Query("SELECT * FROM `Article` WHERE id=:id")
    suspend fun getArticle(id: Int): Article?

}
