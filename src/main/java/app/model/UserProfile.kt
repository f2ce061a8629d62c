/*
 * Holds a profile with status and balance type as enums and birthday as a LocalDateTime, while
 * phone number, payment flag and email opt-in are never null.
 */
package app.model

import app.profile.ProfileData
import java.time.LocalDateTime

data class UserProfile(
    val email: String?,
    val nickname: String?,
    val phoneNumber: String,
    val avatarUrl: String?,
    val status: ProfileStatus,
    val questionnaireStatus: String?,
    val initTherapy: Boolean?,
    val paymentRequired: Boolean,
    val balanceType: BalanceType,
    val zodiac: ProfileSign?,
    val toolbarImage: String?,
    val birthday: LocalDateTime?,
    val isEmailOptIn: Boolean
): ProfileData {
    fun isPaymentRequired(): Boolean = paymentRequired
}
