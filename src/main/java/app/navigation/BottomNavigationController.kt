/*
 * Connects a bottom navigation view to fragment classes through one fixed map from each class to
 * its menu item id. Selections in the view are turned back into fragment classes for a listener,
 * while select and setBadgeCount go the other way, from class to menu id. Classes outside the map
 * are ignored by both.
 */
package app.navigation

import app.account.AccountFragment
import app.ui.base.BaseFragment
import app.booking.sheet.StatsFragment
import app.chat.HomeFragment as ChatHomeFragment
import app.home.HomeFragment
import app.profile.therapists.TherapistListFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import net.zennorel.R
import kotlin.reflect.KClass

class BottomNavigationController(val bottomNavigation: BottomNavigationView) {

    val menuIdByFragment: Map<KClass<out BaseFragment>, Int> = mapOf(
        HomeFragment::class to R.id.destinationHome,
        ChatHomeFragment::class to R.id.destinationChat,
        TherapistListFragment::class to R.id.destinationTherapists,
        StatsFragment::class to R.id.destinationCalendar,
        AccountFragment::class to R.id.destinationAccount
    )

    // Hands on the fragment class of the tab the user picks.
    fun setOnItemSelectedListener(listener: (KClass<out BaseFragment>) -> Unit) {
        bottomNavigation.setOnItemSelectedListener { item ->
            listener(menuIdByFragment.entries.first { it.value == item.itemId }.key)
            // Returning true lets the view show the item as selected.
            true
        }
    }

    // Selecting a tab runs the item-selected listener, which opens its fragment.
    fun select(fragmentClass: KClass<out BaseFragment>) {
        menuIdByFragment[fragmentClass]?.let { bottomNavigation.selectedItemId = it }
    }

    // A count of 0 or less removes the badge.
    fun setBadgeCount(fragmentClass: KClass<out BaseFragment>, count: Int) {
        val menuId = menuIdByFragment[fragmentClass] ?: return
        if (count > 0) bottomNavigation.getOrCreateBadge(menuId).number = count
        else bottomNavigation.removeBadge(menuId)
    }

    val itemIds get() = menuIdByFragment

    val bottomNavigationView get() = bottomNavigation
}
