/*
 * Opens the therapist list for a category, which may be null, and passes null for the other two
 * arguments.
 */
package net.zennorel.ui.main

import app.profile.therapists.TherapistListFragment

class StringScreenOpener(private val activity: MainActivity) : (String?) -> Unit {

    override fun invoke(category: String?) {
        // The list is not added to the back stack, so back does not return to the screen it
        // replaced.
        activity.fragmentNavigator.replaceFragment(
            fragment = TherapistListFragment.newInstance(null, null, category),
            addToBackStack = false
        )
    }
}
