/*
 * The four kinds a chat attachment is classified as.
 */
package chat

enum class AttachmentType {
    VIDEO,
    IMAGE,
    AUDIO,
    FILE
}
