/*
 * Country entry whose isSelected flag is the only mutable field, Java-serializable.
 */
package app.countries2

import java.io.Serializable

data class Country(
    val code: String,
    val name: String,
    var isSelected: Boolean = false,
    val isoCode: String
) : Serializable
