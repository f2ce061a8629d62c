/*
 * Closes the BookingSlotSheet dialog through the fragment navigator, and the Unit argument is
 * ignored.
 */
package net.zennorel.ui.main

import app.booking.sheet.BookingSlotSheet

class ScreenClassNavigator(val activity: MainActivity) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        activity.fragmentNavigator.dismissDialog(BookingSlotSheet::class.java, false)
    }
}
