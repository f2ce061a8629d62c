/*
 * Signals an empty countries list and carries no message or cause.
 */
package net.zennorel.data.model.exception

class EmptyCountriesListException : Exception()
