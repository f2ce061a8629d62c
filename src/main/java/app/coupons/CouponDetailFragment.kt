/*
 * A bottom-sheet dialog that shows one coupon, loaded by the UUID in its arguments, with a live
 * countdown to its expiry. onCreate starts the load. The couponState observer switches between the
 * loader, the reload button and the content, and restarts the ExpirationTimer on success. onStart
 * starts a timer if the coupon is already loaded, and onStop cancels it. A deeplink event closes
 * all dialogs, clears cached profile settings and opens the link in a view intent.
 */
package app.coupons

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.ui.base.NavigatorDialogFragment
import app.navigation.FragmentNavigator
import extensions.MessageUtils
import extensions.viewModelFactory
import app.util.StateError
import app.util.StateIdle
import app.util.StateSuccess
import com.bumptech.glide.Glide
import app.di.ServiceLocator
import net.zennorel.App
import net.zennorel.R
import java.time.ZoneId
import java.util.Date

class CouponDetailFragment : NavigatorDialogFragment() {
    private val viewModel by viewModels<CouponViewModel> { viewModelFactory(this) }

    /**
     * Assigned in onViewCreated. ExpirationTimer writes into it on every tick, so it must exist
     * before a timer ticks.
     */
    lateinit var textExpiration: TextView

    /**
     * A format string whose single placeholder receives the formatted remaining duration.
     */
    lateinit var holderExpires: String

    /**
     * The running countdown. It is cancelled before replacement on success and cancelled in
     * onStop.
     */
    var expirationTimer: ExpirationTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_ZennoRel_Dialog_BottomSheet)

        holderExpires = requireContext().getString(R.string.expires_in_date)

        // The load runs on each fragment creation, not on each view recreation. A missing argument
        // falls back to an empty UUID, which is still requested.
        viewModel.loadCoupon(requireArguments().getString(ARG_UUID, ""))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_bottom_sheet_coupon_detail, container, false)

    override fun onStart() {
        super.onStart()

        val currentCoupon = viewModel.couponState.value

        if (currentCoupon is StateSuccess) {
            // Remaining milliseconds: expiry converted in the device time zone minus now; an
            // expiry 90 seconds ahead gives 90000.
            val expiresInMillis = currentCoupon.value.expirationDate
                .atZone(ZoneId.systemDefault())
                .toInstant()
                .toEpochMilli() - Date().time
            expirationTimer = ExpirationTimer(expiresInMillis, this).apply { start() }
        }
    }

    override fun onStop() {
        // Cancelled before stopping, so no ticks update the text while the dialog is not visible.
        expirationTimer?.cancel()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.scrim).setOnClickListener { dismiss() }

        val overlay = view.findViewById<ViewGroup>(R.id.overlay)
        val progressBar = view.findViewById<View>(R.id.loader)
        val description = view.findViewById<TextView>(R.id.description)
        // Lets a long description scroll inside its TextView.
        description.movementMethod = ScrollingMovementMethod()
        val firstImage = view.findViewById<ImageView>(R.id.first_image)
        val secondImage = view.findViewById<ImageView>(R.id.second_image)
        textExpiration = view.findViewById(R.id.expiration_text)
        view.findViewById<View>(R.id.book).setOnClickListener { dismiss() }
        val buttonReload = view.findViewById<View>(R.id.reload_button)
        // Reload requests again with the UUID already stored in the view model.
        buttonReload.setOnClickListener { viewModel.getCouponDetails() }
        viewModel.couponState.observe(viewLifecycleOwner) { couponState ->
            when (couponState) {
                is StateError -> {
                    buttonReload.isVisible = true
                    progressBar.isGone = true

                    // An error without a message shows only the reload button.
                    couponState.message?.let { MessageUtils.showMessage(this, it) }
                }
                StateIdle -> {
                    buttonReload.isGone = true
                    progressBar.isVisible = true
                }
                is StateSuccess -> {
                    progressBar.isGone = true

                    val coupon = couponState.value

                    overlay.setBackgroundColor(coupon.data.backgroundColor)

                    description.text = coupon.description

                    val expirationDate = coupon.expirationDate
                    val expiresInMillis = expirationDate
                        .atZone(ZoneId.systemDefault())
                        .toInstant()
                        .toEpochMilli() - Date().time
                    // The previous timer is cancelled so only one countdown writes the expiration
                    // text.
                    expirationTimer?.cancel()
                    expirationTimer = ExpirationTimer(expiresInMillis, this).apply { start() }

                    Glide.with(requireContext())
                        .load(coupon.data.imageUrl)
                        .into(firstImage)

                    Glide.with(requireContext())
                        .load(coupon.data.secondImageUrl)
                        .into(secondImage)
                }
            }
        }
        viewModel.deeplinkEvent.observe(viewLifecycleOwner) {
            it.handle { deeplink ->
                FragmentNavigator.dismissAllDialogs(navigator)
                ServiceLocator.getUserProfileRepository(requireContext().applicationContext as App).cacheSettings(null)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)))
                dismiss()
            }
        }
    }

    companion object Factory {
        const val ARG_UUID = "ARG_UUID"

        /**
         * The UUID travels in the arguments bundle, so it is restored if the fragment is
         * recreated.
         */
        fun create(uuid: String) = CouponDetailFragment().apply {
            arguments = bundleOf(ARG_UUID to uuid)
        }
    }
}
