package app.chat2

/**
 * purchasing defaults to false and is mutable after construction.
 */
data class IncomingServiceMessage(var purchasing:Boolean = false): IncomingMessage()
