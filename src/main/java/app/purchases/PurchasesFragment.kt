/*
 * Shows the in-app purchase sheet: a list of purchase sessions, plus a header and description that
 * switch to discount text when a promo is present, with a countdown to that promo's expiry. Every
 * update comes from view-model LiveData observed on the view lifecycle. The countdown is an
 * ExpiryCountdownTimer that writes into textTimer and is replaced on each promo state. onStop
 * cancels it and onStart starts a new one from the stored expiry time. Purchase events pass the
 * chosen SKU details to the billing repository.
 */
package app.purchases

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseDialogFragment
import app.di.ServiceLocator
import extensions.MessageUtils
import extensions.viewModelFactory
import java.time.ZoneId
import java.util.Date
import net.zennorel.App
import net.zennorel.R

class PurchasesFragment : BaseDialogFragment() {

    /**
     * Set in onAttach from the host context, and told when the sheet is cancelled.
     */
    private var listener: PurchasesListener? = null

    val purchasesViewModel by viewModels<PackagesViewModel>(
        factoryProducer = { viewModelFactory(this) }
    )

    private lateinit var adapter : PurchaseAdapter
    /**
     * Public so ExpiryCountdownTimer can write the remaining time into it. It is assigned in
     * onViewCreated.
     */
    lateinit var textTimer: TextView
    /**
     * Stays non-null after onStop cancels it, which is how onStart knows that a promo countdown
     * needs restarting.
     */
    var countdownTimer: ExpiryCountdownTimer? = null
    /**
     * Promo expiry as epoch milliseconds, kept so that onStart can recompute the time left.
     */
    private var promoExpiryMillis = 0L


    override fun getBackgroundColorRes(): Int = R.color.purchases_sheet_background


    // Fragment lifecycle
    //

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host must implement PurchasesListener; otherwise attaching fails with a
        // RuntimeException.
        if (context is PurchasesListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement PurchasesScreenListener")
        }

    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        // Only a cancel, such as a back press or a tap outside, reaches the listener here;
        // dismiss() from the cancel card does not trigger onCancel.
        listener?.onDismissed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.dialog_in_app_purchases, container, false)

    override fun onStart() {
        super.onStart()

        // Restarts the timer after onStop cancelled it, counting only the time left until the
        // promo expiry.
        if (countdownTimer != null) {
            countdownTimer = ExpiryCountdownTimer(promoExpiryMillis - Date().time, this).also { it.start() }
        }
    }

    override fun onStop() {
        countdownTimer?.cancel()

        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        textTimer = view.findViewById(R.id.timer)

        view.findViewById<View>(
            R.id.card_cancel
        ).setOnClickListener {
            dismiss()
        }

        adapter = PurchaseAdapter().apply {
            // Tapping a session starts its purchase through the view model, and the second
            // argument is ignored.
            onItemClick = { paymentSession, _ ->
                purchasesViewModel.startPurchase(paymentSession)
            }
        }

        view.findViewById<RecyclerView>(
            R.id.purchases_recycler
        ).apply {
            adapter = this@PurchasesFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        purchasesViewModel.errorMessage.observe(viewLifecycleOwner) {
            it.handle { message ->
                MessageUtils.showMessage(this, message)
            }
        }

        val headerText = view.findViewById<TextView>(
            R.id.tv_header_pricing
        )

        val description = view.findViewById<TextView>(
            R.id.tv_description_pricing
        )

        purchasesViewModel.packagesState.observe(viewLifecycleOwner) { state ->
            adapter.items = state.sessions
            // The whole list is redrawn on every state, because the items are replaced wholesale.
            adapter.notifyDataSetChanged()

            if (state.promo == null) {
                textTimer.isVisible = false

                headerText.text = getString(R.string.coins_dialog_pricing_header)
                description.text = getString(R.string.coins_dialog_pricing_description)

            } else {
                val (discountExpiry, expiryAt) = state.promo

                // expiryAt is read as a local date-time in the device zone. For example, an expiry
                // of 12:00 with the clock at 11:58 gives 120000 ms, shown as 02:00.
                promoExpiryMillis = expiryAt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                val millisUntilExpiry =
                    promoExpiryMillis - Date().time

                textTimer.isVisible = true
                // Each new state replaces the timer, cancelling the earlier one.
                countdownTimer?.cancel()
                countdownTimer = ExpiryCountdownTimer(millisUntilExpiry, this).also { it.start() }

                headerText.text = getString(R.string.coins_dialog_pricing_discount_header)
                description.text = getString(
                    if (discountExpiry.isNullOrEmpty()) {
                        R.string.coins_dialog_pricing_discount_description_fallback
                    }
                    else {
                        R.string.coins_dialog_pricing_discount_description
                    }
                )
            }
        }

        purchasesViewModel.loadingState.observe(viewLifecycleOwner) { isLoading ->
            view.findViewById<View>(R.id.pb_loading).isVisible = isLoading.content
        }

        purchasesViewModel.billingErrorEvent.observe(viewLifecycleOwner) {
            it.handle {
                // A billing error opens a PurchaseResultEvent dialog through the navigator.
                navigator.showDialog(PurchaseResultEvent())
            }
        }

        purchasesViewModel.purchaseEvent.observe(viewLifecycleOwner) { purchaseEvent ->
            purchaseEvent.handle { skuDetails ->
                navigator.showPaymentStatus(PaymentState.STORE_WAITING)

                // The store-waiting status is shown first. Then the SKU details are bound to the
                // billing repository, built from the application and its scope, together with the
                // current activity.
                val app = requireContext().applicationContext as App
                ServiceLocator
                        .provideBillingRepository(
                                app, app.applicationScope)
                        .bindFragment(
                                requireActivity(),
                                skuDetails)
            }
        }

        with(view.findViewById<View>(R.id.reload)) {
            setOnClickListener {
                purchasesViewModel.loadPackages()
            }

            // The reload button is visible only while the view model reports a failed load.
            purchasesViewModel.loadFailed.observe(viewLifecycleOwner) { isVisible ->
                this.isVisible = isVisible.content
            }
        }

    }

}
