/*
 * Builds a confirmation text from an optional Action's category and its expert's first and last
 * names. It then opens a DialogHelper dialog whose CouponConfirmListener gets the pair's Int and
 * the fragment.
 */
package net.zennorel.ui.chat

import app.chat2.Action
import listeners.CouponConfirmListener
import helpers.DialogHelper

import net.zennorel.R

class ShowConfirmDialogCallback(private val fragment: ChatFragment) : Function1<Pair<Action?, Int>, Unit> {
    override fun invoke(pair: Pair<Action?, Int>) {
        // String.format joins the two names with one space, so first name A and last name B give
        // "A B". With a null Action, each of these arguments prints as null.
        val message =
                fragment.getString(
                    R.string.confirm_service_input,
                    pair.first?.category,
                    String.format(
                        "%s %s",
                        pair.first?.expertFirstName,
                        pair.first?.expertLastName
                    )
                )
        DialogHelper.showDialog(
            fragment,
            message,
            fragment.getString(R.string.input_required),
            CouponConfirmListener(pair.second, fragment),
            true,
            fragment.getString(R.string.cancel),
            fragment.getString(R.string.confirm)
        )
    }
}
