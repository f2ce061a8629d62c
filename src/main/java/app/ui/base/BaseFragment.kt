/*
 * Base for screens hosted by MainActivity. onAttach takes the activity's fragment navigator.
 * onViewCreated gives this fragment's toolbar to the shared toolbar controller, then shows or
 * hides the shared bottom navigation. It also sets the status bar color and top margin.
 * onDestroyView passes null to the toolbar controller again. Both hooks cast the host to
 * MainActivity, so any other host throws.
 */
package app.ui.base

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.navigation.BottomNavigationController
import app.navigation.FragmentNavigator
import app.navigation.ToolbarController
import garrodex.calendar.GarrodexFragment
import extensions.MessageUtils
import net.zennorel.R
import net.zennorel.ui.main.MainActivity

abstract class BaseFragment : Fragment() {

    lateinit var navigator: FragmentNavigator

    fun navigator(): FragmentNavigator = navigator

    fun hasPermission(permission: String?): Boolean {
        // A null permission throws NullPointerException instead of returning false.
        val permissionStatus = ContextCompat.checkSelfPermission(requireContext(), permission!!)
        return permissionStatus == PackageManager.PERMISSION_GRANTED
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // navigator is only assigned here, so navigator() called before attach throws
        // UninitializedPropertyAccessException.
        navigator = (requireActivity() as MainActivity).fragmentNavigator
    }

    /* Code for handling and setup toolbar from all fragments */
    private lateinit var toolbarHelper: ToolbarController
    /**
     * Assigned in onViewCreated; reading it earlier throws.
     */
    lateinit var bottomNavHelper: BottomNavigationController
    /**
     * GarrodexFragment opts out of the colored status bar and top inset by default.
     */
    protected open fun isNavigationEnabled(): Boolean = !(this is GarrodexFragment)

    @ColorRes
    protected open fun getBackgroundColorRes(): Int = R.color.md_theme_light_background

    abstract fun shouldShowBottomNav(): Boolean

    open fun getToolbar(): Toolbar? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity() as MainActivity
        toolbarHelper = activity.toolbarHelper
        toolbarHelper.setupToolbar(getToolbar())

        bottomNavHelper = activity.bottomNavHelper
        // Screens without bottom navigation hide the shared bar. The next screen that wants it
        // makes it visible again in updateBottomNavSelection.
        if (shouldShowBottomNav()) updateBottomNavSelection()
        else bottomNavHelper.bottomNavigation.visibility = View.GONE

        if (isNavigationEnabled()) {
            MessageUtils.setStatusBarColor(this, ContextCompat.getColor(requireContext(), getBackgroundColorRes()))
            // Each reported status bar height becomes the view's top margin, keeping the other
            // three margins. Example: height 72 with margins (16, 0, 16, 8) gives (16, 72, 16, 8).
            MessageUtils.observeStatusBarHeight(this) { statusBarHeight ->
                if (view.layoutParams != null) {
                    // Assumes the parent supplies margin layout params; other types throw
                    // ClassCastException.
                    val params = view.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(params.leftMargin, statusBarHeight, params.rightMargin, params.bottomMargin)
                    view.layoutParams = params
                }
            }
        } else {
            // Opted-out screens get a transparent status bar and no top margin, so content can
            // draw beneath it.
            MessageUtils.setStatusBarColor(this, ContextCompat.getColor(requireContext(), android.R.color.transparent))
        }
    }

    override fun onDestroyView() {
        // Undoes the setupToolbar call from onViewCreated before the view, and so its toolbar, is
        // destroyed.
        toolbarHelper.setupToolbar(null)
        super.onDestroyView()
    }

    /**
     * Sets the elevation of the activity's support action bar, if there is one.
     */
    protected fun setToolbarElevation(elevationDp: Float) {
        val activity = requireActivity() as AppCompatActivity
        val actionBar = activity.supportActionBar

        actionBar?.elevation = elevationDp
    }

    override fun onStop() {
        MessageUtils.onFragmentStopped(this)
        super.onStop()
    }

    protected fun updateBottomNavSelection() {
        val bottomNav = bottomNavHelper.bottomNavigation

        bottomNavHelper.bottomNavigation.visibility = View.VISIBLE
        // The lookup uses the concrete fragment class. Classes missing from the map leave the
        // checked item as it was.
        val selectorId = bottomNavHelper.menuIdByFragment[this::class]

        selectorId?.let { bottomNav.menu.findItem(it).isChecked = true }

        bottomNav.clearFocus()
    }

    open fun isHeaderVisible(): Boolean = true

    /** Closes the screen. */
    fun dismiss() = MessageUtils.navigateBack(this)
}
