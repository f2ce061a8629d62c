/*
 * Signals an account that is not registered; carries no message.
 */
package net.zennorel.data.model.exception

class AccountNotRegisteredException : Exception()
