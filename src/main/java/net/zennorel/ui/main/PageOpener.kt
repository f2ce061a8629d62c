/*
 * Opens the dream calendar screen, replacing the current fragment and adding it to the back stack.
 */
package net.zennorel.ui.main

import garrodex.calendar.DreamCalendarFragment

class PageOpener(private val activity: MainActivity) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        activity.fragmentNavigator.replaceFragment(DreamCalendarFragment(), addToBackStack = true)
    }
}
