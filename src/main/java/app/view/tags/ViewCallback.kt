/*
 * One action that a view runs when runViewCallbacks is called on it or on an ancestor.
 */
package app.view.tags

open interface ViewCallback {
    fun onDetach()
}
