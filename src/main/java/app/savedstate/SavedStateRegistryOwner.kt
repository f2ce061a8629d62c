package app.savedstate

import androidx.lifecycle.LifecycleOwner

// A lifecycle owner that provides a saved state registry.
interface SavedStateRegistryOwner : LifecycleOwner {
    /**
     * The registry returned here is the one holding this owner's saved state.
     */
    fun getSavedStateRegistry(): SavedStateRegistry
}
