package app.navigation

import app.account.AccountFragment
import app.base.BaseFragment
import app.booking.sheet.StatsFragment
import app.chat.HomeFragment as ChatHomeFragment
import app.home.HomeFragment
import app.profile.therapists.TherapistListFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import net.zennorel.R
import kotlin.reflect.KClass

/**
 * Maps each bottom-tab fragment class to its menu item id in the bottom navigation view.
 */
class BottomNavigationController(val bottomNavigation: BottomNavigationView) {

    /**
     * Keys are classes, so every instance of a fragment type selects the same tab; the chat home
     * and the main home are distinct classes despite the shared simple name.
     */
    val menuIdByFragment: Map<KClass<out BaseFragment>, Int> = mapOf(
        HomeFragment::class to R.id.destinationHome,
        ChatHomeFragment::class to R.id.destinationChat,
        TherapistListFragment::class to R.id.destinationTherapists,
        StatsFragment::class to R.id.destinationCalendar,
        AccountFragment::class to R.id.destinationAccount
    )
}
