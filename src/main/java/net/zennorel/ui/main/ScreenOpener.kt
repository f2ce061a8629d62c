package net.zennorel.ui.main

import app.tvshow.player.PlayerFragment

/**
 * Opens the player screen, replacing the current fragment and adding it to the back stack.
 */
class ScreenOpener(private val activity: MainActivity) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        activity.fragmentNavigator.replaceFragment(PlayerFragment(), addToBackStack = true)
    }
}
