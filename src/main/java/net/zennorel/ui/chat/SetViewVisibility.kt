/*
 * Shows or hides the connection-issue layout inside the given root view.
 */
package net.zennorel.ui.chat

import android.view.View
import androidx.core.view.isVisible
import net.zennorel.R

/**
 * Internal listener for [ChatFragment]
 */
class SetViewVisibility(private val rootView: View) : Function1<Boolean, Unit> {

    override fun invoke(isVisible: Boolean) {
        // The layout is looked up on every call, so the root view must contain it.
        rootView.findViewById<View>(R.id.layout_connection_issue).isVisible = isVisible
    }

}
