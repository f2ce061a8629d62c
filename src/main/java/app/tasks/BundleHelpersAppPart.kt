/*
 * Static helpers that Java can call through JvmStatic. getViewString resolves a string resource
 * through the view's context, and post forwards to postStringLiveData.
 */
package app.tasks

import android.view.View
import androidx.lifecycle.MutableLiveData
import app.util.Event
import kotlin.jvm.internal.Intrinsics

/**
 * The helpers the app calls from the merged holder whose other members, library internals under
 * shrunk names, stay in the left-out BundleHelpers.kt.
 */
class BundleHelpers {

    companion object {
        @JvmStatic
        fun getViewString(view: View, resId: Int, message: String): String {
            val string = view.context.getString(resId)
            // If the lookup yields null, this throws a NullPointerException carrying message, the
            // same way Kotlin's own platform-type checks fail.
            Intrinsics.checkNotNullExpressionValue(string, message)
            return string
        }

        @JvmStatic
        fun post(text: String, liveData: MutableLiveData<Event<String>>) = postStringLiveData(text, liveData)
    }
}
