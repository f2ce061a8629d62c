package net.zennorel.ui.main

import live.LiveFragment
import onboarding.OnboardingFragment
import app.callback.ProfileEditFragment
import ui.main.FilterType

/**
 * Routes each filter type to its start screen.
 */
class ScreenSwitchHandler(private val activity: MainActivity) : (FilterType) -> Unit {

    override fun invoke(screen: FilterType) {
        // DATE and NEW lead to the same first choose screen; LIVE switches the bottom navigation
        // tab instead of replacing a fragment.
        when (screen) {
            FilterType.ONBOARDING -> activity.fragmentNavigator.replaceFragment(OnboardingFragment(), addToBackStack = false)
            FilterType.PHONE -> activity.fragmentNavigator.replaceFragment(ProfileEditFragment(), addToBackStack = false)
            FilterType.DATE -> activity.fragmentNavigator.showFirstChoose()
            FilterType.NEW -> activity.fragmentNavigator.showFirstChoose()
            FilterType.LIVE -> activity.bottomNavHelper.select(LiveFragment::class)
        }
    }
}
