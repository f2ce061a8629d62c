/*
 * Runs one posted UI action, chosen by kind, passing arg as its value and casting target to the
 * type that kind expects, so a mismatched pair throws when run. Focus actions turn a change code
 * into mode updates and commands on the callback's controller. Chip-selection actions update the
 * calendar fragment's sheet, views and recycler state.
 */
package app.ui

import android.view.View
import app.focus.FocusController.Callback
import app.listeners.Listener
import app.util.Logging
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.kizitonwose.calendar.view.CalendarView
import garrodex.calendar.DreamCalendarFragment

// Runs one of several posted UI actions, chosen by kind.
class UiActionTask(
    private val arg: Int,
    private val kind: Int,
    private val target: Any
) : Runnable {

    override fun run() {
        // Any kind other than 0 to 3 falls through to the tab layout branch.
        when (kind) {
            KIND_ON_CLICK -> (target as Listener).handle(arg)
            KIND_FOCUS -> performFocusTask(target as Callback, arg)
            KIND_SLIDE -> {
                val behavior = target as SideSheetBehavior<View>
                val view = behavior.p.get()
                if (view != null) {
                    behavior.z(view, arg, false)
                }
            }
            KIND_CHIP_SELECTION -> performChipSelectionTask(target as DreamCalendarFragment, arg)
            else -> (target as TabLayout).l(arg, true, true, true)
        }
    }

    /**
     * Maps a focus-change code to controller updates; for example -1 sends command -1 and then
     * calls setIdentity, while an unknown code such as 5 only logs a warning.
     */
    private fun performFocusTask(parent: Callback, changeType: Int) {
        val controller = parent.controller

        when (changeType) {
            FOCUS_GAINED -> {
                controller.mode = EDIT_STATUS
                controller.sendCommand(EDIT_STATUS)
            }
            FOCUS_LOST_ONLY -> {
                controller.sendCommand(-1)
                controller.setIdentity()
            }
            FOCUS_LOST_OR_DELETE, FOCUS_LOST_NEW_DATE -> {
                // For -3, a selection whose status is not 1, or a missing selection since null
                // differs from 1, sets mode to FOCUS_CHANGE and returns without a command; -2
                // skips this check.
                if (changeType != FOCUS_LOST_NEW_DATE) {
                    val status = controller.selection?.status
                    val shouldReset = status != 1
                    if (shouldReset) {
                        controller.mode = FOCUS_CHANGE
                        return
                    }
                }
                // Reached for -2, or for -3 with status 1: sends DISPLAY_STATUS (0), then sets
                // mode to SELECTION_CHANGE (2).
                controller.sendCommand(DISPLAY_STATUS)
                controller.mode = SELECTION_CHANGE
            }
            else -> Logging.warn("Unknown focus change type: ", changeType)
        }
    }

    /**
     * changeType goes straight to the sheet; calendar views change only in month mode, while the
     * recycler restore runs in both modes.
     */
    private fun performChipSelectionTask(parent: DreamCalendarFragment, changeType: Int) {
        with(parent) {
            val nextBehaviorState = changeType

            bottomSheetBehavior.J(nextBehaviorState)

            if (!isWeekMode) {
                // Month mode: show the monthly calendar and hide the weekly one
                buttonCalendarMode.setImageDrawable(collapseIcon.value)
                monthlyViews.setVisibility(View.VISIBLE)
                textDateDreams.visibility = View.VISIBLE
                calendar.setVisibility(View.VISIBLE)
                calendarWeekly.setVisibility(View.GONE)

                CalendarView.B0(calendar, selectedDate)

                // Shows the selected date
                val textStr = String.format(holderDateDreams, DreamCalendarFragment.MONTH_DAY_FORMAT.format(selectedDate))
                textDateDreams.text = textStr
            }

            // Restore the saved recycler state
            recyclerSavedState?.let { savedState ->
                recyclerDreams.post { recyclerDreams.layoutManager?.onRestoreInstanceState(savedState) }
            }
        }
    }

    companion object {
        private const val KIND_ON_CLICK = 0
        private const val KIND_FOCUS = 1
        private const val KIND_SLIDE = 2
        private const val KIND_CHIP_SELECTION = 3

        /**
         * Used both as controller modes and as sendCommand arguments.
         */
        internal const val DISPLAY_STATUS = 0
        internal const val EDIT_STATUS = 1
        internal const val SELECTION_CHANGE = 2
        internal const val FOCUS_CHANGE = 3

        /**
         * FOCUS_GAINED shares the value 1 with EDIT_STATUS.
         */
        private const val FOCUS_GAINED = 1
        private const val FOCUS_LOST_ONLY = -1
        private const val FOCUS_LOST_NEW_DATE = -2
        private const val FOCUS_LOST_OR_DELETE = -3
    }
}
