/*
 * Reports deeplink attribution by sending the link's media_source, campaign and af_dp query
 * parameters along with whether the app was in the foreground.
 */
package ui.main

import android.net.Uri
import app.di.Result
import app.model.DeeplinkData
import app.model.DeeplinkType as DeeplinkSource
import kotlinx.coroutines.CoroutineScope

class SendDeeplinkDataLambda(private val foreground: Boolean, private val deeplink: Uri, private val viewModel: MainViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val source: DeeplinkSource = if (foreground) DeeplinkSource.FOREGROUND else DeeplinkSource.OPEN
        val m = deeplink.getQueryParameter("media_source")
        val c = deeplink.getQueryParameter("campaign")
        val d = deeplink.getQueryParameter("af_dp")
        // All three parameters must be present; if any is missing, nothing is cached or sent.
        if ((m != null) && (c != null) && (d != null)) {
            val deeplinkData = DeeplinkData(source, m, c, d, false)
            val savedData: DeeplinkData? = viewModel.deeplinkProfileRepository.userProfileRepository.getSettings()
            // Caches only when no settings are saved yet, so an earlier unsent value is kept; a
            // successful send then clears the cache to null.
            if (savedData == null) {
                viewModel.profileRepositoryHolder.userProfileRepository.cacheSettings(deeplinkData)
            }
            val useCase = viewModel.sendDeeplinkDataUseCase
            val result = useCase.sendDeeplinkData(deeplinkData)
            if (result is Result.Success) {
                viewModel.profileRepositoryHolder.userProfileRepository.cacheSettings(null)
            }
        }
    }
}
