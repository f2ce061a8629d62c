package net.zennorel.ui.main

import app.birthdata.BirthDataFragment
import app.model.ProfileSign

/**
 * Chooses where to go after date selection, based on whether a profile sign is given.
 */
class DateSelectionHandler(private val activity: MainActivity) : (ProfileSign?) -> Unit {

    override fun invoke(profile: ProfileSign?) {
        // With no profile, the birth data screen opens in DATE mode and is added to the back
        // stack.
        if (profile == null) {
            activity.fragmentNavigator.replaceFragment(
                BirthDataFragment.newInstance(BirthDataFragment.Mode.DATE, null),
                addToBackStack = true
            )
        } else {
            // A profile with a null id opens index 0.
            activity.fragmentNavigator.showZodiacSign(index = profile.id ?: 0)
        }
    }
}
