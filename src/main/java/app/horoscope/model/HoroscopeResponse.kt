/*
 * Gson-mapped horoscope payload; the date stays an unparsed string and the sign a nested response.
 */
package app.horoscope.model

import com.google.gson.annotations.SerializedName

data class HoroscopeResponse(
    @SerializedName("zodiac_sign")
    var zodiacSign: ZodiacSignResponse,
    var date: String,
    var text: String,
    @SerializedName("share_image")
    var shareImage: String?
)
