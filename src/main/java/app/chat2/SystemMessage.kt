/*
 * Chat item for system, session, call, questionnaire, about and subscription types.
 */
package app.chat2

class SystemMessage: Message2()
