/*
 * Country record with code, two ISO code fields, name and integer id.
 */
package app.countries2

data class CountryIsoResponse(
    val code: String,
    val isoCode2: String,
    val isoCode3: String,
    val country: String,
    val id: Int
)
