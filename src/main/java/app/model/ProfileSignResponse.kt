/*
 * Like ProfileSign, but both nullable fields default to null when omitted.
 */
package app.model

data class ProfileSignResponse(val id: Int? = null, val name: String? = null)
