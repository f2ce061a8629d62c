/*
 * Signals an empty parameter and carries no message or cause.
 */
package net.zennorel.data.model.exception

class EmptyParameterException : Exception()
