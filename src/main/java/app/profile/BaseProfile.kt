/*
 * Profile record where uuid, status and role are required and every other field is nullable; as a
 * data class it compares and copies by all fifteen fields.
 */
package app.profile

import app.model.ProfileSign

data class BaseProfile(
    val uuid: String,
    val nickname: String?,
    val phoneNumber: String?,
    val avatarUrl: String?,
    val status: String,
    val email: String?,
    val questionnaireStatus: String?,
    val role: String,
    val isInitTherapy: Boolean?,
    val paymentRequired: Boolean?,
    val balanceType: String?,
    val zodiac: ProfileSign?,
    val toolbarImage: String?,
    val birthday: String?,
    val emailOptIn: Boolean?
)
