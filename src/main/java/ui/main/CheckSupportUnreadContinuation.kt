/*
 * Re-runs the view model's delayed check for unread support messages.
 */
package ui.main

internal class CheckSupportUnreadContinuation(private val viewModel: MainViewModel) {

    suspend fun run() = viewModel.checkSupportUnreadAfterDelay()
}
