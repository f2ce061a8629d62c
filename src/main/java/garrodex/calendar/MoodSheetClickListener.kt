/*
 * Serves two unrelated screens, chosen by the action code, and takes its inputs as untyped
 * arguments that each branch casts to the types it expects. The confirm branch reads three slider
 * values and posts them back through the fragment result API. The other branch builds a popup menu
 * anchored on the tapped view. A caller that passes the wrong fragment or argument types gets a
 * ClassCastException when the view is tapped, not when the listener is constructed.
 */
package garrodex.calendar

import net.zennorel.R
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import app.profile.therapists.TherapistProfileFragment
import com.google.android.material.slider.Slider

/**
 * Shared click listener: action 0 confirms the mood sheet, any other action
 * opens the block/unblock popup menu of a therapist profile.
 */
class MoodSheetClickListener(
    private val fragment: Fragment,
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val thirdArg: Any?,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val fragment = this.fragment as MoodSheetFragment
                val motivationSlider = firstArg as Slider
                val energySlider = secondArg as Slider
                val clarityNapSlider = thirdArg as Slider

                val motivationRank = motivationSlider.value
                val energyLevel = energySlider.value
                val clarityNap = clarityNapSlider.value

                // Results go out only when a request key was supplied. The array order is
                // motivation, energy, clarity, so a receiver reading KEY_RESULTS must index it the
                // same way.
                val requestKey = fragment.requireArguments().getString(MoodSheetFragment.ARG_REQUEST_KEY)
                if (requestKey != null) {
                    fragment.parentFragmentManager.setFragmentResult(
                        requestKey,
                        Bundle().apply {
                            this.putFloatArray(
                                MoodSheetFragment.KEY_RESULTS,
                                floatArrayOf(motivationRank, energyLevel, clarityNap)
                            )
                        }
                    )
                }
                // Dismisses the sheet whether or not a result was posted.
                fragment.dismiss()
            }

            else -> {
                // The first argument is the handler for menu clicks, and the second and third are
                // the titles for the unblocked and blocked cases.
                val fragment = this.fragment as TherapistProfileFragment
                @Suppress("UNCHECKED_CAST")
                val listener = firstArg as (MenuItem) -> Unit
                val textUnblock = secondArg as String
                val textBlock = thirdArg as String

                val popupMenu = PopupMenu(fragment.requireContext(), v)
                // Forwards each click and then returns true, so the menu treats every click as
                // handled.
                popupMenu.setOnMenuItemClickListener { menuItem ->
                    listener(menuItem)
                    true
                }
                popupMenu.inflate(R.menu.menu_chat_actions)
                val item = popupMenu.menu.getItem(0)
                // The first item reads as unblock only when the chat is known to be blocked. It
                // reads as block when the chat is not blocked or when there is no chat.
                item.title = if (fragment.profileViewModel.chat?.isBlocked == true) textUnblock else textBlock
                popupMenu.show()
            }
        }

    }

}
