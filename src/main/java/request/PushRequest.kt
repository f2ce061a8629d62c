package request

/**
 * Body of push-notifications/check: the id of the push the user opened.
 */
data class PushRequest(val pushId: String)
