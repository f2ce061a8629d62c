/*
 * Decides whether the therapist-choosing screen shows bottom navigation, from the cached profile's
 * status. Once the fragment's lifecycle is at least STARTED, it builds the profile use case from
 * the service locator and launches the lookup in the given scope. A THERAPY status turns the
 * navigation on, any other status hides it, and a non-success result leaves it as is.
 */
package app.profile.therapists

import android.view.View
import androidx.lifecycle.withStarted
import app.di.ServiceLocator
import app.dispatchers.DefaultDispatchers
import app.model.ProfileStatus as UserStatus
import profile.GetCachedProfileUseCase
import app.di.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.zennorel.App

/**
 * Coroutine that handles check bottom navigation.
 */
class CheckBottomNavigationCoroutine(
    private val fragment: ChooseTherapistFragment,
) {
    suspend fun run(scope: CoroutineScope) {
        fragment.lifecycle.withStarted {
            val app = fragment.requireContext().applicationContext as App
            val profileRepo = ServiceLocator.getUserProfileRepository(app)
            val useCase = GetCachedProfileUseCase(profileRepo, DefaultDispatchers)
            // withStarted takes a non-suspending block, so the use case call is launched in the
            // scope instead of awaited here.
            scope.launch {
                when (val result = useCase.execute()) {
                    is Result.Success -> {
                        if (result.data.status == UserStatus.THERAPY) {
                            fragment.bottomNavVisible = true
                            fragment.updateBottomNav()
                        } else {
                            fragment.bottomNavHelper.bottomNavigation.visibility = View.GONE
                        }
                    }
                    else -> Unit
                }
            }
        }
    }
}
