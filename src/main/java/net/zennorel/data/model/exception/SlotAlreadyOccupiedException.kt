/*
 * Signals a slot that is already occupied; carries no message.
 */
package net.zennorel.data.model.exception

class SlotAlreadyOccupiedException : Exception()
