/*
 * Shows the user's coupons and lets them apply a promo code, driven by two LiveData streams from
 * SubscriptionViewModel. The coupons stream carries the list's loading state and controls the
 * RecyclerView, progress bar and retry button. The couponResult stream carries one-shot Event
 * results that set the error text, the card stroke colour and the success message. The apply
 * button is disabled on tap and only turned back on when a couponResult event is handled.
 */
package app.coupons

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import app.util.StateError
import app.util.StateIdle
import app.util.StateSuccess
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import app.util.showMessage
import extensions.viewModelFactory
import net.zennorel.R
import net.zennorel.data.model.exception.EmptyParameterException

class SubscriptionFragment : BaseFragment() {

    override fun getBackgroundColorRes(): Int = R.color.md_theme_light_secondaryContainer

    override fun shouldShowBottomNav(): Boolean = false

    val viewModel: SubscriptionViewModel by viewModels { viewModelFactory() }

    /**
     * Set in onCreate, which runs before onViewCreated, so the couponResult observer can always
     * read them.
     */
    private lateinit var errorCodeInvalid: String
    private lateinit var errorCodeEmpty: String
    private lateinit var textCodeApplySuccess: String

    private lateinit var adapter: CouponAdapter

    /**
     * Lazy because requireContext throws until the fragment is attached; it is first read when an
     * error result arrives.
     */
    private val errorStrokeColor by lazy {
        ColorStateList.valueOf(
            ContextCompat.getColor(
                requireContext(),
                R.color.error
            )
        )
    }

    private val defaultStrokeColor = ColorStateList.valueOf(Color.TRANSPARENT)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        errorCodeInvalid = getString(R.string.error_code_invalid)
        errorCodeEmpty = getString(R.string.error_code_empty)
        textCodeApplySuccess = getString(R.string.text_code_apply_success)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.button_back).setOnClickListener { navigator.popBackStack() }

        val editTextCouponCode = view.findViewById<TextInputEditText>(R.id.edit_text_promo_code)
        val buttonApply = view.findViewById<Button>(R.id.button_apply_promo)
        buttonApply.setOnClickListener {
            // Stays disabled until the couponResult handler re-enables it, which blocks repeated
            // submissions while one is pending.
            buttonApply.isEnabled = false
            // The text may be null and is passed on as is; the observer below shows errorCodeEmpty
            // when the result's cause is EmptyParameterException.
            viewModel.applyCoupon(editTextCouponCode.text?.toString())
        }

        val buttonReload = view.findViewById<View>(R.id.button_retry)
        buttonReload.setOnClickListener { viewModel.reloadCoupons() }

        adapter = CouponAdapter().apply {
            onCouponClick = { coupon ->
                navigator.showItemDetail(coupon.uuid)
            }
            // Expired coupons go to the view model for removal instead of being changed in the
            // adapter.
            onExpired = { coupon ->
                viewModel.removeCoupon(coupon)
            }
        }

        val rv = view.findViewById<RecyclerView>(R.id.recycler_view_coupons)
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes need not relayout the list itself.
        rv.setHasFixedSize(true)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(requireContext())

        val progressBar = view.findViewById<View>(R.id.progress_bar)

        // StateSuccess leaves buttonReload untouched, so it keeps whatever StateIdle or StateError
        // last set.
        viewModel.coupons.observe(viewLifecycleOwner) { state ->
            when (state) {
                is StateSuccess -> {
                    adapter.setData(state.value)
                    progressBar.isVisible = false
                }
                is StateError -> {
                    buttonReload.isVisible = true
                    progressBar.isVisible = false
                    // A null message shows nothing, but the retry button still appears.
                    state.message?.let { showMessage(it) }
                }
                StateIdle -> {
                    buttonReload.isVisible = false
                    progressBar.isVisible = true
                }
            }
        }

        val textPromoError = view.findViewById<TextView>(R.id.text_error)
        val cardPromo = view.findViewById<MaterialCardView>(R.id.card_promo)

        // LiveData hands its last value to every new observer. The result is read through
        // handle on the Event wrapper for that reason.
        viewModel.couponResult.observe(viewLifecycleOwner) { event ->
            event.handle { state ->
                when (state) {
                    is StateSuccess -> {
                        textPromoError.isVisible = false
                        cardPromo.setStrokeColor(defaultStrokeColor)
                        // format fills any placeholders in the success string with state.value; a
                        // string without placeholders is shown unchanged.
                        showMessage(textCodeApplySuccess.format(state.value))
                    }

                    is StateError -> {
                        // An EmptyParameterException cause always gets the fixed empty-code text,
                        // even if a message is present. Other errors show their own message, or
                        // errorCodeInvalid when it is null.
                        textPromoError.text = when (state.cause) {
                            is EmptyParameterException -> errorCodeEmpty
                            else -> state.message ?: errorCodeInvalid
                        }
                        textPromoError.isVisible = true
                        cardPromo.setStrokeColor(errorStrokeColor)
                    }

                    StateIdle -> Unit
                }
                // Runs for every handled result, StateIdle included, so the button never stays
                // disabled after a result arrives.
                buttonApply.isEnabled =  true
            }
        }
    }
}
