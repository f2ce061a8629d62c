/*
 * Wraps an array of enum constants in an EnumEntriesList that keeps the array itself.
 */
package app.enums

public fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntriesList<E> =
    EnumEntriesList(entries)
