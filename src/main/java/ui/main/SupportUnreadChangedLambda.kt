/*
 * Re-checks the support unread state through the view model each time it is invoked.
 */
package ui.main

import kotlinx.coroutines.CoroutineScope

class SupportUnreadChangedLambda(private val viewModel: MainViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.checkSupportUnread()
    }
}
