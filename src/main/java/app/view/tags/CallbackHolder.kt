/*
 * A mutable list of detach callbacks, stored on a view as a tag.
 */
package app.view.tags

class CallbackHolder {
    val callbacks = ArrayList<ViewCallback>()
}
