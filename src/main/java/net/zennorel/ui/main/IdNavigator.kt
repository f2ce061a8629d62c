package net.zennorel.ui.main

import garrodex.calendar.DreamVisualizationFragment

/**
 * Opens the dream detail for an id unless that id is already shown in a visible
 * DreamVisualizationFragment.
 */
class IdNavigator(private val activity: MainActivity) : (Int) -> Unit {

    override fun invoke(id: Int) {
        val currentFragment = activity.fragmentNavigator.getCurrentFragment()
        // For example, if a visible visualization has ARG_ID 4, id 4 does nothing and id 5 opens
        // the detail.
        if (currentFragment !is DreamVisualizationFragment || !currentFragment.isVisible
            || currentFragment.arguments?.getInt("ARG_ID") != id
        ) {
            activity.fragmentNavigator.showDreamDetail(id, showVisualization = false)
        }
    }
}
