/*
 * Signals an empty profile and carries no message or cause.
 */
package net.zennorel.data.model.exception

class EmptyProfileException : Exception()
