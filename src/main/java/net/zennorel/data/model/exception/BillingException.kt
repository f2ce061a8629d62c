/*
 * Signals a billing error and carries no message or cause.
 */
package net.zennorel.data.model.exception

class BillingException : Exception()
