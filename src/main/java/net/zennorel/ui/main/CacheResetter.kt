/*
 * Resets the home screen by popping the back stack, dropping HomeFragment's stored state and then
 * showing home.
 */
package net.zennorel.ui.main

import app.home.HomeFragment

class CacheResetter(private val activity: MainActivity) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        activity.fragmentNavigator.popBackStack()
        // This runs after the pop and before showHome.
        activity.fragmentNavigator.removeFragmentStateCache(HomeFragment::class)
        activity.fragmentNavigator.showHome()
    }
}
