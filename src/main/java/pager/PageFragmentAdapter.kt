/*
 * A FragmentStateAdapter whose subclasses supply the items; pages are created from their position
 * as ViewPager2 asks for them.
 */
package pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import onboarding.OnboardingFragment

/**
 * Builds the onboarding pages: each gets its (title, image) pair under ARG_OBJECT, and the last
 * item gets the last-page fragment.
 */
abstract class PageFragmentAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    abstract val onboardingItems: List<Pair<String, Int>>

    override fun createFragment(position: Int): Fragment {
        // With three items, positions 0 and 1 get page fragments and position 2 the last page.
        // position must be a valid index into onboardingItems.
        val page = if (position == onboardingItems.lastIndex) OnboardingFragment.OnboardingLastPageFragment()
        else OnboardingFragment.OnboardingPageFragment()
        page.arguments = Bundle().apply { putSerializable(OnboardingFragment.ARG_OBJECT, onboardingItems[position]) }
        return page
    }
}
