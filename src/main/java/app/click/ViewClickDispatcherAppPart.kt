/*
 * Routes clicks by kind to a few screens: 11 opens a zodiac sign picker sheet from a
 * HoroscopeFragment, 14 fetches a therapist profile again, and 16 and 17 tell a dialog's listener
 * about a retry or a dismissal before closing it.
 */
package app.click

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.birthdata.HoroscopeFragment
import app.birthdata.SignPickListener
import app.birthdata.ZodiacSignAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import garrodex.calendar.DialogExpandOnShowListener as DialogShowListener
import app.purchases.ErrorHandler
import app.purchases.PurchaseResultEvent
import app.profile.therapists.TherapistProfileFragment
import extensions.BottomSheetHelper
import net.zennorel.R

/**
 * The app's kinds of the merged click listener; the original ViewClickDispatcher.kt stays left out
 * (its other kinds are library internals).
 *
 * One listener type for many views: kind picks the action and target must be the matching type, or
 * the cast throws ClassCastException.
 */
class ViewClickDispatcher(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        // Kinds not listed here fall through the when and do nothing.
        when (kind) {
            // The sheet's adapter loads sign images with the fragment's requestBuilder, and a tap
            // on a sign goes to SignPickListener, which is also given the dialog.
            11 -> { target as HoroscopeFragment
                val dialog = BottomSheetDialog(target.requireContext(), R.style.ZodiacSignsBottomSheetDialogTheme)
                val view = View.inflate(target.context, R.layout.bottom_sheet_zodiac_signs, null)
                val adapter = ZodiacSignAdapter(target.requestBuilder)
                adapter.onSignClick = SignPickListener(target, dialog)
                val list = view.findViewById<RecyclerView>(R.id.recycler_zodiac_signs)
                list.setHasFixedSize(true)
                list.adapter = adapter
                // A null sign list shows an empty sheet instead of failing.
                val signs = target.viewModel.signs.value ?: emptyList()
                adapter.items.clear()
                adapter.items.addAll(signs)
                adapter.notifyDataSetChanged()
                dialog.setContentView(view)
                // The content view is set before the show listener and expandBottomSheet, and show
                // comes last, so the sheet opens with the list already in place.
                dialog.setOnShowListener(DialogShowListener(dialog, 1))
                BottomSheetHelper.expandBottomSheet(dialog)
                dialog.show()
            }
            14 -> { target as TherapistProfileFragment; target.profileViewModel.fetchProfile() }
            // The listener is optional: when none is set, the click still dismisses the dialog.
            16 -> { target as ErrorHandler; target.listener?.onRetryClick(); target.dismiss() }
            17 -> { target as PurchaseResultEvent; target.listener?.onDismissed(); target.dismiss() }
        }
    }
}
