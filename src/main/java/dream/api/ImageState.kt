/*
 * Lists the states of an image, each with an integer code.
 */
package dream.api

enum class ImageState(val value: Int) {
    NEW(0),
    IN_PROCESS(1),
    COMPLETED(3),
    ERROR(4);

    companion object
}
