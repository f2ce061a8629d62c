/*
 * Chat item built for SYS_SESSION_BOOK messages, regardless of author.
 */
package app.chat2

class SessionBookMessage: Message2()
