/*
 * Only one refusal reason is modelled: the image limit being reached.
 */
package dream.api

/**
 * Why the dream API refused an image, from the "code" of its error body.
 */
enum class ErrorCode {
    LimitReached
}
