/*
 * Request holding an optional profile locale, null unless given.
 */
package app.countries2

internal data class CountriesRequest(
    val profileLocale: String? = null
)
