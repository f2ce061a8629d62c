package net.zennorel.data.source.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import notification.AppNotification

/**
 * Lookups here go to the Notification table.
 */
@Dao
interface NotificationDao {
    /**
     * If more than one row has this type, only one is returned.
     */
    @Query("SELECT * FROM Notification WHERE type=:type")
    suspend fun findNotification(type: String): AppNotification?

    @Query("SELECT * FROM Notification ORDER BY date ASC")
    suspend fun getAllNotifications(): List<AppNotification>

    /**
     * A notification with an existing key replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNotification(notification: AppNotification)
}
