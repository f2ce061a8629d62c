/*
 * Shows a bottom sheet that cannot be cancelled, built from the play_store_result_event title and
 * submessage strings and a single button. The host context must implement PlayStoreErrorListener,
 * which onAttach enforces. The button passes its clicks to a ViewClickDispatcher with code 17 and
 * this fragment. The sheet is expanded both while the dialog is created and again when it is
 * shown.
 */
package app.purchases

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.click.ViewClickDispatcher
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import garrodex.calendar.DialogExpandOnShowListener
import extensions.BottomSheetHelper
import net.zennorel.R

class PurchaseResultEvent : BottomSheetDialogFragment() {
    
    var listener: PlayStoreErrorListener? = null
    
    override fun getTheme(): Int = R.style.RoundedBottomSheetDialogTheme
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // `as?` yields null for a host that lacks the interface. That null becomes a
        // RuntimeException naming the context, so the failure appears at attach time rather than
        // at the first callback.
        listener = context as? PlayStoreErrorListener
            ?: throw RuntimeException("$context must implement PlayStoreErrorListener")
    }
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Expansion is requested on show as well as right away, in the line below.
        dialog.setOnShowListener(DialogExpandOnShowListener(dialog, 1))
        BottomSheetHelper.expandBottomSheet(dialog as BottomSheetDialog)
        // isCancelable blocks the back button. setCanceledOnTouchOutside additionally stops taps
        // outside the sheet from closing it.
        isCancelable = false
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_purchase_result_event, container, false)
    
    override fun onViewCreated(sheetView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(sheetView, savedInstanceState)
        
        sheetView.findViewById<TextView>(R.id.message).text = getString(R.string.play_store_result_event_title)
        sheetView.findViewById<TextView>(R.id.submessage).apply {
            text = getString(R.string.play_store_result_event_submessage)
            // The submessage is made visible explicitly, whatever its layout default is.
            visibility = View.VISIBLE
        }
        sheetView.findViewById<Button>(R.id.close).apply {
            text = getString(R.string.google_play_service_button)
            setOnClickListener(ViewClickDispatcher(17, this@PurchaseResultEvent))
        }
    }
    
    interface PlayStoreErrorListener {
        fun onDismissed()
    }
}
