/*
 * User info fields, every one nullable, including the email opt-in flag.
 */
package app.model

data class UserInfoRequest(
    val email: String?,
    val nickname: String?,
    val zodiacId: Int?,
    val birthday: String?,
    val emailOptIn: Boolean?
)
