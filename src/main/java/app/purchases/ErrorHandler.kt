/*
 * A bottom sheet that shows where a purchase stands. create puts the starting state into the
 * arguments, and onViewCreated reads it back and binds the message and the button. setPaymentState
 * rebinds later changes while the view exists. For the two error states the button reads retry and
 * gets one click handler; for every other state it reads close and gets the other. The host
 * context becomes the retry listener if it implements RetryListener.
 */
package app.purchases

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import app.click.ViewClickDispatcher
import app.click.ViewClickRouter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import net.zennorel.R

/**
 * Sheet that tells where a purchase stands; a failed one offers its retry to the host activity.
 */
class ErrorHandler : BottomSheetDialogFragment() {

    /**
     * Set in onAttach from the context, and null when the host does not implement RetryListener.
     * It is public, so it can also be assigned from outside.
     */
    var listener: RetryListener? = null

    private var paymentState = PaymentState.STORE_WAITING

    override fun getTheme(): Int = R.style.RoundedBottomSheetDialogTheme

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? RetryListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_purchase_result_event, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading the arguments here means that a state set through setPaymentState before the
        // view existed is replaced by the state given to create. Without those arguments,
        // requireArguments throws.
        paymentState = requireArguments().getSerializable(ARG_PAYMENT_STATE) as PaymentState
        bindState(view)
    }

    fun setPaymentState(state: PaymentState) {
        paymentState = state
        // Before the view exists, or after it is gone, only the field changes and nothing is
        // redrawn.
        view?.let { bindState(it) }
    }

    /**
     * Does the same as setPaymentState and accepts any state, not only error states.
     */
    fun setErrorState(state: PaymentState) = setPaymentState(state)

    private fun bindState(view: View) {
        // CANCELED does not count as failed, so a canceled purchase shows close rather than retry.
        val failed = paymentState == PaymentState.STORE_ERROR || paymentState == PaymentState.SERVER_ERROR
        view.findViewById<TextView>(R.id.message).setText(
            when (paymentState) {
                PaymentState.STORE_WAITING, PaymentState.CONSUMING -> R.string.payment_state_waiting
                PaymentState.VERIFYING -> R.string.payment_state_verifying
                PaymentState.SUCCESS -> R.string.payment_state_success
                PaymentState.CANCELED -> R.string.payment_state_canceled
                else -> R.string.payment_state_error
            }
        )
        view.findViewById<Button>(R.id.close).apply {
            // Both the text and the click handler are chosen from failed, so the label and the
            // action always change together.
            setText(if (failed) R.string.chat_retry else R.string.close)
            setOnClickListener(if (failed) ViewClickDispatcher(16, this@ErrorHandler) else ViewClickRouter(14, this@ErrorHandler))
        }
    }

    interface RetryListener {
        fun onRetryClick()
    }

    companion object Factory {
        private const val ARG_PAYMENT_STATE = "ARG_PAYMENT_STATE"

        fun create(paymentState: PaymentState) = ErrorHandler().apply {
            arguments = bundleOf(ARG_PAYMENT_STATE to paymentState)
        }
    }
}
