package net.zennorel.data.source.local.database

import androidx.room.Database
import androidx.room.RoomDatabase
import app.chat.model.ChatResponse
import app.chat2.MessageResponse
import app.countries2.CountryIsoResponse
import app.horoscope.model.ZodiacSignResponse
import app.profile.BaseProfile
import app.profile.ProfileViews
import billing.model.UnsentPurchase
import dream.api.DreamResponse

/**
 * Room bumps nothing by itself: any change to these entities needs a new version, and with the
 * schema not exported there is no schema file to compare against. The generated AppDatabase_Impl
 * holds the schema and is found by Room by its name.
 */
@Database(
    entities = [
        CountryIsoResponse::class,
        BaseProfile::class,
        ChatResponse::class,
        UnsentPurchase::class,
        MessageResponse::class,
        ProfileViews::class,
        DreamResponse::class,
        ZodiacSignResponse::class
    ],
    version = 32,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getCountriesDao(): TagDao

    abstract fun getChatDao(): DreamDao

    abstract fun getDreamDao(): SessionDao

    abstract fun getProfileDao(): ProfileDao

    abstract fun getMessageDao(): UserDao

    abstract fun getPurchaseDao(): NotificationDao

    abstract fun getHoroscopeDao(): ArticleDao
}
