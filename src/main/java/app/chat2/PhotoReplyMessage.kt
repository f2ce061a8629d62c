/*
 * Reply preview carrying author, uuid and preview URL of a replied image.
 */
package app.chat2

data class PhotoReplyMessage(override var authorName: String, override val uuid: String?, val url: String?) : ReplyBase(), Identifiable
