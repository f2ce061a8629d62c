/*
 * Defines a message kind with no fields of its own, compared and hashed by its meta alone.
 */
package app.chat2

class PlaceholderMessage : Message2()
