/*
 * Shows a bottom sheet where the user picks a purchase package, buys it, or enters a code for a
 * bonus, and drives every view from the PackagesViewModel's LiveData streams. The view model is
 * shared through the view model factory, and onViewCreated wires clicks to view model calls and
 * observers back to views. The packages stream first preselects a package by the requested price
 * and then renders the list, the offer texts and a countdown timer. The timer is created by an
 * offer emission, cancelled in onStop and rebuilt in onStart from the stored offer expiry.
 * Purchase, billing error and coupon events go to the activity's fragmentNavigator through small
 * handler classes.
 */
package app.purchases

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import garrodex.calendar.DialogExpandOnShowListener as DialogShowListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import extensions.BottomSheetHelper
import extensions.MessageUtils
import extensions.viewModelFactory
import java.time.ZoneId
import java.util.Date
import kotlinx.coroutines.launch
import net.zennorel.R
import net.zennorel.ui.main.MainActivity
import app.util.Event
import app.util.StateError
import app.util.StateSuccess

class PurchasesDialog : BottomSheetDialogFragment() {
    val viewModel: PackagesViewModel by viewModels { viewModelFactory(this) }
    lateinit var purchaseAdapter: PurchaseAdapter
    lateinit var textTimer: TextView
    lateinit var scrollview: NestedScrollView
    /**
     * Stays null until the first emission that carries an offer; after onStop cancels it, the
     * reference is kept so that onStart knows to rebuild it.
     */
    var countDownTimer: TimerTextCountdown? = null
    /**
     * Offer end time in epoch milliseconds; it is 0 until an offer arrives and is read by onStart
     * to work out the time left.
     */
    private var offerExpiryMillis = 0L
    /**
     * Null when the arguments hold no ARG_PRICE, which makes preselection use 0 instead of
     * subtracting the minimum price.
     */
    private var price: Float? = null
    private var listener: PurchasesScreenListener? = null

    override fun getTheme(): Int {
        return R.style.Theme_ZennoRel_BottomSheetDialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context is PurchasesScreenListener) listener = context as PurchasesScreenListener else {
            throw RuntimeException("$context must implement PurchasesScreenListener")
        }
    }

    /**
     * Called for the close button too, because it calls dialog.cancel(), so the listener hears of
     * every cancel.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onMessageCountCancelled()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInstance always sets a Bundle, so requireArguments does not throw here; containsKey
        // keeps a missing price apart from an explicit 0.
        price =
            if (requireArguments().containsKey(ARG_PRICE)) requireArguments().getFloat(
                ARG_PRICE
            ) else null
    }

    /**
     * Builds the default bottom sheet dialog, which is a BottomSheetDialog for this fragment type,
     * so the cast holds; a show listener is set and the helper expands the sheet.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener(DialogShowListener(dialog, 3))
        BottomSheetHelper.expandBottomSheet(dialog as BottomSheetDialog)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_purchases, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This restarts a timer that was cancelled in onStop, counting only the time left until
        // the offer ends. It does nothing until an offer has created one.
        if (countDownTimer != null) {
            countDownTimer = TimerTextCountdown(offerExpiryMillis - Date().time, this).also { it.start() }
        }
    }

    override fun onStop() {
        countDownTimer?.cancel()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as MainActivity

        scrollview = view.findViewById(R.id.scrollview)
        textTimer = view.findViewById(R.id.textTimer)
        view.findViewById<View>(R.id.button_close).setOnClickListener { dialog?.cancel() }
        val buttonPurchase = view.findViewById<Button>(R.id.buttonPurchase)
        buttonPurchase.setOnClickListener { viewModel.buySelected() }

        purchaseAdapter = PurchaseAdapter()

        // A selected package shows the buy button with its price. When scroll is true, the scroll
        // is posted so it runs after layout and the newly shown button is reached. A deselected
        // package hides the button.
        purchaseAdapter.onItemClick = { session, scroll ->
            if (session.isSelected) {
                buttonPurchase.text = getString(R.string.purchases_button, session.price)
                buttonPurchase.visibility = View.VISIBLE
                if (scroll) {
                    scrollview.post { scrollview.fullScroll(View.FOCUS_DOWN) }
                }
            } else buttonPurchase.visibility = View.GONE
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = purchaseAdapter
        // Packages are laid out two per row.
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)

        viewModel.errorMessage.observe(viewLifecycleOwner) {
            it.handle(MessageDialogLambda(this))
        }

        val textOffer: TextView = view.findViewById(R.id.textOffer)
        val textSubtitle: TextView = view.findViewById(R.id.textSubtitle)
        val textFooter: TextView = view.findViewById(R.id.textFooter)

        viewModel.packagesState.observe(viewLifecycleOwner) {

            val offer = it.promo
            val packages = it.sessions

            // No package selected yet: preselect one that matches the requested price
            if (packages.isNotEmpty() && packages.none { product -> product.isSelected }) {

                val price = price
                // With a price of 10 and a minimum price amount of 2, the package for 8 is
                // selected. The minimum is fetched in the view model's scope only when it is not
                // cached yet. The adapter is not updated on this branch.
                if (price == null) viewModel.selectPackageByPrice(0f) else {

                    if (viewModel.minPrice == null)
                        viewModel.viewModelScope.launch {
                            val min = viewModel
                                .checkMinPriceCoroutine()
                            viewModel.selectPackageByPrice(price - min.amount)
                        } else viewModel.selectPackageByPrice(price - viewModel.minPrice!!.amount)
                }

            } else {
                // This runs only when the list is empty or already has a selection; the second
                // argument tells the adapter whether an offer is active.
                purchaseAdapter.update(packages, offer != null)

                if (offer != null) {
                    val offerId = offer.first
                    // The offer's end time is turned into epoch milliseconds in the device's time
                    // zone. With an expiry of 1,000,000 ms and a current time of 940,000 ms, the
                    // timer gets 60,000 ms.
                    offerExpiryMillis =
                        offer.second.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                    val timeLeft = offerExpiryMillis - Date().time
                    textTimer.visibility = View.VISIBLE
                    // A timer is created on every emission that carries an offer, replacing the
                    // earlier one, and it is started right away because onStart may already have run.
                    countDownTimer?.cancel()
                    countDownTimer = TimerTextCountdown(timeLeft, this)
                    countDownTimer?.start()

                    textOffer.text = getString(R.string.purchases_offer)
                    // An offer without an id, whether null or empty, gets the plain offer
                    // subtitle; one with an id gets the code variant.
                    textSubtitle.text = getString(
                        if (offerId.isNullOrEmpty()) R.string.purchases_subtitle_offer
                        else R.string.purchases_subtitle_offer_code
                    )
                    textFooter.text = getString(R.string.purchases_footer_offer)
                } else {
                    textTimer.visibility = View.GONE
                    textOffer.visibility = View.GONE
                    textSubtitle.text = getString(R.string.purchases_subtitle)
                    textFooter.text = getString(R.string.purchases_footer)
                }
            }
        }

        viewModel.loadingState.observe(viewLifecycleOwner) {
            // The progress view is looked up again on each emission.
            it.handle { isLoading ->
                view.findViewById<View>(R.id.progress).visibility =
                    if (isLoading) View.VISIBLE else View.GONE
            }
        }

        // The navigator is shared by the billing error, purchase and coupon handlers below.
        val stateHandler = activity.fragmentNavigator

        viewModel.billingErrorEvent.observe(viewLifecycleOwner) { it.handle(PurchaseCompletedLambda(stateHandler)) }

        viewModel.purchaseEvent.observe(viewLifecycleOwner) {
            it.handle(PurchaseLaunchLambda(stateHandler, this))
        }

        val buttonDeposit: Button = view.findViewById(R.id.buttonDeposit)
        val inputLayout = view.findViewById<TextInputLayout>(R.id.input_layout)
        val inputEditText = view.findViewById<TextInputEditText>(R.id.input_edit_text)
        val buttonApply: Button = view.findViewById(R.id.button_apply)

        val textCodeApplied: TextView = view.findViewById(R.id.textCodeApplied)
        val bonusApplied = getString(R.string.purchases_bonus_applied)
        buttonDeposit.setOnClickListener(
            ShowInputClickListener(
                buttonDeposit,
                inputLayout,
                buttonApply,
                inputEditText,
                this
            )
        )

        buttonApply.setOnClickListener {
            // The button stays disabled until a StateError from bonusMessage or any
            // couponCodeEvent emission enables it again.
            buttonApply.isEnabled = false
            viewModel.applyCode(inputEditText.text.toString())
        }

        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val input = s?.toString()
                // A code is accepted when it is non-empty, not padded with spaces and on one line
                val enable =
                    !input.isNullOrEmpty() && !input.startsWith(" ") && !input.endsWith(" ") && !input.contains(
                        "\n"
                    )
                // Validity goes through paymentEvent instead of setting the button directly. For
                // example, "ABC" enables it, while " ABC" and "AB\nC" disable it.
                viewModel.paymentEvent.value = Event(enable)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        viewModel.paymentEvent.observe(viewLifecycleOwner) {
            it.handle {
                buttonApply.isEnabled = it
            }
        }

        viewModel.bonusMessage.observe(viewLifecycleOwner) {
            // Only StateError and StateSuccess change the views; any other state is ignored. On
            // error, the message is shown when it is not null and the apply button is enabled
            // again.
            if (it is StateError) {
                it.message?.let { message -> MessageUtils.showMessage(this, message) }
                buttonApply.isEnabled = true
            } else if (it is StateSuccess) {
                // On success, the whole code entry area is replaced by the applied text, formatted
                // from the bonus value.
                MessageUtils.hideKeyboard(this)
                inputLayout.visibility = View.GONE
                buttonApply.visibility = View.GONE
                buttonDeposit.visibility = View.GONE
                textCodeApplied.visibility = View.VISIBLE
                textCodeApplied.text = String.format(bonusApplied, it.value)
            }
        }

        viewModel.couponCodeEvent.observe(viewLifecycleOwner) {
            // The apply button is enabled on every emission, before handle runs, and the handled
            // id opens the item detail.
            buttonApply.isEnabled = true
            it.handle { uuid ->
                stateHandler.showItemDetail(uuid)
            }
        }

        val buttonFailedOpen = view.findViewById<View>(R.id.buttonFailedOpen)
        // Retrying reloads the packages; loadFailed then decides whether this button stays
        // visible.
        buttonFailedOpen.setOnClickListener { viewModel.loadPackages() }
        viewModel.loadFailed.observe(viewLifecycleOwner) {
            it.handle { isPurchaseError ->
                buttonFailedOpen.visibility = if (isPurchaseError) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * A function object that shows each error message string through the hosting fragment.
     */
    private class MessageDialogLambda(val context: Fragment): (String) -> Unit {

        override fun invoke(it: String) {
            MessageUtils.showMessage(context, it)
        }
    }

    private class ShowInputClickListener(
        buttonDeposit: Button, inputLayout: TextInputLayout,
        buttonApply: Button, inputEditText: TextInputEditText, context: Fragment
    ) : View.OnClickListener {

        private val buttonDeposit: Button
        private val inputLayout: TextInputLayout
        private val buttonApply: Button
        private val inputEditText: TextInputEditText
        private val context: Fragment

        init {
            this.buttonDeposit = buttonDeposit
            this.inputLayout = inputLayout
            this.buttonApply = buttonApply
            this.inputEditText = inputEditText
            this.context = context
        }

        /**
         * Swaps the deposit button for the code input and apply button, then focuses the field and
         * asks for the soft keyboard. getSystemService may return null, so the keyboard request is
         * skipped then.
         */
        override fun onClick(v: View) {
            buttonDeposit.visibility = View.GONE
            inputLayout.visibility = View.VISIBLE
            buttonApply.visibility = View.VISIBLE
            inputEditText.requestFocus()
            val inputMethodManager =
                context.requireContext().getSystemService(InputMethodManager::class.java)
            inputMethodManager?.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    companion object {
        const val ARG_PRICE = "ARG_PRICE"

        /**
         * The price is stored only when given, so containsKey tells a missing price from 0.
         */
        fun getInstance(price: Float?) = PurchasesDialog().apply {
            // A null price leaves the Bundle empty but still sets it, which onCreate relies on.
            arguments = Bundle().apply { price?.let { putFloat(ARG_PRICE, it) } }
        }
    }
}
