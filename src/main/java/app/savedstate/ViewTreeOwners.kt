/*
 * Stores a saved state registry owner in a view's tag; null clears it.
 */
package app.savedstate

import android.view.View

fun View.setViewTreeSavedStateRegistryOwner(owner: SavedStateRegistryOwner?) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
