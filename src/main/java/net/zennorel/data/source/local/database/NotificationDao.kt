package net.zennorel.data.source.local.database

import androidx.room.Dao
import billing.model.UnsentPurchase

/**
 * Implemented by the generated UnsentPurchaseDaoImpl, which holds the SQL.
 */
@Dao
interface NotificationDao {
    suspend fun insertNotification(purchase: UnsentPurchase)

    /**
     * Deletes the unsent purchase with this token.
     */
    suspend fun findNotification(token: String)

    suspend fun getAllNotifications(): List<UnsentPurchase>
}
