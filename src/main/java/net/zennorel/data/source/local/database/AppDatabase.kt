package net.zennorel.data.source.local.database

import androidx.room.Database
import androidx.room.RoomDatabase
import article.Article
import app.chat.model.ChatResponse
import notification.AppNotification
import app.profile.ProfileViews
import dream.api.DreamResponse
import app.countries2.CountryIsoResponse
import app.chat2.MessageResponse

/**
 * Room bumps nothing by itself: any change to these entities needs a new version, and with the
 * schema not exported there is no schema file to compare against.
 */
@Database(
    entities = [
        AppNotification::class,
        MessageResponse::class,
        ChatResponse::class,
        DreamResponse::class,
        ProfileViews::class,
        Article::class,
        CountryIsoResponse::class
    ],
    version = 9,
    exportSchema = false,
)
/**
 * Each DAO here is reached through one instance of this database, and several DAOs read tables
 * named for other entities.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract val sessionDao: SessionDao
    abstract val tagDao: TagDao
    abstract val dreamDao: DreamDao
    abstract val notificationDao: NotificationDao
    abstract val profileDao: ProfileDao

    abstract val userDao: UserDao

    abstract val articleDao: ArticleDao
}
