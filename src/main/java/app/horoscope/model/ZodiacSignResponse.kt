/*
 * Gson-read zodiac sign whose date_from and date_to keys fill dateFrom and dateTo.
 */
package app.horoscope.model

import com.google.gson.annotations.SerializedName

data class ZodiacSignResponse(
    val id: Int,
    @SerializedName("date_from")
    val dateFrom: SignDateResponse,
    @SerializedName("date_to")
    val dateTo: SignDateResponse,
    val name: String,
    val icon: String,
    val image: String
)
